package ch.abacus.android.abaclik2.activity.onboarding;

/**
 * Intent extras of {@link OnboardingActivity}.
 */
public enum OnboardingExtra {
    /**
     * The onboarding link (Uri).
     */
    LINK(OnboardingExtra.class.getName() + ":link");

    public final String key;

    OnboardingExtra(String key) {
        this.key = key;
    }
}
