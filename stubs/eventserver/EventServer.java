/*
 * EventServer: a local stand-in for the reward-event server, which can't be had here.
 *
 * It serves the HTTP/JSON protocol the SDK client speaks:
 *   GET  /sdk/app?appId=..&region=..            app status and settings ("code" is "422" for a region not allowed)
 *   GET  /quiz/list?appId=..&deviceId=..&status=ALL|OPEN|WAIT|FINISH
 *   GET  /quiz/detail?quizId=..&deviceId=..
 *   GET  /quiz/result?quizId=..&size=N           only for finished quizzes
 *   POST /quiz/enter                             records an entry (needs the data file's token)
 *   GET  /quiz/winner?quizId=..&phone=..         only for finished quizzes; rank -1 when the phone won nothing
 * Errors answer a 4xx status with an empty body. Dates are epoch milliseconds.
 *
 * Data comes from a JSON file (default stubs/eventserver/events.json) holding the app settings, the token,
 * the bad-word list and the quizzes with their prizes and earlier entries. Quiz dates and entry times in the
 * file are hour offsets from the moment the server starts, so every start has open, waiting and finished quizzes.
 * Entries are kept in memory only.
 *
 * Draw rule: an entry counts as correct when its answer equals the quiz's correctAnswer (trimmed, ignoring case),
 * or when it was sent without an answer (an entry made with tickets alone). Winners are drawn once per quiz, the
 * first time its result or winner is asked after resultDate, and the draw is then kept. The distinct phones of the
 * correct entries are ordered by String.hashCode() of quizId + ":" + phone (ascending, ties by phone); rank 1 takes
 * the first `limit` phones, rank 2 the next `limit`, and so on. Each phone wins at most once; the winning entry is
 * the phone's first correct entry, and the nickname shown is that of the phone's first entry in the quiz.
 *
 * Start it from the project root with:
 *   mvn -q compile exec:java -Dexec.mainClass=eventserver.EventServer [-Dexec.args="port dataFile"]
 * (port 8321 and stubs/eventserver/events.json by default),
 * or from a test with EventServer.start(port, dataFile) and server.stop(0) afterwards.
 */
package eventserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class EventServer {

    static final int DEFAULT_PORT = 8321;
    static final String DEFAULT_DATA_FILE = "stubs/eventserver/events.json";

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final EventStore store;

    private EventServer(EventStore store) {
        this.store = store;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String dataFile = args.length > 1 ? args[1] : DEFAULT_DATA_FILE;
        HttpServer server = start(port, dataFile);
        System.out.println("Event server listening on http://localhost:" + server.getAddress().getPort()
                + "/ with data from " + dataFile);
    }

    public static HttpServer start(int port, String dataFile) throws IOException {
        EventStore store = EventStore.load(dataFile, System.currentTimeMillis());
        EventServer handler = new EventServer(store);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", handler::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "event-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            JsonObject body = route(exchange);
            byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (HttpError e) {
            sendEmpty(exchange, e.status);
        } catch (JsonParseException | IllegalArgumentException | IllegalStateException e) {
            sendEmpty(exchange, 400);
        } catch (RuntimeException e) {
            sendEmpty(exchange, 500);
        } finally {
            exchange.close();
        }
    }

    private static void sendEmpty(HttpExchange exchange, int status) throws IOException {
        exchange.sendResponseHeaders(status, -1);
    }

    private JsonObject route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());

        if (path.equals("/quiz/enter")) {
            requireMethod(method, "POST");
            byte[] raw = exchange.getRequestBody().readAllBytes();
            JsonElement body = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
            if (!body.isJsonObject()) {
                throw new HttpError(400);
            }
            return store.enter(body.getAsJsonObject(), System.currentTimeMillis());
        }

        long now = System.currentTimeMillis();
        switch (path) {
            case "/sdk/app":
                requireMethod(method, "GET");
                return store.appStatus(required(query, "appId"), query.get("region"));
            case "/quiz/list":
                requireMethod(method, "GET");
                return store.quizList(required(query, "appId"), query.get("deviceId"), query.get("status"), now);
            case "/quiz/detail":
                requireMethod(method, "GET");
                return store.quizDetail(required(query, "quizId"), query.get("deviceId"), now);
            case "/quiz/result":
                requireMethod(method, "GET");
                String size = query.get("size");
                int pageSize = size == null || size.isEmpty() ? 20 : Integer.parseInt(size);
                if (pageSize <= 0) {
                    throw new HttpError(400);
                }
                return store.quizResult(required(query, "quizId"), pageSize, now);
            case "/quiz/winner":
                requireMethod(method, "GET");
                return store.winner(required(query, "quizId"), required(query, "phone"), now);
            default:
                throw new HttpError(404);
        }
    }

    private static void requireMethod(String actual, String expected) {
        if (!expected.equalsIgnoreCase(actual)) {
            throw new HttpError(405);
        }
    }

    private static String required(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null || value.isEmpty()) {
            throw new HttpError(400);
        }
        return value;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> result = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return result;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.putIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    /** An HTTP error status, answered with an empty body. */
    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;

        final int status;

        HttpError(int status) {
            super("HTTP " + status, null, false, false);
            this.status = status;
        }
    }
}
