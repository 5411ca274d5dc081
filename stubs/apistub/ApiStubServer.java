// Stand-in for the app's content API (the server that can't be had): a small HTTP server on
// localhost that answers the app's requests from the data file stubs/apistub/api-data.json.
//   GET /api/settings                -> the settings tree [ {platform: {group: {key: {...}}}} ]
//   GET /api/ or /api/posts?...      -> the articles matching every other query parameter (a field
//                                       equal to the value, or an array field holding it), whose
//                                       title holds every word of `s`, newest first, at most `limit`
//   GET /api/post/<post_key>/        -> a small HTML page of that article with a setSize(size) script
//   GET /images/<rrggbb>.png         -> that image file of images/ beside the data file (no key:
//                                       image loaders send none)
// Every /api/ request needs the header x-api-key: local-test-key, else 401. "{base}" in the data
// becomes http://<host the request was sent to>, so the URLs in the settings point back here.
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads the data file once in the constructor and keeps the settings array and the article objects
 * in memory, so edits to the file take effect only after a new server is made. The server binds to
 * the loopback address only and answers nothing until start is called. handleApi checks the key,
 * then the method, then picks a reply by path, and turns any RuntimeException, such as a
 * non-numeric limit, into a 500 carrying the exception text. Filter values compare
 * case-insensitively, a repeated query parameter keeps its first value, and "{base}" is replaced
 * across the whole serialized reply.
 */
public class ApiStubServer {

    public static final int DEFAULT_PORT = 8089;
    public static final String API_KEY = "local-test-key";
    public static final String DEFAULT_DATA_FILE = "stubs/apistub/api-data.json";

    // query parameters that are not article fields
    private static final Set<String> NON_FILTERS = new HashSet<>(Arrays.asList("limit", "s", "app_build_android"));

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final File imageDir;
    private final JsonArray settings;
    private final List<JsonObject> articles = new ArrayList<>();

    public ApiStubServer(int port) throws IOException {
        this(port, DEFAULT_DATA_FILE);
    }

