/*
 * Stand-in for the app's server (news, comments, MP3 files, news images), for the tests and the start
 * command: an HTTP server on 127.0.0.1 that answers from a folder the caller fills. useAsProxy() points
 * the JVM's HTTP proxy at it, so every host the app names reaches it and it answers by path.
 *
 * Folder: news/<content type id>/name.txt (the type's name) and news/<content type id>/<news id>.json
 * (title, description, mainImage.path, releaseDate); any other file is served at its own path.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AppServer implements AutoCloseable {

    private static final String TYPES = "/app/content-visor/get-content-type";
    private static final String CONTENT = "/app/content-visor/get-content/";
    private static final String COMMENT = "/app/system-comment/save";

    private final File root;
    private final HttpServer server;
    private final List<String> comments = Collections.synchronizedList(new ArrayList<String>());

    public AppServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Sends every HTTP request of this JVM to this server. */
    public AppServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    /** The bodies of the comments posted so far. */
    public List<String> comments() {
        return comments;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (exchange.getRequestMethod().equals("POST") && path.equals(COMMENT)) {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                // A comment needs a message with more than blanks.
                boolean saved = !new JSONObject(body).optString("message").trim().isEmpty();
                if (saved) {
                    comments.add(body);
                }
                json(exchange, new JSONObject().put("success", saved));
            } else if (path.equals(TYPES)) {
                JSONArray types = new JSONArray();
                for (File type : list(new File(root, "news"))) {
                    types.put(new JSONObject().put("_id", type.getName()).put("name", text(new File(type, "name.txt"))));
                }
                json(exchange, new JSONObject().put("success", true).put("contentTypes", types));
            } else if (path.startsWith(CONTENT)) {
                File type = new File(root, "news/" + path.substring(CONTENT.length()));
                if (!type.isDirectory()) {
                    json(exchange, new JSONObject().put("success", false));
                    return;
                }
                JSONArray news = new JSONArray();
                for (File item : list(type)) {
                    if (item.getName().endsWith(".json")) {
                        news.put(new JSONObject(text(item)).put("_id", item.getName().replace(".json", "")));
                    }
                }
                json(exchange, new JSONObject().put("success", true).put("newsList", news));
            } else {
                File file = new File(root, path);
                send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static List<File> list(File folder) {
        File[] files = folder.listFiles();
        List<File> sorted = files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
        Collections.sort(sorted);
        return sorted;
    }

    private static String text(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
    }

    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toByteArray();
    }

    private static void json(HttpExchange exchange, JSONObject body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }
}
