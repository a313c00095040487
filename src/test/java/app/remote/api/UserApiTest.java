/*
 * Runs the app's API clients against a JDK HttpServer bound to localhost:8089 under /api/v1/, and
 * checks which callback fires for a good reply, an error reply, a server error, a reply without
 * data and a refused connection. serve starts the server and keeps the last request body. login
 * and callback turn the asynchronous callbacks into CompletableFutures that the tests wait on. The
 * port stays bound until stop runs, so each test holds at most one server at a time and the After
 * method releases it.
 */
package app.remote.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import model.auth.UserAuthentication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * UserApi, and the other API classes, against a local server on the API host the app is set to
 * (localhost:8089).
 */
@RunWith(RobolectricTestRunner.class)
public class UserApiTest {

    /**
     * Set by serve and cleared of its listener by stop; null in a test that never serves, such as
     * the refused-connection test.
     */
    private HttpServer server;
    /**
     * Body of the most recent request the server handled, decoded as UTF-8; each new request
     * overwrites it.
     */
    private String requestBody;

    /**
     * Binds a fixed port, so a second call in one test needs stop first or create fails with the
     * port still in use. Every path under /api/v1/ gets the same status and reply, whichever
     * client calls it.
     */
    private void serve(int status, String reply) throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
        server.createContext("/api/v1/", exchange -> {
            requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // The length is the exact byte count of the reply, so the client gets a fixed-length
            // body; an empty reply would make it zero, which the JDK server treats as a chunked
            // body.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        // Null when the test never called serve.
        if (server != null) {
            // A delay of zero closes the listener at once so the next test can bind the same port.
            server.stop(0);
        }
    }

    /** Completes with "success:<token>", "failure:<message>" or "error:<message>". */
    private String login() throws Exception {
        // Completed by whichever callback runs first; any later completion is ignored.
        CompletableFuture<String> outcome = new CompletableFuture<>();
        JSONObject body = new JSONObject().put("country_code", "+965").put("phone_number", "55512345");
        boolean started = new UserApi(RuntimeEnvironment.getApplication()).login(body, new UserApi.UserCallback() {
            @Override
            public void onFailure(Exception e) {
                outcome.complete("failure:" + e.getMessage());
            }

            @Override
            public void onError(Exception e) {
                // Records the exception's simple class name, not its message, so the
                // refused-connection test checks only the prefix.
                outcome.complete("error:" + e.getClass().getSimpleName());
            }

            @Override
            public void onSuccess(UserAuthentication auth) {
                // For the good reply below this yields "success:t-1/4821".
                outcome.complete("success:" + auth.token + "/" + auth.otp);
            }
        });
        // Fails at once when login reports it did not start, instead of waiting out the timeout.
        assertTrue(started);
        // get throws TimeoutException when no callback fires within ten seconds.
        return outcome.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void goodReplyReachesOnSuccess() throws Exception {
        serve(200, "{\"error\":null,\"data\":{\"token\":\"t-1\",\"otp\":\"4821\"}}");
        assertEquals("success:t-1/4821", login());
        // Checks the body that reached the server, not only the reply path.
        assertEquals("55512345", new JSONObject(requestBody).getString("phone_number"));
    }

    @Test
    public void errorReplyAndServerErrorReachOnFailureWithTheServersMessage() throws Exception {
        serve(200, "{\"error\":\"Number is blocked\",\"status\":\"403\"}");
        assertEquals("failure:Number is blocked", login());
        // Frees the port before the second server binds it.
        stop();
        serve(500, "{\"message\":\"Server is down\"}");
        assertEquals("failure:Server is down", login());
    }

    /** A callback of the given type that records the name of the method called first. */
    @SuppressWarnings("unchecked")
    private static <T> T callback(Class<T> type, Map<String, CompletableFuture<String>> outcomes, String call) {
        CompletableFuture<String> outcome = new CompletableFuture<>();
        outcomes.put(call, outcome);
        // Any call on the proxy, whatever its name, tries to complete the future with the method
        // name; only the first succeeds, so a later callback cannot overwrite it.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> outcome.complete(method.getName()));
    }

    @Test
    public void replyWithoutDataReachesOnFailure() throws Exception {
        serve(200, "{\"error\":null,\"message\":\"ok\"}");
        Context c = RuntimeEnvironment.getApplication();
        JSONObject body = new JSONObject();
        // Insertion order keeps the checks in call order; each key must be unique, because a
        // repeated key would replace the earlier future.
        Map<String, CompletableFuture<String>> outcomes = new LinkedHashMap<>();
        new UserApi(c).login(body, callback(UserApi.UserCallback.class, outcomes, "login"));
        new UserApi(c).resendOtp(body, callback(UserApi.UserCallback.class, outcomes, "resendOtp"));
        new UserApi(c).fetchCurrentUser(callback(UserApi.UserProfileCallback.class, outcomes, "fetchCurrentUser"));
        new UserApi(c).verifyOtp(body, callback(UserApi.UserProfileCallback.class, outcomes, "verifyOtp"));
        new AccountApi(c).getBookingHistory(1, callback(AccountApi.AccountByIdCallback.class, outcomes, "getBookingHistory"));
        new AccountApi(c).getBooking(body, callback(AccountApi.AccountInfoCallback.class, outcomes, "getBooking"));
        new AccountApi(c).postBookingStatus(body, callback(AccountApi.AccountInfoCallback.class, outcomes, "postBookingStatus"));
        new ItemApi(c).fetchReport(1, body, callback(ItemApi.ItemCallback.class, outcomes, "fetchReport"));
        new ItemApi(c).fetchStatistics(body, callback(ItemApi.ItemListCallback.class, outcomes, "fetchStatistics"));
        new CatalogApi(c).fetchReferrals(callback(CatalogApi.CatalogCallback.class, outcomes, "fetchReferrals"));
        new PostRequestApi(c).send(body, callback(PostRequestApi.ResultCallback.class, outcomes, "send"));
        for (Map.Entry<String, CompletableFuture<String>> outcome : outcomes.entrySet()) {
            assertEquals(outcome.getKey(), "onFailure", outcome.getValue().completeOnTimeout("none", 10, TimeUnit.SECONDS).get());
        }
    }

    @Test
    public void refusedConnectionReachesOnError() throws Exception {
        // No server is started here, so nothing listens on 8089 and the connection is refused.
        String outcome = login();
        assertNotNull(outcome);
        assertTrue(outcome, outcome.startsWith("error:"));
    }
}
