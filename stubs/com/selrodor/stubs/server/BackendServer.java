package com.selrodor.stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the client's backend server, which cannot be had here. Tests start it in-process on
 * 127.0.0.1 at {@link #PORT}, the port of the URL strings in res/values/server_urls.xml. It answers
 * only from the files of its data folder and from what was posted to it:
 * <ul>
 * <li>GET /data/PATH: the file PATH of the data folder (404 when missing). The configuration for an
 * API key is the file KEY.json; asset URLs in it name their files the same way.</li>
 * <li>POST /trivia/score {serviceId, deviceId, score, triviaGameLastModified}: records the score
 * in the game serviceId. A game keeps the scores of its latest edition (triviaGameLastModified):
 * a newer edition drops the earlier scores, a score for an older one gets 409, and a second score
 * from one device in one edition gets 417.</li>
 * <li>POST /trivia/leaderboard {serviceId, deviceId}: {rank, of}, where rank is 1 plus the number of
 * higher scores in the game and of is the number of scores; 404 while the device has no score
 * there.</li>
 * <li>POST /trivia/user-details: stores the posted form.</li>
 * <li>POST /videoboard/upload {service-id, device-id, photo-bytes, photo-type}: stores the photo
 * under its service; 400 when it carries no service or no photo.</li>
 * </ul>
 * A body that is not the JSON object a path expects gets 400; any other path 404.
 */
public final class BackendServer {
    public static final int PORT = 18480;

    private final File dataDir;
    private final HttpServer server;
    private final List<String> requests = new ArrayList<>();
    private final Map<Integer, List<JsonObject>> scores = new HashMap<>();
    private final Map<Integer, Long> editions = new HashMap<>();
    private final List<JsonObject> userDetails = new ArrayList<>();
    private final Map<String, List<JsonObject>> photos = new HashMap<>();

    private BackendServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static BackendServer start(int port, File dataDir) throws IOException {
        BackendServer backend = new BackendServer(port, dataDir);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    /** Every request so far as "METHOD PATH STATUS", in arrival order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The scores of the game's current edition, as posted. */
    public synchronized List<JsonObject> scores(int serviceId) {
        return new ArrayList<>(scores.getOrDefault(serviceId, new ArrayList<>()));
    }

    public synchronized List<JsonObject> userDetails() {
        return new ArrayList<>(userDetails);
    }

    /** The photos posted for the service, as posted (photo-bytes is Base64). */
    public synchronized List<JsonObject> photos(String serviceId) {
        return new ArrayList<>(photos.getOrDefault(serviceId, new ArrayList<>()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status;
        byte[] answer = null;
        String type = "application/json";

        synchronized (this) {
            try {
                if ("GET".equals(method) && path.startsWith("/data/")) {
                    File file = new File(dataDir, path.substring("/data/".length()));
                    if (file.isFile()) {
                        status = 200;
                        answer = Files.readAllBytes(file.toPath());
                        type = URLConnection.guessContentTypeFromName(file.getName());
                    } else {
                        status = 404;
                    }
                } else if ("POST".equals(method)) {
                    JsonObject json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                            .getAsJsonObject();
                    switch (path) {
                        case "/trivia/score":
                            status = submitScore(json);
                            break;
                        case "/trivia/leaderboard":
                            JsonObject rank = rank(json);
                            status = rank != null ? 200 : 404;
                            answer = rank != null ? rank.toString().getBytes(StandardCharsets.UTF_8) : null;
                            break;
                        case "/trivia/user-details":
                            userDetails.add(json);
                            status = 200;
                            break;
                        case "/videoboard/upload":
                            status = upload(json);
                            break;
                        default:
                            status = 404;
                    }
                } else {
                    status = 404;
                }
            } catch (RuntimeException e) {
                // Not JSON, not an object, or a field missing or of the wrong kind.
                status = 400;
                answer = null;
            }
            requests.add(method + " " + path + " " + status);
        }

        if (answer == null) {
            answer = status == 200 ? "{}".getBytes(StandardCharsets.UTF_8) : new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private int submitScore(JsonObject json) {
        int game = json.get("serviceId").getAsInt();
        String device = json.get("deviceId").getAsString();
        // A score without a number is refused here rather than breaking every later rank.
        json.get("score").getAsInt();
        long edition = json.get("triviaGameLastModified").getAsLong();

        Long current = editions.get(game);
        if (current != null && edition < current) {
            return 409;
        }
        if (current == null || edition > current) {
            editions.put(game, edition);
            scores.put(game, new ArrayList<>());
        }
        List<JsonObject> gameScores = scores.get(game);
        if (find(gameScores, device) != null) {
            return 417;
        }
        gameScores.add(json);
        return 200;
    }

    private JsonObject rank(JsonObject json) {
        List<JsonObject> gameScores = scores.getOrDefault(json.get("serviceId").getAsInt(), new ArrayList<>());
        JsonObject own = find(gameScores, json.get("deviceId").getAsString());
        if (own == null) {
            return null;
        }
        int score = own.get("score").getAsInt();
        int rank = 1;
        for (JsonObject other : gameScores) {
            if (other.get("score").getAsInt() > score) {
                rank++;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("rank", rank);
        answer.addProperty("of", gameScores.size());
        return answer;
    }

    private static JsonObject find(List<JsonObject> gameScores, String device) {
        for (JsonObject score : gameScores) {
            if (score.get("deviceId").getAsString().equals(device)) {
                return score;
            }
        }
        return null;
    }

    private int upload(JsonObject json) {
        String service = json.get("service-id").getAsString();
        String photo = json.get("photo-bytes").getAsString();
        if (service.isEmpty() || photo.isEmpty()) {
            return 400;
        }
        photos.computeIfAbsent(service, key -> new ArrayList<>()).add(json);
        return 200;
    }
}
