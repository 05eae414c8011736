package app.auth.signin;

import app.auth.signin.client.SignInCallbacks;

import com.google.android.gms.common.api.Api;

/**
 * Sign-in client that reports results through a SignInCallbacks.
 */
public interface SignInClient extends Api.Client {

  void setResultCallback(SignInCallbacks callback);

  void disconnect();
}
