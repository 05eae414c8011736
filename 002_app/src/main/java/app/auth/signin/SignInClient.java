package app.auth.signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.signin.internal.zae;

/**
 * Sign-in client that reports results through the library's sign-in callbacks.
 */
public interface SignInClient extends Api.Client {

  void setResultCallback(zae callback);

  void disconnect();
}
