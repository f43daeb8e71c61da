package as.asac.aytomajadahonda.stubs;

import as.asac.aytomajadahonda.global.params;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN, not the council's server: a small HTTP server on 127.0.0.1 that serves the paths of
 * the council's web services that {@link params} names, from the data files in stubs/data. It
 * does the server's work itself: journalArticle picks the articles of the asked structures (and
 * categories), orders them and returns page {@code cur} (from 0) of {@code delta} items;
 * calendarBooking returns the bookings of the asked calendars; assetVocabulary the categories of
 * the asked vocabulary; /documents/... the image file that the path names. Anything else is 404.
 */
public final class WebServicesStandIn {

    static final File DATA = new File("stubs/data");
    private static final String WS = "/o/asac-web-services/ws/";
    private static String address;

    private WebServicesStandIn() {
    }

    /**
     * Starts the server once, on a free port, and points the app's web-service URLs at it: same
     * path and query, so the app's own formatting still runs. Returns the server's address.
     */
    public static synchronized String start() throws IOException {
        if (address == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", WebServicesStandIn::handle);
            server.start();
            address = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        params.URL_NEWS_PAGED = local(params.URL_NEWS_PAGED);
        params.URL_NEWS_IMAGE = local(params.URL_NEWS_IMAGE);
        params.URL_EVENTS = local(params.URL_EVENTS);
        params.URL_EVENTS_IMAGE = local(params.URL_EVENTS_IMAGE);
        params.URL_PHONE_DIRECTORY = local(params.URL_PHONE_DIRECTORY);
        params.URL_NEWS_CATEGORIES = local(params.URL_NEWS_CATEGORIES);
        params.URL_EVENTS_CATEGORIES = local(params.URL_EVENTS_CATEGORIES);
        return address;
    }

    private static String local(String url) {
        return url.replaceFirst("^https?://[^/%]+", address);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        File image = new File(DATA, "images/" + path.substring(path.lastIndexOf('/') + 1));
        try {
            if (path.equals(WS + "journalArticle")) {
                send(exchange, 200, "application/json", journalArticle(query).toString());
            } else if (path.equals(WS + "calendarBooking")) {
                send(exchange, 200, "application/json",
                        matching("calendarBooking.json", "calendarId", query.get("calendarIds")).toString());
            } else if (path.equals(WS + "assetVocabulary")) {
                send(exchange, 200, "application/json",
                        matching("assetVocabulary.json", "vocabularyId", query.get("vocabularyId")).toString());
            } else if (path.startsWith("/documents/") && image.isFile()) {
                send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
            } else {
                send(exchange, 404, "text/plain", "Not found: " + path);
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, "text/plain", e.toString());
        }
    }

    private static JSONArray journalArticle(Map<String, String> query) throws IOException, JSONException {
        List<String> categories = list(query.get("assetCategoryIds"));
        List<JSONObject> articles = new ArrayList<>();
        for (JSONObject article : objects(matching("journalArticle.json", "ddmStructureKey", query.get("ddmStructureKeys")))) {
            JSONArray of = article.getJSONArray("assetCategoryIds");
            boolean in = categories.isEmpty();
            for (int i = 0; i < of.length() && !in; i++) {
                in = categories.contains(of.getString(i));
            }
            if (in) {
                articles.add(article);
            }
        }
        String order = query.getOrDefault("order", "");
        if (!order.isEmpty()) {
            String key = order.startsWith("publishDate") ? "publishDate" : "title";
            Comparator<JSONObject> by = Comparator.comparing(article -> article.optString(key));
            articles.sort("true".equals(query.get("orderReverse")) ? by.reversed() : by);
        }
        int delta = Integer.parseInt(query.getOrDefault("delta", "20"));
        int from = Integer.parseInt(query.getOrDefault("cur", "0")) * delta;
        return new JSONArray(articles.subList(Math.min(from, articles.size()), Math.min(from + delta, articles.size())));
    }

    /**
     * The items of a data file whose {@code key} is one of the comma-separated {@code values}.
     */
    private static JSONArray matching(String file, String key, String values) throws IOException, JSONException {
        List<String> wanted = list(values);
        JSONArray found = new JSONArray();
        for (JSONObject item : objects(new JSONArray(new String(Files.readAllBytes(new File(DATA, file).toPath()), StandardCharsets.UTF_8)))) {
            if (wanted.contains(item.getString(key))) {
                found.put(item);
            }
        }
        return found;
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> objects = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            objects.add(array.getJSONObject(i));
        }
        return objects;
    }

    private static List<String> list(String values) {
        List<String> list = new ArrayList<>();
        for (String value : (values == null ? "" : values).split(",")) {
            if (!value.trim().isEmpty()) {
                list.add(value.trim());
            }
        }
        return list;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
