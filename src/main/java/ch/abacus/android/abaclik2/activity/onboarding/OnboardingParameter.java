/*
 * Each constant holds in key the literal query parameter name used in an onboarding link.
 */
package ch.abacus.android.abaclik2.activity.onboarding;

/**
 * Query parameters of an onboarding link.
 */
public enum OnboardingParameter {
    CLIENT_TOKEN("client_token"),
    LOGIN_HINT("login_hint"),
    LOGIN_SECRET("login_secret"),
    USER_GUID("user_guid");

    public final String key;

    OnboardingParameter(String key) {
        this.key = key;
    }
}
