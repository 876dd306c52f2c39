/*
 * Checked exception that carries the AuthenticationStatus behind a failure, so callers can read it
 * from getAuthenticationStatus instead of parsing the message. Every constructor starts the
 * message with the status's string form, followed by " : " and the detail when one is given; for
 * example, a detail of "timeout" yields "<status> : timeout".
 */
package ch.abacus.android.abaclik2.net;

import androidx.annotation.NonNull;

import ch.abacus.android.abainbox.services.sync.response.AuthenticationStatus;

import java.util.Objects;

public class AuthenticationException extends Exception {

  private static final long serialVersionUID = 1154027180458483905L;

  @NonNull
  private final AuthenticationStatus authenticationStatus;

  public AuthenticationException(@NonNull final AuthenticationStatus authenticationStatus) {
    // Objects.toString turns a null status into the text "null" instead of throwing.
    super(Objects.toString(authenticationStatus));
    this.authenticationStatus = authenticationStatus;
  }

  public AuthenticationException(@NonNull final String detailMessage, @NonNull final AuthenticationStatus authenticationStatus) {
    super(authenticationStatus + " : " + detailMessage);
    this.authenticationStatus = authenticationStatus;
  }

  public AuthenticationException(@NonNull final String detailMessage, @NonNull final Throwable throwable, @NonNull final
      AuthenticationStatus authenticationStatus) {
    super(authenticationStatus + " : " + detailMessage, throwable);
    this.authenticationStatus = authenticationStatus;
  }

  public AuthenticationException(@NonNull final Throwable throwable, @NonNull final AuthenticationStatus authenticationStatus) {
    super(Objects.toString(authenticationStatus), throwable);
    this.authenticationStatus = authenticationStatus;
  }

  @NonNull
  public AuthenticationStatus getAuthenticationStatus() {
    return authenticationStatus;
  }
}
