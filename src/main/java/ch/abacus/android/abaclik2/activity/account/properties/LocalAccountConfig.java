package ch.abacus.android.abaclik2.activity.account.properties;

import ch.abacus.android.abaclik2.dashboard.DashboardLayout;

/**
 * Device-local settings of an account, stored as JSON in the account's "local_configuration"
 * property.
 */
public class LocalAccountConfig {

    public Dashboard dashboard;

    /**
     * The account's own dashboard layout and where to scroll to when it is shown.
     */
    public static class Dashboard {
        public DashboardLayout layout;
        public int scrollToColumn;
        public int scrollToRow;
    }
}
