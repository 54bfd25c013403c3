/*
 * Runs the HTTP client against a local echo server and checks what reaches the wire and which
 * status comes back: GET parameters as a query, JSON bodies on POST, headers fixed per call, a
 * blank reply as an unknown error, silent or closed ports as a network timeout, and how queries
 * are built. Each answer lands in the result pair through record(), and await or waitFor pumps the
 * main looper until it arrives.
 */
package net;

import static example.Harness.holdRequestsDuring;
import static example.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The HTTP client against a small echo server. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private HttpServer server;
    private String base;
    /**
     * Slot 0 holds the body and slot 1 the status name of the latest answer.
     */
    private final String[] result = new String[2];

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String call = ex.getRequestHeaders().getFirst("X-Call");
            // The echo reply is method|raw query|body, plus |header when X-Call is sent; a missing
            // query prints as null. The /blank path answers only a space and a newline.
            byte[] out = (ex.getRequestURI().getPath().equals("/blank") ? " \n"
                    : ex.getRequestMethod() + "|" + ex.getRequestURI().getRawQuery() + "|" + body
                    + (call == null ? "" : "|" + call)).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private ResultCallback<String> record() {
        // Both slots are cleared before each call, so await cannot see an earlier answer.
        result[0] = result[1] = null;
        return (body, status) -> {
            result[0] = body;
            result[1] = status.name();
        };
    }

    private void await(String status, String body) {
        // A set status marks arrival; the body is compared afterwards and may be null.
        waitFor(() -> result[1] != null);
        assertEquals(status, result[1]);
        assertEquals(body, result[0]);
    }

    @Test
    public void getSendsParamsAsQueryAndPostSendsJsonBody() {
        Map<String, Object> params = new HashMap<>();
        params.put("k", "v");
        new ApiClient(base + "/x").fetchWithParams(record(), params);
        // The parameter goes into the query and the body stays empty.
        await("SUCCESS", "GET|k=v|");

        new ApiClient(base + "/x").postJson(record(), null, "{\"a\":1}");
        // With null parameters no query is sent, printed as null, and the JSON string becomes the
        // body.
        await("SUCCESS", "POST|null|{\"a\":1}");
    }

    @Test
    public void aRequestKeepsTheBodyAndHeadersOfItsOwnCall() throws Exception {
        // the tasks are held until both calls are made
        List<String> got = new ArrayList<>();
        ApiClient client = new ApiClient(base + "/x");
        // Both calls are made while their requests are held, so each request must have kept the
        // headers set just before its own call, not the later ones.
        holdRequestsDuring(() -> {
            client.setHeaders(Map.<String, Object>of("X-Call", "first"));
            client.fetch((body, status) -> got.add(body));
            client.setHeaders(Map.<String, Object>of("X-Call", "second"));
            client.postJson((body, status) -> got.add(body), null, "{}");
        });
        waitFor(() -> got.size() == 2);
        assertEquals(List.of("GET|null||first", "POST|null|{}|second"), got);
    }

    @Test
    public void blankBodyIsUnknownError() {
        new ApiClient(base + "/blank").fetchWithParams(record(), new HashMap<>());
        // A body of only whitespace gives UNKNOWN_ERROR, yet the raw body is still passed on.
        await("UNKNOWN_ERROR", " \n");
    }

    @Test
    public void silentServerAndClosedPortAreNetworkTimeout() throws Exception {
        // This socket takes connections into its backlog but never answers, so the read times out
        // and the body is null.
        try (ServerSocket silent = new ServerSocket(0)) {
            new ApiClient("http://localhost:" + silent.getLocalPort()).fetchWithParams(record(), null);
            await("NETWORK_TIMEOUT", null);
        }
        // The port is closed again before use, so connecting is refused; that is reported as
        // NETWORK_TIMEOUT too.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        new ApiClient("http://localhost:" + closed).postJson(record(), null, "{}");
        await("NETWORK_TIMEOUT", null);
    }

    @Test
    public void queryRepeatsListKeysSkipsNullsAndFormEncodes() {
        ApiClient client = new ApiClient(base + "/x");
        // No query has been built yet.
        assertNull(client.buildQuery());
        client.fetchWithParams(record(), new HashMap<>());
        // An empty map sends no query at all.
        await("SUCCESS", "GET|null|");

        Map<String, Object> params = new HashMap<>();
        params.put("id", Arrays.asList(1, 2));
        params.put("q", "a b&c");
        // A null key and a null value are both skipped.
        params.put(null, "x");
        params.put("n", null);
        client.fetchWithParams(record(), params);
        waitFor(() -> result[1] != null);
        String query = result[0].split("\\|")[1];
        // A list value repeats its key, in list order.
        assertTrue(query, query.contains("id=1&id=2"));
        List<String> pairs = Arrays.asList(query.split("&"));
        // HashMap order is not fixed, so the pairs are sorted before comparing; the space encodes
        // as + and & as %26.
        pairs.sort(null);
        assertEquals(List.of("id=1", "id=2", "q=a+b%26c"), pairs);
        // buildQuery returns the query of the last call made.
        assertEquals(query, client.buildQuery());
    }
}
