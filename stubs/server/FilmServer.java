/*
 * Stand-in for the film server, which is not part of the app: it answers the film API that
 * utils.Const names, on this machine, from its own data file (films.json beside it).
 * GET /film?cateid=C&page=P gives page P (from 1) of category C's films, PAGE_SIZE at a time,
 * and [] past the last page. Any other parameter, such as rnd, is ignored.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class FilmServer {
    public static final int PAGE_SIZE = 5;

    private final Path dataFile;
    private final HttpServer httpServer;

    /** Starts serving dataFile on port; 0 takes any free port. */
    public FilmServer(int port, Path dataFile) throws IOException {
        this.dataFile = dataFile;
        httpServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        httpServer.createContext("/film", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = 200;
                String body;
                try {
                    Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                    body = page(Integer.parseInt(query.get("cateid")),
                            Integer.parseInt(query.get("page"))).toString();
                } catch (NumberFormatException e) {
                    status = 400;
                    body = "bad cateid or page";
                } catch (Exception e) {
                    status = 500;
                    body = String.valueOf(e.getMessage());
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type",
                        status == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
                exchange.sendResponseHeaders(status, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        httpServer.start();
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    public void stop() {
        httpServer.stop(0);
    }

    /** The films of category cateid on page (from 1), read afresh from the data file. */
    JSONArray page(int cateid, int page) throws Exception {
        JSONArray all = new JSONArray(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        JSONArray result = new JSONArray();
        int first = (page - 1) * PAGE_SIZE;
        int index = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject film = all.getJSONObject(i);
            if (film.optInt("catId", -1) != cateid) {
                continue;
            }
            if (index >= first && index < first + PAGE_SIZE) {
                result.put(film);
            }
            index++;
        }
        return result;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return params;
    }
}
