package utils;

public class Const {
    /**
     * Films of one category, one page at a time: the category id, then the page (from 1). The
     * film server stand-in in stubs/ answers it on this machine.
     */
    public static String API_FILM_BY_CATEGORY = "http://localhost:8089/film?cateid=%d&page=%d";
}
