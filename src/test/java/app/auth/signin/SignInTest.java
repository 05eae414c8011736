/*
 * Checks under Robolectric how the sign-in API's client builders behave. A shared helper builds a
 * client from any builder with the application context, the main looper, fixed client settings and
 * no-op callbacks. Each test then checks one thing: which builder the API returns, the type of
 * client a builder makes, how options compare for equality, or the client's method shape, read by
 * reflection.
 */
package app.auth.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import org.robolectric.RuntimeEnvironment;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;
import com.google.android.gms.signin.internal.zae;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class SignInTest {
  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * Built once per test instance with the Robolectric application's real package name, and reused
   * by every build call.
   */
  private final ClientSettings settings =
      new ClientSettings.Builder().setRealClientPackageName(context.getPackageName()).build();

  /**
   * Options are passed straight through, so null reaches the builder unchanged. The callbacks do
   * nothing and the failure lambda drops its argument, so only the builder's own return or throw
   * decides the outcome.
   */
  private Api.Client build(Api.AbstractClientBuilder builder, Object options) {
    GoogleApiClient.ConnectionCallbacks callbacks = new GoogleApiClient.ConnectionCallbacks() {
      @Override public void onConnected(Bundle hint) {}
      @Override public void onConnectionSuspended(int cause) {}
    };
    return builder.buildClient(context, Looper.getMainLooper(), settings, options, callbacks, r -> {});
  }

  @Test
  public void signInApiBuildsTheLibraryClientAndTheInternalApiNone() {
    // assertSame requires SignIn.API.zaa() to return the very CLIENT_BUILDER object, not an equal
    // one.
    assertSame(SignIn.CLIENT_BUILDER, SignIn.API.zaa());
    assertTrue(build(SignIn.CLIENT_BUILDER, SignInOptions.DEFAULT_OPTIONS) instanceof SignInClientImpl);
    try {
      build(SignIn.INTERNAL_CLIENT_BUILDER, null);
      // Reached only if the build returned. AssertionError is not a NullPointerException, so it
      // escapes the catch below and fails the test.
      throw new AssertionError("built a client");
    } catch (NullPointerException expected) {
      // the internal builder ends in `throw null`
    }
  }

  @Test
  public void optionsKeepTheirDefaultsWhateverTheyAreGiven() {
    // Every argument differs from a default, yet the test requires equality and an equal hashCode
    // with DEFAULT_OPTIONS.
    SignInOptions given = new SignInOptions(true, true, "id", true, "a", "h", true, 1L, 2L, null);
    assertEquals(SignInOptions.DEFAULT_OPTIONS, given);
    assertEquals(SignInOptions.DEFAULT_OPTIONS.hashCode(), given.hashCode());
  }

  @Test
  public void clientTakesTheLibraryCallbacks() throws Exception {
    assertTrue(Api.Client.class.isAssignableFrom(SignInClient.class));
    // getMethod throws NoSuchMethodException, which fails the test through its throws clause,
    // unless a public setResultCallback(zae) exists, inherited ones included.
    SignInClient.class.getMethod("setResultCallback", zae.class);
  }
}
