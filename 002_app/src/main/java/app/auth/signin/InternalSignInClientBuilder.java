package app.auth.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.zac;

/**
 * Builder for the internal sign-in API. Every call ends in an exception.
 */
final class InternalSignInClientBuilder extends Api.AbstractClientBuilder {

  @Override
  public final Api.Client buildClient(
      Context context,
      Looper looper,
      ClientSettings clientSettings,
      Object options,
      GoogleApiClient.ConnectionCallbacks connectionCallbacks,
      GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
    // The options must be the internal sign-in options; the cast throws otherwise.
    zac internalOptions = (zac) options;
    // This builder never produces a client.
    throw null;
  }
}
