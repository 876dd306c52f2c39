package ch.abacus.android.abaclik2.manager;

import android.app.Application;

import ch.abacus.android.abaclik2.manager.base.contact.BasicContactManager;

/**
 * Contact manager using the "abacus" IM scheme with the "ABACUS" label.
 */
public class AbaClikContactManager extends BasicContactManager {

    /**
     * The IM Protocol namespace used for the multi Accounts Data Kind.
     */
    public static final String IM_SCHEME = "abacus";

    /**
     * The custom IM Label
     */
    public static final String IM_LABEL = "ABACUS";

    /**
     * Contacts are tagged with the "abacus" IM scheme and the "ABACUS" label.
     */
    public AbaClikContactManager(Application application) {
        super(application, IM_SCHEME, IM_LABEL);
    }
}
