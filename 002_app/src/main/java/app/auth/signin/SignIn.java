/*
 * Declares the two sign-in API definitions, each pairing a name with its own client builder and
 * client key, and exposes the profile and email scopes. API and its builder are public, while
 * INTERNAL_API is built from a package-private builder.
 */
package app.auth.signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public abstract class SignIn {

  public static final Api.ClientKey CLIENT_KEY =
      new Api.ClientKey();

  public static final Api.ClientKey INTERNAL_CLIENT_KEY =
      new Api.ClientKey();

  public static final Api.AbstractClientBuilder CLIENT_BUILDER =
      new SignInClientBuilder();

  static final Api.AbstractClientBuilder INTERNAL_CLIENT_BUILDER =
      new InternalSignInClientBuilder();

  public static final Scope PROFILE_SCOPE = new Scope("profile");

  public static final Scope EMAIL_SCOPE = new Scope("email");

  /**
   * Declared after CLIENT_BUILDER and CLIENT_KEY because static fields initialize in textual
   * order; placed above them, the Api would receive null for both.
   */
  public static final Api API =
      new Api("SignIn.API", CLIENT_BUILDER, CLIENT_KEY);

  public static final Api INTERNAL_API =
      new Api(
          "SignIn.INTERNAL_API", INTERNAL_CLIENT_BUILDER, INTERNAL_CLIENT_KEY);
}
