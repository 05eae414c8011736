/*
 * Sends one request with no body through an OkHttp client that carries JsonHeaderInterceptor, then
 * checks on the MockWebServer side that the request arrived with a JSON Content-Type.
 */
package app.network;

import static org.junit.Assert.assertEquals;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.Test;

public class JsonHeaderInterceptorTest {
    @Test
    public void addsJsonContentType() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("{}"));
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new JsonHeaderInterceptor()).build();
            // Closing the response frees the call; its body is never read.
            client.newCall(new Request.Builder().url(server.url("/api")).build()).execute().close();
            assertEquals("application/json", server.takeRequest().getHeader("Content-Type"));
        }
    }
}
