/*
 * Answers display questions (consolidation, timers, check-in method, duration format) from the
 * preferences of the account that is current at call time, using managers and a Context resolved
 * through Koin.
 */
package ch.abacus.android.abaclik2.display;

import android.content.Context;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;

import org.koin.java.KoinJavaComponent;

public class DisplayPrefs {

    public Context context;
    public AbaCliKAccountManager accountManager;
    public AbaCliKPreferenceManager preferenceManager;

    public DisplayPrefs() {
        this.accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
        this.context = KoinJavaComponent.get(Context.class);
        this.preferenceManager = KoinJavaComponent.get(AbaCliKPreferenceManager.class);
    }


    private AbaCliKPreferenceManager getPreferenceManager() {
        // Resolved again on every call, so switching accounts takes effect at once; with no
        // current account the global preference manager is used.
        AbaCliKAccount account = accountManager.getCurrentAccount();
        return (null != account)
                ? preferenceManager.getAccount(accountManager, account.getId())
                : preferenceManager;
    }

    public boolean showConsolidation() {
        return getPreferenceManager().getBoolean(R.string.pref_key_show_consolidation);
    }

    public boolean showTimesheetTimer() {
        return getPreferenceManager().getBoolean(R.string.pref_key_show_timesheet_timers);
    }

    public boolean showInOutScanner() {
        // Scanner and timer are two values of the same check-in preference, so at most one of them
        // is true; an unset value makes both false.
        String method = getPreferenceManager().getString(R.string.pref_key_checkin_method);
        return context.getString(R.string.pref_id_checkin_method_barcode).equals(method);
    }

    public boolean showInOutTimer() {
        String method = getPreferenceManager().getString(R.string.pref_key_checkin_method);
        return context.getString(R.string.pref_id_checkin_method_timer).equals(method);
    }

    public boolean showDecimalTimes() {
        String format = getPreferenceManager().getString(R.string.pref_key_duration_format);
        // Decimal hours are shown only when the stored format equals the decimal-hours id; any
        // other or missing value means clock format.
        return context.getString(R.string.pref_id_duration_format_decimal_hours).equals(format);
    }


}
