/*
 * Provides the help screen, whose four buttons open the problem-report form, the help-center web
 * page, the privacy settings dialog and the version screen. While the activity is started it also
 * holds one combined overlay switch built from four separate boolean preferences. onStart creates
 * that preference, derives its value and attaches a listener. onStop detaches it and clears the
 * field, so every onStart is paired with one onStop.
 */
package ch.abacus.android.abaclik2.activity.help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.sqlite.db.SupportSQLiteDatabase;

import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.preference.BasicPreferenceActivity;
import ch.abacus.android.abaclik2.application.AbaClikApplicationProperties;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abaclik3.dialog.PrivacySettingsDialogFragment;
import ch.abacus.android.lib.manager.preference.Preference;
import ch.abacus.android.lib.manager.preference.PreferenceManager;

import org.koin.java.KoinJavaComponent;

public class HelpActivity extends BasicPreferenceActivity {

    private static final String TAG = HelpActivity.class.getName();

    public AbaClikApplicationProperties applicationProperties = KoinJavaComponent.get(AbaClikApplicationProperties.class);
    public SupportSQLiteDatabase db = KoinJavaComponent.get(SupportSQLiteDatabase.class);
    public FileStore fileStore = KoinJavaComponent.get(FileStore.class);
    public AbaCliKPreferenceManager preferenceManager = KoinJavaComponent.get(AbaCliKPreferenceManager.class);

    private Preference<Boolean> overlayPreference;


    @OnClick(R.id.send_user_report_button)
    void onClickSendUserReport() {
        Intent intent = new Intent(this, UserReportActivity.class);
        // The enter and leave slide animations travel as extras under ActivityUtils keys, for the
        // opened activity to read.
        intent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
        intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);
        startActivity(intent);
    }

    @OnClick(R.id.open_help_center)
    void onClickOpenHelpCenter() {
        // The address comes from a string resource and opens in whatever app handles ACTION_VIEW
        // for it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.help_center_url)));
        startActivity(intent);
    }

    @OnClick(R.id.open_privacy_settings_dialog)
    void onClickOpenPrivacySettings() {
        DialogFragment fragment = PrivacySettingsDialogFragment.Companion.newInstance();
        // The dialog's class name is the fragment tag, so the fragment manager can find the dialog
        // by that name.
        fragment.show(getSupportFragmentManager(), fragment.getClass().getName());
    }

    @OnClick(R.id.help_versions_row)
    void onClickVersions() {
        Intent intent = new Intent(this, HelpVersionsActivity.class);
        intent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
        intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The preference is fetched again on each start because onStop nulls the field.
        overlayPreference = preferenceManager.getPreference(PreferenceManager.BOOLEAN, R.string.pref_key_help_overlays);
        // The switch is on only when all four sub-preferences are on. For example, home=true,
        // details=true, list=false and wizard=true give false.
        overlayPreference.set(preferenceManager.getBoolean(R.string.pref_key_help_overlays_home) && preferenceManager.getBoolean(R.string.pref_key_help_overlays_item_details) && preferenceManager.getBoolean(R.string.pref_key_help_overlays_item_list) && preferenceManager.getBoolean(R.string.pref_key_setup_wizard_show_on_start));
        // The listener is added after the initial set, so that derived value is not written back.
        // A later change copies the one value into all four sub-preferences, turning every overlay
        // and the setup wizard on or off together.
        overlayPreference.addChangeListener((key, value) -> {
            preferenceManager.putBoolean(R.string.pref_key_help_overlays_home, value);
            preferenceManager.putBoolean(R.string.pref_key_help_overlays_item_details, value);
            preferenceManager.putBoolean(R.string.pref_key_help_overlays_item_list, value);
            preferenceManager.putBoolean(R.string.pref_key_setup_wizard_show_on_start, value);
        });
    }

    @Override
    protected void onStop() {
        // The preference registered in onStart is detached before the field is cleared.
        overlayPreference.unregister();
        overlayPreference = null;
        super.onStop();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.help_activity;
    }

}
