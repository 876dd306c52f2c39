package ch.abacus.android.abaclik2.activity.onboarding;

import androidx.annotation.StringRes;

/**
 * An onboarding step that failed; the error code is the message shown to the user.
 */
public class OnboardingException extends RuntimeException {

    @StringRes
    public final int errorCode;

    public OnboardingException(@StringRes int errorCode) {
        this.errorCode = errorCode;
    }
}