    public ApiStubServer(int port, String dataFile) throws IOException {
        JsonObject data;
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), "UTF-8")) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        imageDir = new File(new File(dataFile).getAbsoluteFile().getParentFile(), "images");
        settings = data.getAsJsonArray("settings");
        for (JsonElement article : data.getAsJsonArray("articles")) {
            articles.add(article.getAsJsonObject());
        }

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleApi(exchange);
            }
        });
        server.createContext("/images/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleImage(exchange);
            }
        });
    }

    public static ApiStubServer start(int port) throws IOException {
        ApiStubServer apiServer = new ApiStubServer(port);
        apiServer.start();
        return apiServer;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ApiStubServer apiServer = new ApiStubServer(port, args.length > 1 ? args[1] : DEFAULT_DATA_FILE);
        apiServer.start();
        System.out.println("API stand-in listening on http://localhost:" + apiServer.getPort() + "/api/ (x-api-key: " + API_KEY + ")");
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        try {
            if (!API_KEY.equals(exchange.getRequestHeaders().getFirst("x-api-key"))) {
                send(exchange, 401, "application/json", "{\"error\":\"missing or wrong x-api-key\"}");
                return;
            }
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "application/json", "{\"error\":\"only GET\"}");
                return;
            }

            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "localhost:" + getPort());

            if (path.equals("settings")) {
                send(exchange, 200, "application/json", GSON.toJson(settings).replace("{base}", base));
            } else if (path.isEmpty() || path.equals("posts")) {
                send(exchange, 200, "application/json", GSON.toJson(findArticles(query)).replace("{base}", base));
            } else if (path.matches("post/[^/]+/?")) {
                JsonObject article = findByKey(path.split("/")[1]);
                if (article == null) {
                    send(exchange, 404, "text/html; charset=utf-8", "<html><body><p>No such article</p></body></html>");
                } else {
                    send(exchange, 200, "text/html; charset=utf-8", articlePage(article).replace("{base}", base));
                }
            } else {
                send(exchange, 404, "application/json", "{\"error\":\"not found\"}");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "application/json", GSON.toJson(Collections.singletonMap("error", e.toString())));
        }
    }

    private JsonArray findArticles(Map<String, String> query) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject article : articles) {
            if (matches(article, query)) {
                found.add(article);
            }
        }

        // newest first; "yyyy-MM-dd HH:mm:ss" sorts as text
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return text(b, "post_date_utc", "").compareTo(text(a, "post_date_utc", ""));
            }
        });

        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : found.size();
        JsonArray result = new JsonArray();
        for (JsonObject article : found.subList(0, Math.max(0, Math.min(limit, found.size())))) {
            result.add(article);
        }
        return result;
    }

    private boolean matches(JsonObject article, Map<String, String> query) {
        for (Map.Entry<String, String> param : query.entrySet()) {
            if (NON_FILTERS.contains(param.getKey())) {
                continue;
            }
            JsonElement field = article.get(param.getKey());
            if (field == null || field.isJsonNull()) {
                return false;
            }
            boolean holds = false;
            for (JsonElement value : field.isJsonArray() ? field.getAsJsonArray() : Collections.singletonList(field)) {
                holds |= value.getAsString().equalsIgnoreCase(param.getValue());
            }
            if (!holds) {
                return false;
            }
        }

        String words = query.get("s");
        if (words != null && !words.trim().isEmpty()) {
            String title = text(article, "video_title", text(article, "post_title", "")).toLowerCase();
            for (String word : words.trim().toLowerCase().split("\\s+")) {
                if (!title.contains(word)) {
                    return false;
                }
            }
        }
        return true;
    }

    private JsonObject findByKey(String postKey) {
        for (JsonObject article : articles) {
            if (postKey.equals(text(article, "post_key", null))) {
                return article;
            }
        }
        return null;
    }

    // the text fields of the data are HTML, as the app reads them
    private static String articlePage(JsonObject article) {
        String title = text(article, "video_title", text(article, "post_title", ""));
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>").append(title).append("</title>\n")
                .append("<style>body{font-family:sans-serif;font-size:17px;margin:16px;color:#222;background:#fff}")
                .append(".meta{color:#555;font-size:0.85em}</style>\n")
                .append("<script>\nfunction setSize(size) {\n")
                .append("    var sizes = {S: '14px', M: '17px', L: '21px'};\n")
                .append("    if (sizes[size]) {\n        document.body.style.fontSize = sizes[size];\n    }\n}\n</script>\n")
                .append("</head><body>\n<h1>").append(title).append("</h1>\n")
                .append("<p class=\"meta\">").append(text(article, "post_author_name", ""))
                .append(" &middot; ").append(text(article, "site_name", ""))
                .append(" &middot; ").append(text(article, "post_date_utc", "")).append(" UTC</p>\n")
                .append(text(article, "post_content", "<p>" + text(article, "post_excerpt", "") + "</p>")).append("\n");

        JsonElement tags = article.get("post_tags");
        if (tags != null && tags.isJsonArray() && tags.getAsJsonArray().size() > 0) {
            html.append("<p class=\"meta\">Tags:");
            for (JsonElement tag : tags.getAsJsonArray()) {
                html.append(" <a href=\"pelnenia://tagsearch/").append(tag.getAsString()).append("\">")
                        .append(tag.getAsString()).append("</a>");
            }
            html.append("</p>\n");
        }
        String permalink = text(article, "permalink", null);
        if (permalink != null) {
            html.append("<p><a href=\"").append(permalink).append("\">Read on ")
                    .append(text(article, "site_name", "the site")).append("</a></p>\n");
        }
        return html.append("</body></html>\n").toString();
    }

    private void handleImage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        File file = new File(imageDir, name);
        if (name.matches("[0-9a-fA-F]{6}\\.png") && file.isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    private static String text(JsonObject object, String key, String fallback) {
        JsonElement element = object.get(key);
        return element != null && !element.isJsonNull() ? element.getAsString() : fallback;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                if (!name.isEmpty() && !query.containsKey(name)) {
                    query.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
