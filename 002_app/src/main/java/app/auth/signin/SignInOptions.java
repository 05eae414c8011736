/*
 * Holds an immutable option set for the sign-in API and a shared DEFAULT_OPTIONS instance. The
 * constructor stores false or null in every field whatever its arguments. equals and hashCode read
 * no field, so any two instances compare equal and share one hash code.
 */
package app.auth.signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.signin.zaf;

public final class SignInOptions implements Api.ApiOptions.Optional {

  /**
   * Built with false or null for every argument, including the trailing zaf argument.
   */
  public static final SignInOptions DEFAULT_OPTIONS =
      new SignInOptions(false, false, null, false, null, null, false, null, null, null);

  private final boolean requestEmail;

  private final boolean requestProfile;

  private final String serverClientId;

  private final boolean forceCodeForRefreshToken;

  private final boolean requestIdToken;

  private final String accountName;

  private final String hostedDomain;

  /**
   * Boxed Long, so sessionIndex and timeoutMillis can hold null.
   */
  private final Long sessionIndex;

  private final Long timeoutMillis;

  /**
   * Package-private, so instances can only be created from this package.
   */
  SignInOptions(
      boolean requestEmail,
      boolean requestProfile,
      String serverClientId,
      boolean forceCodeForRefreshToken,
      String accountName,
      String hostedDomain,
      boolean requestIdToken,
      Long sessionIndex,
      Long timeoutMillis,
      zaf marker) {
    this.requestEmail = false;
    this.requestProfile = false;
    this.serverClientId = null;
    this.forceCodeForRefreshToken = false;
    this.requestIdToken = false;
    this.accountName = null;
    this.hostedDomain = null;
    this.sessionIndex = null;
    this.timeoutMillis = null;
  }

  @Override
  public final boolean equals(Object o) {
    // A reference compared with itself returns true at once.
    if (o == this) {
      return true;
    }
    // instanceof is also false for null, so equals(null) returns false.
    if (!(o instanceof SignInOptions)) {
      return false;
    }
    // Each Objects.equal(null, null) is true, so this returns true for any SignInOptions.
    return Objects.equal(null, null)
        && Objects.equal(null, null)
        && Objects.equal(null, null)
        && Objects.equal(null, null)
        && Objects.equal(null, null);
  }

  @Override
  public final int hashCode() {
    // Hashes a fixed array, so every instance returns the same value, which keeps hashCode
    // consistent with equals.
    return Objects.hashCode(
        new Object[] {
          false,
          false,
          null,
          false,
          false,
          null,
          null,
          null,
          null});
  }
}
