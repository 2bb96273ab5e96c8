/*
 * Stand-in for the app's backend, which can't be had here: a small working replacement on the
 * JDK's HttpServer, on a free port of this machine. GET /videos serves videos.json beside this
 * file, most popular first by the views, likes and shares recorded here, ties in file order;
 * GET /config serves config.json; POST /videos/{id}/view, /like and /share record one for that id,
 * and answer 404 for an id not in videos.json.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {

    private static final String DATA = "stubs/server/backend/";
    private static final List<String> ACTIONS = Arrays.asList("view", "like", "share");

    private final HttpServer mServer;
    private final List<JsonElement> mVideos = new ArrayList<>();
    private final Map<String, Integer> mCounts = new ConcurrentHashMap<>();

    public BackendServer() throws IOException {
        new Gson().fromJson(read("videos.json"), JsonArray.class).forEach(mVideos::add);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String getUrl() {
        return "http://" + mServer.getAddress().getAddress().getHostAddress() + ":" + mServer.getAddress().getPort();
    }

    /** How many times the action (view, like or share) was recorded for the video id. */
    public int count(String id, String action) {
        return mCounts.getOrDefault(id + "/" + action, 0);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String body = null;
        if (exchange.getRequestMethod().equals("GET") && path.length == 2 && path[1].equals("videos")) {
            List<JsonElement> popular = new ArrayList<>(mVideos);
            popular.sort(Comparator.comparingInt((JsonElement video) -> -popularity(id(video))));
            body = new Gson().toJson(popular);
        } else if (exchange.getRequestMethod().equals("GET") && path.length == 2 && path[1].equals("config")) {
            body = read("config.json");
        } else if (exchange.getRequestMethod().equals("POST") && path.length == 4 && path[1].equals("videos")
                && ACTIONS.contains(path[3]) && mVideos.stream().anyMatch(video -> id(video).equals(path[2]))) {
            mCounts.merge(path[2] + "/" + path[3], 1, Integer::sum);
            body = "{}";
        }
        byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private int popularity(String id) {
        return ACTIONS.stream().mapToInt(action -> count(id, action)).sum();
    }

    private static String id(JsonElement video) {
        return video.getAsJsonObject().get("_id").getAsString();
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get(DATA + name)), StandardCharsets.UTF_8);
    }
}
