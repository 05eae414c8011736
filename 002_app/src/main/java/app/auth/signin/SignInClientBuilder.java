/*
 * Creates the client for SignIn.API. It requires options of type SignInOptions and builds a
 * SignInClientImpl from the context, looper, client settings and connection callbacks passed in by
 * the API framework.
 */
package app.auth.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

final class SignInClientBuilder extends Api.AbstractClientBuilder {

  @Override
  public final Api.Client buildClient(
      Context context,
      Looper looper,
      ClientSettings clientSettings,
      Object options,
      GoogleApiClient.ConnectionCallbacks connectionCallbacks,
      GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
    // The cast rejects any other options type with a ClassCastException before a client is built.
    SignInOptions signInOptions = (SignInOptions) options;

    // The bundle argument is derived from the same clientSettings that is also passed directly.
    return new SignInClientImpl(
        context, looper, true, clientSettings, SignInClientImpl.createBundleFromClientSettings(clientSettings), connectionCallbacks, connectionFailedListener);
  }
}
