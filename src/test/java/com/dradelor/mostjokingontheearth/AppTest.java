package com.dradelor.mostjokingontheearth;

import static org.junit.Assert.assertEquals;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.FilmServer;
import utils.Const;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** How far the clock moves on each round of waiting: a frame. */
    private static final Duration FRAME = Duration.ofMillis(20);

    private Path data;
    private FilmServer server;

    @Before
    public void startServer() throws IOException {
        data = tmp.newFile("films.json").toPath();
        server = new FilmServer(0, data);
        Const.API_FILM_BY_CATEGORY = "http://localhost:" + server.getPort() + "/film?cateid=%d&page=%d";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void feedShowsFirstPageAndSkipsIncompleteFilm() throws Exception {
        serve(film(0, 1, "One"), "{\"catId\":0,\"id\":2,\"image\":\"i\",\"tieude\":\"No link\"}",
                film(0, 3, "Three"), film(1, 4, "Other category"));
        Activity activity = AppStart.launch();
        final RecyclerView rvFilm = activity.findViewById(R.id.rvFilm);

        AppStart.waitFor(() -> titles(rvFilm).size() == 2, FRAME);

        assertEquals(Arrays.asList("One", "Three"), titles(rvFilm));
        assertEquals(View.GONE, activity.findViewById(R.id.loadView).getVisibility());
    }

    private void serve(String... films) throws IOException {
        Files.write(data, Arrays.asList("[" + String.join(",", films) + "]"), StandardCharsets.UTF_8);
    }

    private static String film(int catId, int id, String title) {
        return "{\"catId\":" + catId + ",\"id\":" + id + ",\"image\":\"http://localhost:1/" + id
                + ".jpg\",\"link\":\"http://localhost:1/" + id + ".mp4\",\"tieude\":\"" + title + "\"}";
    }

    /** The titles of the film rows on screen, in order. */
    private static List<String> titles(RecyclerView rvFilm) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rvFilm.getChildCount(); i++) {
            TextView tvMessage = rvFilm.getChildAt(i).findViewById(R.id.tvMessage);
            if (tvMessage != null) {
                titles.add(tvMessage.getText().toString());
            }
        }
        return titles;
    }
}
