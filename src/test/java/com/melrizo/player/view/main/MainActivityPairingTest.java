package com.melrizo.player.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melrizo.player.R;
import com.melrizo.player.LocalServerApp;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * J3 through the program's own start: App and MainActivity register the screen with the server, show
 * the pairing code it assigns, show the error a wrong code gives, and pair with the right one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class MainActivityPairingTest {
    private static MockWebServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                try {
                    if (path.startsWith("/api/v5.0/registerDevice")) {
                        String uuid = new JSONObject(request.getBody().readUtf8()).getString("UUID");
                        return json(200, device(uuid, ""));
                    }
                    if (path.startsWith("/api/v5.0/autoPairAndroid")) {
                        JSONObject pair = new JSONObject(request.getBody().readUtf8());
                        if (!"ABC123".equals(pair.optString("pairingCode"))) {
                            return json(404, new JSONObject().put("error", 404).put("message", "Invalid pairing code"));
                        }
                        return json(200, device("d-uuid", "local-account").put("cpuid", pair.getString("cpuid")));
                    }
                    if (path.startsWith("/api/v5.0/appCfgs")) return new MockResponse().setBody("[]");
                    if (path.startsWith("/api/v5.0/getDeviceByUUID")) return new MockResponse().setBody("{\"flag\":false}");
                    return new MockResponse().setBody("{}");
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        server.start();
        LocalServerApp.serverUrl = server.url("/").toString();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        LocalServerApp.serverUrl = null;
        server.shutdown();
    }

    private static JSONObject device(String uuid, String accountId) throws Exception {
        return new JSONObject().put("_id", "d1").put("UUID", uuid).put("pairingCode", "ABC123")
                .put("autoPairingUrl", "http://pair.test/ABC123").put("accountId", accountId);
    }

    private static MockResponse json(int code, JSONObject body) {
        return new MockResponse().setResponseCode(code).setBody(body.toString());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void registersShowsTheCodeRefusesAWrongOneAndPairsWithIt() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView code = activity.findViewById(R.id.pairing_code);
        await(() -> "ABC123".contentEquals(code.getText()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pairing_panel).getVisibility());

        activity.viewModel.pairWithCode("WRONG1");
        TextView error = activity.findViewById(R.id.error_text);
        String failed = activity.getString(app.wiring.StringIds2.auto_pair_failed);
        await(() -> error.getVisibility() == View.VISIBLE && failed.contentEquals(error.getText()));

        activity.viewModel.pairWithCode("ABC123");
        await(() -> activity.viewModel.isPaired.get());
        assertEquals(View.GONE, activity.findViewById(R.id.pairing_panel).getVisibility());
    }
}
