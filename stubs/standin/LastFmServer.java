/*
 * Stand-in for the Last.fm web service and for a remote host of songs, for runs and tests here.
 * Point the JVM's proxy setting (http.proxyHost, http.proxyPort) at it: requests for Last.fm then
 * reach it, while its own localhost URLs go direct.
 *
 *   java stubs/standin/LastFmServer.java PORT FOLDER
 *
 * FOLDER holds "<artist>.png" for each artist it knows, and the song files it serves.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class LastFmServer {

    private final HttpServer _server;
    private final File _folder;

    public LastFmServer(int port, File folder) throws IOException {
        _folder = folder;
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        _server.createContext("/", this::handle);
        _server.start();
    }

    public int getPort() {
        return _server.getAddress().getPort();
    }

    public void stop() {
        _server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        // Only artist.getinfo is answered, and api_key is never checked, unlike Last.fm, which
        // rejects calls without a valid key. Any other request is served as a file from the
        // folder.
        if ("artist.getinfo".equals(query.get("method"))) {
            answerArtistInfo(exchange, query.get("artist"));
        } else {
            File file = new File(_folder, new File(exchange.getRequestURI().getPath()).getName());
            if (file.isFile()) {
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private void answerArtistInfo(HttpExchange exchange, String artist) throws IOException {
        String xml;
        if (artist != null && new File(_folder, artist + ".png").isFile()) {
            String url = "http://localhost:" + getPort() + "/"
                    + URLEncoder.encode(artist, StandardCharsets.UTF_8).replace("+", "%20") + ".png";
            // The answer holds only the name and two image sizes; Last.fm's artist.getinfo also
            // returns other image sizes and fields such as stats and a biography.
            xml = "<lfm status=\"ok\"><artist><name>" + escape(artist) + "</name>"
                    + "<image size=\"large\">" + escape(url) + "</image>"
                    + "<image size=\"extralarge\">" + escape(url) + "</image></artist></lfm>";
        } else {
            xml = "<lfm status=\"failed\"><error code=\"6\">The artist you supplied could not be found</error></lfm>";
        }
        send(exchange, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + xml)
                .getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        LastFmServer server = new LastFmServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Last.fm stand-in on port " + server.getPort() + ", serving " + args[1]);
    }
}
