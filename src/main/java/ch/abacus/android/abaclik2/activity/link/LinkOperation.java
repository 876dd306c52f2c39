package ch.abacus.android.abaclik2.activity.link;

/**
 * What a deep link asks for, by the end of its path.
 */
public enum LinkOperation {
    ONBOARDING("/onboarding");

    public final String path;

    LinkOperation(String path) {
        this.path = path;
    }
}
