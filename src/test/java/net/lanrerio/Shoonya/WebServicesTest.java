/*
 * Calls WebServices directly, without Robolectric, against the quiz service reached through the
 * proxy port AppHost sets. Within a test the calls share one user key, so later replies reflect
 * the earlier submission. Failures are expected to come back as strings starting with Error rather
 * than as exceptions.
 */
package net.lanrerio.Shoonya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

public class WebServicesTest {
    WebServices service = new WebServices();

    @Before
    public void setUp() throws Exception {
        AppHost.startService();
    }

    @Test
    public void eachOperationReachesTheServiceAndReturnsItsResult() throws Exception {
        String key = service.GetUserKey();
        assertFalse(key.isEmpty() || key.startsWith("Error"));
        // The key from GetUserKey is sent with a registration id.
        assertEquals("1", service.InsertGCMregistrationJSON(key, "reg-1"));
        JSONArray question = new JSONArray(service.GetUserQuestionAnswerJSON(key));
        assertEquals("What is 7 &times; 8?", question.getJSONObject(0).getString("Question"));
        assertEquals("1", service.SubmitUserAnswersJSON(key, "1", "102", "2026-12-17 9:5:3", "2026-12-17 9:5:10"));
        // The stats and the last-fifty list both reflect the single answer submitted above.
        assertEquals("7", new JSONArray(service.GetUserStatsJSON(key)).getJSONObject(0).getString("TimeAverage"));
        assertEquals("56", new JSONArray(service.GetUserLastFiftyQuestionsJSON(key)).getJSONObject(0)
                .getString("YourAnswer"));
        // CallJson names the operation directly; a second GetUserKey must give a key different
        // from the first.
        String other = service.CallJson(1, 2, "GetUserKey");
        assertFalse(other.startsWith("Error"));
        assertNotEquals(key, other);
    }

    @Test
    public void faultsAndFailuresComeBackAsError() throws Exception {
        assertTrue(service.GetUserStatsJSON("no-such-key").startsWith("Error"));
        // An operation the service does not offer comes back as Error.
        assertTrue(service.CallJson(1, 2, "Add").startsWith("Error"));
        AppHost.serviceUnreachable();
        assertTrue(service.GetUserKey().startsWith("Error"));
    }

    @Test
    public void nothingTravelsOverPlainHttp() throws Exception {
        // A plain listener on loopback becomes the http proxy, while the https proxy setting still
        // points at the service.
        try (ServerSocket plain = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(plain.getLocalPort()));
            String key = service.GetUserKey();
            assertEquals("1", service.InsertGCMregistrationJSON(key, "reg-1"));
            // Both calls have already succeeded, so an accept that times out after 100 ms shows
            // that neither connected to the plain listener.
            plain.setSoTimeout(100);
            assertThrows(SocketTimeoutException.class, plain::accept);
        } finally {
            // Clearing the host stops later tests' http requests from going to the closed
            // listener.
            System.clearProperty("http.proxyHost");
        }
    }
}
