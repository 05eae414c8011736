package app.auth.signin;

import app.auth.signin.client.SignInClientImpl;
import app.common.ClientSettings;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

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
    // Called for its effect on options before the throw.
    android.support.v4.media.session.b_2.a(options);
    int flags = SignInClientImpl.FLAGS;
    // This builder never produces a client.
    throw null;
  }
}
