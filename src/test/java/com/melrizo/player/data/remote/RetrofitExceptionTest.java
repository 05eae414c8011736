/*
 * Checks that failures of calls made through the Retrofit from RestDataDomain.createRetrofit
 * arrive as RetrofitException with a kind. An HTTP error status keeps the parsed error body, and a
 * dropped connection gives NETWORK with no body. RetrofitException.from wraps any other throwable
 * as UNEXPECTED and keeps it as the cause. Each server-backed case starts its own MockWebServer
 * with one queued response and shuts it down afterwards.
 */
package com.melrizo.player.data.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import io.reactivex.Single;

import java.util.NoSuchElementException;

import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;

import retrofit2.http.GET;

/** Errors of calls made through RestDataDomain's Retrofit arrive as RetrofitExceptions. */
public class RetrofitExceptionTest {

    /**
     * One endpoint, used only to fire a single request; MockWebServer answers with the queued
     * response whatever the path.
     */
    interface Api {
        @GET("/x")
        Single<ResponseBody> get();
    }

    /**
     * Blocks until the Single ends and returns its first error; if the call succeeded, errors() is
     * empty and get(0) throws instead.
     */
    private static Throwable failureOf(MockResponse response) throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(response);
        server.start();
        try {
            Api api = RestDataDomain.createRetrofit(server.url("/").toString()).create(Api.class);
            return api.get().test().await().errors().get(0);
        } finally {
            // Runs even when the call or the cast throws, so no server is left listening.
            server.shutdown();
        }
    }

    @Test
    public void anHttpErrorKeepsTheServersErrorBody() throws Exception {
        RetrofitException e = (RetrofitException) failureOf(new MockResponse().setResponseCode(403)
                .setBody("{\"error\":403,\"message\":\"Forbidden\"}"));
        assertEquals(RetrofitException.Kind.HTTP, e.getKind());
        assertEquals(403, e.getErrorBody().error);
    }

    @Test
    public void aNetworkFailureAndOtherErrorsHaveTheirKinds() throws Exception {
        // DISCONNECT_AT_START closes the socket before any response is sent, so there is no HTTP
        // status and no error body.
        RetrofitException network = (RetrofitException) failureOf(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        assertEquals(RetrofitException.Kind.NETWORK, network.getKind());
        assertNull(network.getErrorBody());

        NoSuchElementException cause = new NoSuchElementException();
        // NoSuchElementException is not an IOException or an HTTP failure, so from() falls through
        // to UNEXPECTED.
        RetrofitException other = RetrofitException.from(cause);
        assertEquals(RetrofitException.Kind.UNEXPECTED, other.getKind());
        assertSame(cause, other.getCause());
    }
}
