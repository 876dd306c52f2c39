/*
 * Shows the date and time settings of one account and opens its working-hours and zone lists. The
 * account is reloaded by id on every resume, and the caption shows its name. The two row handlers
 * pass its id and name to the list screens only when that load found an account.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.preference.BasicPreferenceActivity;
import ch.abacus.android.abaclik2.activity.workinghours.ManageWorkinghours;
import ch.abacus.android.abaclik2.activity.workinghours.WorkinghoursListActivity;
import ch.abacus.android.abaclik2.activity.zone.ZoneListActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;

import org.koin.java.KoinJavaComponent;

public class DateTimePreferencesActivity extends BasicPreferenceActivity {

    /**
     * Set in onResume. It is null when loadById finds no account for the current id, and then no
     * account extras are sent.
     */
    private AbaCliKAccount account;
    @BindView(R.id.app_bar_caption) TextView appBarCaption;
    /**
     * Resolved from Koin when the activity object is constructed, before onCreate runs.
     */
    public AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @OnClick(R.id.working_hours_row)
    public void onClickWorkingHours(View view) {
        Intent intent = new Intent(this, WorkinghoursListActivity.class);
        intent.putExtra(AbaCliKActivity.EXTRA_TITLE, R.string.activity_working_hours);
        intent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
        intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);
        if (account != null) {
            // Without a loaded account, the list opens with only the title and transition extras.
            intent.putExtra(ManageWorkinghours.EXTRA_ACCOUNT_ID, account.getId());
            intent.putExtra(ManageWorkinghours.EXTRA_ACCOUNT_NAME, account.getName());
        }
        startActivity(intent);
    }

    @OnClick(R.id.zones_row)
    public void onClickZones(View view) {
        Intent intent = new Intent(this, ZoneListActivity.class);
        intent.putExtra(AbaCliKActivity.EXTRA_TITLE, R.string.zones);
        intent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
        intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);
        intent.putExtra(ListActivity.EXTRA_CREATE_LABEL, R.string.label_create_zone);
        // The zone list opens in browse mode with its own create label and search hint.
        intent.putExtra(ListActivity.EXTRA_MODE, ListActivity.DEFAULT_BROWSE_MODE);
        intent.putExtra(ListActivity.EXTRA_SEARCH_HINT, R.string.hint_search_zone);
        if (account != null) {
            intent.putExtra(ZoneListActivity.EXTRA_ACCOUNT_ID, account.getId());
            intent.putExtra(ZoneListActivity.EXTRA_ACCOUNT_NAME, account.getName());
        }
        startActivity(intent);
    }

    public static Intent getEditIntent(Context context, AbaCliKAccount account) {
        Intent intent = new Intent(context, DateTimePreferencesActivity.class);
        // account must be non-null. Only its id is passed, and this screen reloads the account
        // itself in onResume.
        intent.putExtra(BasicPreferenceActivity.EXTRA_ACCOUNT_ID, account.getId());
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up changes saved while another screen was in front.
        account = accountManager.loadById(getAccountId());
        if (account != null) {
            appBarCaption.setText(account.getName());
            appBarCaption.setVisibility(View.VISIBLE);
        } else {
            // The caption is hidden rather than left showing a stale name.
            appBarCaption.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.date_time_preferences_activity;
    }
}
