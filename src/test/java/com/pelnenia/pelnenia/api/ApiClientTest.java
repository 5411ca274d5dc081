/*
 * Checks ApiClient's URL helpers and how it turns transport failures into status codes for an
 * ApiCallback. Recorder collects the code each callback reports, and uses 200 for a success.
 * failing() builds Call proxies that fail as soon as they are enqueued, so any exception can be
 * fed straight to ApiClient.enqueue without a server.
 */
package com.pelnenia.pelnenia.api;

import com.google.gson.JsonElement;
import com.pelnenia.pelnenia.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ApiClientTest extends AppTestBase {

    @Test
    public void stripQueryAndParseQueryParams() {
        // stripQuery drops everything from '?' on, and passes a URL without a query, or null,
        // through unchanged.
        assertEquals("http://h/api/posts", ApiClient.stripQuery("http://h/api/posts?vertical=basketball&q=a%20b"));
        assertEquals("http://h/api/settings", ApiClient.stripQuery("http://h/api/settings"));
        assertNull(ApiClient.stripQuery(null));

        Map<String, String> expected = new HashMap<>();
        expected.put("vertical", "basketball");
        expected.put("q", "a b");
        // Values are percent-decoded ("a%20b" gives "a b"), and a repeated name keeps its first
        // value, so vertical=football is dropped. A URL with no query gives null rather than an
        // empty map.
        assertEquals(expected, ApiClient.parseQueryParams("http://h/api/posts?vertical=basketball&q=a%20b&vertical=football"));
        assertNull(ApiClient.parseQueryParams("http://h/api/settings"));
    }

    private static class Recorder implements ApiClient.ApiCallback {
        final List<Integer> codes = new ArrayList<>();

        @Override
        public void onSuccess(JsonElement jsonObject) {
            codes.add(200);
        }

        @Override
        public void onError(ResponseBody response, int statusCode) {
            // Every error this test provokes is a transport failure, so no response body should
            // reach the callback.
            assertNull(response);
            codes.add(statusCode);
        }
    }

    // A call whose transport fails at once with the given throwable.
    private static Call<JsonElement> failing(final Throwable failure) {
        return (Call<JsonElement>) Proxy.newProxyInstance(Call.class.getClassLoader(), new Class[]{Call.class},
                (proxy, method, args) -> {
                    // Only enqueue does anything: it calls onFailure synchronously, so the
                    // recorder holds its code as soon as enqueue returns, and every other Call
                    // method returns null.
                    if (method.getName().equals("enqueue")) {
                        ((Callback<JsonElement>) args[0]).onFailure(failure);
                    }
                    return null;
                });
    }

    @Test
    public void timeoutIsReportedAsMinus1234OtherFailuresAs0AndCancelledCallsNotAtAll() throws Exception {
        // Binding port 0 picks a free port, and closing it at once leaves a port that refuses
        // connections.
        ServerSocket socket = new ServerSocket(0);
        String closedPort = "http://localhost:" + socket.getLocalPort() + "/api/settings";
        socket.close();

        final Recorder refused = new Recorder();
        ApiClient.request(closedPort, null, refused);
        idleUntil(() -> !refused.codes.isEmpty());
        // A refused connection is reported as status 0.
        assertEquals("[0]", refused.codes.toString());

        // A server that never answers: only the cancel ends the call.
        ServerSocket silent = new ServerSocket(0);
        Recorder cancelled = new Recorder();
        ShadowLog.clear();
        // cancel() runs right after request returns. The test waits for the logged "Error" entry
        // and later checks that the cancelled recorder stayed empty.
        ApiClient.request("http://localhost:" + silent.getLocalPort() + "/api/settings", null, cancelled).cancel();
        idleUntil(() -> !ShadowLog.getLogsForTag("Error").isEmpty());
        silent.close();

        Recorder others = new Recorder();
        ApiClient.enqueue(failing(new SocketTimeoutException("timeout")), others);
        ApiClient.enqueue(failing(new java.io.IOException("Canceled")), others);
        ApiClient.enqueue(failing(new SocketException("Socket closed")), others);
        ApiClient.enqueue(failing(new SocketException("Connection closed")), others);
        assertEquals("[]", cancelled.codes.toString());
        // Of the four failures, only the timeout (-1234) and "Connection closed" (0) are reported.
        // The "Canceled" IOException and the "Socket closed" SocketException count as
        // cancellations and reach no callback.
        assertEquals("[-1234, 0]", others.codes.toString());
    }
}
