/*
 * GET and POST both go through request. It appends the path to BASE_URL, sets the timeouts, writes
 * the JSON body when one is given, reads the whole response and parses it as a single JSONObject.
 * Any exception along the way is printed and turned into a null return. The connection is closed
 * in finally on both the success and failure paths.
 */
package ldm.com.himnario.utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * JSON requests to the app's server. Paths are relative to BASE_URL; each call gives null when the
 * request or the parse fails.
 */
public class HttpJsonPaser {

    /**
     * Paths are appended as they are, so "news" gives BASE_URL followed by "news" with no slash
     * added.
     */
    private static final String BASE_URL = "http://news-server.example/";

    public JSONObject GET(String path) {
        return request("GET", path, null);
    }

    public JSONObject POST(JSONObject body, String path) {
        return request("POST", path, body);
    }

    private JSONObject request(String method, String path, JSONObject body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
            // 15000 ms gives 15 seconds to connect and another 15 to wait for each read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(method);
            // GET passes no body, so no output stream is opened for it.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream output = connection.getOutputStream();
                // The body is sent as the UTF-8 bytes of its JSON text, which matches the
                // Content-Type header.
                output.write(body.toString().getBytes("UTF-8"));
                output.close();
            }
            // HttpURLConnection throws here on an HTTP error status such as 404 or 500, so error
            // responses return null. On Android, a call made on the main thread also fails at the
            // network step and returns null.
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Copies 4096 bytes at a time until read returns -1 at the end of the stream.
            while ((count = input.read(buffer)) != -1) {
                text.write(buffer, 0, count);
            }
            input.close();
            // A response whose top level is a JSON array, or that is not JSON at all, throws here
            // and gives null.
            return new JSONObject(text.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
