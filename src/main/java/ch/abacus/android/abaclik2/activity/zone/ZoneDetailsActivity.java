/*
 * Drives a form that creates or edits one zone: onPreBind finds the zone id in saved state or the
 * intent and loads the zone, then loadInitialData and loadDefaultData fill a FormData for the
 * form. onFormDataSet locks the form when the zone has a remote identifier and offers the accept
 * action otherwise. Input flows back through getZone and createZone into a Zone entity, which
 * validate checks for account, name and number before onSave stores it through the zone manager.
 * Opening a trigger list stores a new zone early, flagged as deleted, so triggers have an id to
 * attach to. The duration rows open a time picker whose result returns through onSetTime.
 */
package ch.abacus.android.abaclik2.activity.zone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.account.AccountListActivity;
import ch.abacus.android.abaclik2.activity.account.AccountSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.base.FormActivity;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.zone.trigger.ZoneTriggerListActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.dialog.PickTimeDialogFragment;
import ch.abacus.android.abaclik2.dialog.PickTimeListener;
import ch.abacus.android.abaclik2.manager.ZoneManager;
import ch.abacus.android.abaclik2.manager.ZoneTriggerManager;
import ch.abacus.android.abaclik3.libs.helpers.ZoneHelper;
import ch.abacus.android.abaclik3.libs.ui.AbaNotification;
import ch.abacus.android.lib.annotation.OnActivityResult;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.viewmodel.annotation.ProvidesAdapter;
import ch.abacus.android.message.LogMessage;

import io.zerocopy.json.validator.SchemaViolation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.koin.java.KoinJavaComponent;

/**
 * Presents the form to edit zone details.
 */
public class ZoneDetailsActivity extends FormActivity<FormData>
                                 implements View.OnClickListener, PickTimeListener {
    /**
     * Prefixes the extra and state keys, so they stay distinct from keys used by other activities.
     */
    private static final String TAG = ZoneDetailsActivity.class.getName();

    /**
     * Used to transfer the unique identifier of the edited zone as reference.
     * It is empty for new zone. Type: Long
     */
    public static final String EXTRA_ZONE_ID = TAG + ":zoneId";

    /**
     * Used to transfer the default name of the new zone as string.
     * It is empty for zone change.
     */
    public static final String EXTRA_ZONE_NAME = TAG + ":zoneName";

    /**
     * Used to transfer the identifier of the default account of the new zone as long.
     * It is empty for zone change.
     */
    public static final String EXTRA_ACCOUNT_ID = TAG + ":accountId";

    /**
     * Holds the same string as EXTRA_ZONE_ID, but it is written to the saved-state bundle and not
     * to intent extras.
     */
    public static final String STATE_ZONE_ID = TAG + ":zoneId";
    /**
     * Request code that routes the account list result to onSelectedAccount.
     */
    private static final int REQUEST_SELECT_ACCOUNT = 1;

    /* Class properties */
    private Zone zone;
    /**
     * Id of the edited zone; it stays null for a new zone until onClickTriggers stores it, and it
     * is then kept so a recreated activity reloads that stored zone instead of starting over.
     */
    private Long zoneId;
    public DaoSession daoSession = KoinJavaComponent.get(DaoSession.class);
    public ZoneManager zoneManager = KoinJavaComponent.get(ZoneManager.class);
    ZoneTriggerManager zoneTriggerManager = KoinJavaComponent.get(ZoneTriggerManager.class);

    @BindView(R.id.entryTriggerCount)
    TextView entryTriggerCount;
    @BindView(R.id.exitTriggerCount)
    TextView exitTriggerCount;
    @BindView(R.id.minimum_time_row)
    LinearLayout minimumTimeRow;
    @BindView(R.id.maximum_time_row)
    LinearLayout maximumTimeRow;
    /**
     * Resource id of the duration field the time picker is editing, set by onClick; 0 means no row
     * was picked yet, and onSetTime then ignores results.
     */
    private int editTimeView = 0;

    /**
     * Carries no extras, so onPreBind finds no zone and loadInitialData fills the form for a new,
     * enabled zone.
     */
    public static Intent getCreateIntent(Context context) {
        return new Intent(context, ZoneDetailsActivity.class);
    }

    public static Intent getEditIntent(Context context, Zone zone) {
        Intent intent = new Intent(context, ZoneDetailsActivity.class);
        // Put as a Long, which onPreBind reads back with getSerializableExtra and a Long cast.
        intent.putExtra(EXTRA_ZONE_ID, zone.getId());
        return intent;
    }

    public ZoneDetailsActivity() {
        super(FormData.class);
    }

    @OnClick({R.id.entryTriggerRow, R.id.exitTriggerRow})
    void onClickTriggers(View view) {
        /*
         * The currently edited zone has no id,
         * so the new zone has to be saved first in order to be able to assign triggers to it.
         * It stays marked as deleted until the zone itself is saved.
         */
        zone = getZone();
        if (zone.getId() == null) {
            zone.setDeleted(true);
            zoneManager.save(zone);
        }
        // Keeping the id lets onSaveInstanceState and onPreBind find the stored zone again after
        // recreation; the zone field itself already points to that same entity, so later getZone
        // calls update it instead of creating a second zone.
        zoneId = zone.getId();

        /*
         * Open the zone trigger management for the edited zone.
         */
        Intent intent = new Intent(this, ZoneTriggerListActivity.class);
        intent.putExtra(AbaCliKActivity.EXTRA_TITLE, view.getId() == R.id.entryTriggerRow
            ? R.string.activity_zone_trigger_list_entry
            : R.string.activity_zone_trigger_list_exit);
        intent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
        intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);
        // Zones with a remote id get a read-only trigger list; in both cases mode & ~MODE_REFRESH
        // clears only the refresh bit and keeps the other mode flags.
        int mode = isZoneMutable() ? ListActivity.DEFAULT_BROWSE_MODE : ListActivity.DEFAULT_BROWSE_MODE_READONLY;
        intent.putExtra(ListActivity.EXTRA_MODE, mode & ~ListActivity.MODE_REFRESH);
        intent.putExtra(ZoneTriggerListActivity.EXTRA_ZONE_ID, zone.getId());
        // The same view id check that chose the title above tells the trigger list whether to show
        // entry or exit triggers.
        ZoneTrigger.Action action = view.getId() == R.id.entryTriggerRow ? ZoneTrigger.Action.ENTRY : ZoneTrigger.Action.EXIT;
        intent.putExtra(ZoneTriggerListActivity.EXTRA_ACTION_ID, action.id);
        startActivity(intent);
    }

    /**
     * Counts a zone that is not loaded or has no remote id as editable, matching the remoteId rule
     * that onFormDataSet applies to the form data.
     */
    private boolean isZoneMutable() {
        return zone == null || zone.getRemoteId() == null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores null when the zone has never been saved, which onPreBind then treats like a fresh
        // start.
        outState.putSerializable(STATE_ZONE_ID, zoneId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPreBind(Bundle savedInstanceState) {
        super.onPreBind(savedInstanceState);

        /*
         * Restore the instance state.
         */
        if (savedInstanceState != null) {
            // The restored id takes precedence over the intent extra, so a zone stored early by
            // onClickTriggers is reloaded after recreation.
            zoneId = (Long)savedInstanceState.getSerializable(STATE_ZONE_ID);
        }

        /*
         * Load once the association to the edited zone.
         */
        if (zoneId == null) {
            zoneId = (Long)getIntent().getSerializableExtra(EXTRA_ZONE_ID);
        }
        // When no entity is found, zone stays null, and the title, isZoneMutable, createZone and
        // onRefresh all treat that as a new zone.
        zone = daoSession.getZoneDao().load(zoneId);

        /*
         * Initialize the title of the activity.
         */
        setTitle(zone == null
            ? R.string.activity_zone_details_new
            : R.string.activity_zone_details_edit);

        // Both rows report to onClick, which tells them apart by identity.
        minimumTimeRow.setOnClickListener(this);
        maximumTimeRow.setOnClickListener(this);
    }

    @Override
    public void onChangesFinished(int changedViewId, Object value, boolean fromUserInput) {
        FormData data = getInput(null);

        switch (changedViewId) {
            case R.id.durationMinimum:
            case R.id.durationMaximum: {
                // When both durations are set and the minimum exceeds the maximum, the two values
                // are swapped; for example, a minimum of 10 h and a maximum of 2 h become a
                // minimum of 2 h and a maximum of 10 h.
                if (data.minDuration != null && data.maxDuration != null
                    && data.minDuration > data.maxDuration) {
                    /* Auto correct set values */
                    getFormAdapter().setCurrentValue(R.id.durationMinimum, data.maxDuration, false);
                    getFormAdapter().setCurrentValue(R.id.durationMaximum, data.minDuration, false);
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onMessage(int viewId, LogMessage.Level level, CharSequence title, CharSequence message) {
        newMessage().withLevel(level).withTitle(title).withMessage(message).show();
    }

    @Override
    protected FormData loadDefaultData() {
        FormData formData = new FormData();
        // Defaults are stored in milliseconds: 60 * 1000 = 60,000 ms and 720 * 60 * 1000 =
        // 43,200,000 ms.
        formData.account = accountManager.getDefaultAccount(null);
        formData.minDuration =  60 * 1000L;     // 60 s = 1 min
        formData.maxDuration = 720 * 60 * 1000L;    // 720 min = 12 h
        return formData;
    }

    @Override
    protected FormData loadInitialData() {
        FormData formData = new FormData();
        if (zone == null) {
            /* Load default values as defined by the intent which edits this activity */
            formData.enabled = true;
            formData.name = getIntent().getStringExtra(EXTRA_ZONE_NAME);
            // -1 marks a missing extra, in which case the account is left null.
            long accountId = getIntent().getLongExtra(EXTRA_ACCOUNT_ID, -1L);
            if (accountId != -1L) {
                formData.account =  daoSession.getAbaCliKAccountDao().load(accountId);
            }
        } else {
            formData.enabled = zone.getLocalEnableState();
            formData.remoteId = zone.getRemoteId();

            /* Provide the zone properties as initial data */
            formData.account = zone.getAccount();
            formData.name = zone.getName();
            formData.number = zone.getNumber();
            formData.comment = zone.getComment();
            // Stored durations pass through ZoneHelper before they reach the form fields.
            formData.minDuration = ZoneHelper.Companion.getMinDuration(zone.getMinDuration());
            formData.maxDuration = ZoneHelper.Companion.getMaxDuration(zone.getMaxDuration());
        }

        return formData;
    }

    @Override
    protected void onFormDataSet(FormData data) {
        /*
         * When the zone has no remote identifier it is editable.
         */
        final boolean editable = data.remoteId == null;
        // Applied to the whole form first; the next call then sets its own rule for the enable
        // switch, which can stay editable on a zone that has a remote id.
        getFormAdapter().setEditable(editable);
        getFormAdapter().setEditable(zone == null || zone.canChangeLocalEnableState(), R.id.enableSwitch);

        /*
         * Provides the "accept" button for editable zones.
         */
        getOptionsActionMap().clear();
        if (editable) {
            getOptionsActionMap().appendAction(R.drawable.ic_action_accept, R.string.action_accept, new Runnable() {
                @Override
                public void run() {
                    // validate shows its own messages, so a failed check just keeps the form open.
                    if (validate()) {
                        saveAndFinish();
                    }
                }
            });
        }
        notifyOptionsActionMapChanged();

        refresh();
    }

    @Override
    protected void onSave(FormData data) {
        zone = getZone();
        // Clearing the flag turns a zone that onClickTriggers stored as deleted into a regular
        // saved zone.
        zone.setDeleted(false);
        zoneManager.save(zone);
    }

    @Override
    protected void onRefresh() {
        // A zone that was never saved has no triggers, so the count labels are left as they are.
        Long zoneId = zone != null ? zone.getId() : null;
        if (zoneId == null) {
            return;
        }

        /*
         * Count the entry triggers.
         */
        int triggerCount = zoneTriggerManager.getEntryTriggerCount(zoneId);
        // A count of zero shows an empty label instead of "0".
        entryTriggerCount.setText(triggerCount == 0 ? "" : String.valueOf(triggerCount));

        triggerCount = zoneTriggerManager.getExitTriggerCount(zoneId);
        exitTriggerCount.setText(triggerCount == 0 ? "" : String.valueOf(triggerCount));
    }

    @OnActivityResult(REQUEST_SELECT_ACCOUNT)
    public void onSelectedAccount(int resultCode, Intent intent) {
        // A cancelled selection leaves the current account unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        AbaCliKAccount account = daoSession.getAbaCliKAccountDao().load(ListActivity.getSelectedId(intent));
        getFormAdapter().setCurrentValue(R.id.accountSpinner, account, true);
    }

    private boolean validate() {
        // Runs all three checks before any message is shown, so every problem is reported
        // together.
        Zone zone = getZone();

        /*
         * Validate the model data.
         * Show the possible error messages to the user.
         */
        List<SchemaViolation> violations = new ArrayList<>();
        validateAccount(zone, violations);
        validateName(zone, violations);
        validateNumber(zone, violations);
        if (!violations.isEmpty()) {
            showValidationMessage(this, zone.getAccountId(), violations);
        }

        return violations.isEmpty();
    }

    /**
     * Validates if an account is assigned to the zone.
     * @param zone zone model to be verified.
     * @param violations reported validation violations.
     */
    private void validateAccount(Zone zone, List<SchemaViolation> violations) {
        // An account id of 0 counts as no account assigned.
        if (zone.getAccountId() == 0) {
            SchemaViolation violation = new SchemaViolation();
            violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_missing_account));
            violations.add(violation);
        }
    }

    /**
     * Validates if the name of the zone is valid.
     * @param zone zone model to be verified.
     * @param violations reported validation violations.
     */
    private void validateName(Zone zone, List<SchemaViolation> violations) {
        if (StringUtils.isNullOrBlank(zone.getName())) {
            SchemaViolation violation = new SchemaViolation();
            violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_missing_zone_name));
            violations.add(violation);
            // Returns early so a blank name is not also looked up as a duplicate.
            return;
        }

        boolean existing = false;
        for (Zone existingZone : zoneManager.loadByName(zone.getAccount(), zone.getName())) {
            // For an unsaved zone any match is a duplicate; for a saved zone only a different id
            // counts. For example, when zone 5 is named "A" and loadByName returns only zone 5, no
            // violation is added.
            if (zone.getId() == null || !Objects.equals(existingZone.getId(), zone.getId())) {
                existing = true;
                break;
            }
        }

        if (existing) {
            SchemaViolation violation = new SchemaViolation();
            violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_existing_zone_name));
            violations.add(violation);
        }
    }

    /**
     * Validates if the number of the zone is valid.
     * @param zone zone model to be verified.
     * @param violations reported validation violations.
     */
    private void validateNumber(Zone zone, List<SchemaViolation> violations) {
        if (StringUtils.isNullOrBlank(zone.getNumber())) {
            SchemaViolation violation = new SchemaViolation();
            violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_missing_zone_number));
            violations.add(violation);
            // Returns early so a blank number is not also looked up as a duplicate.
            return;
        }

        boolean existing = false;
        for (Zone existingZone : zoneManager.loadByNumber(zone.getAccount(), zone.getNumber())) {
            // Applies the same self-match rule as validateName, so a zone never conflicts with its
            // own number.
            if (zone.getId() == null || !Objects.equals(existingZone.getId(), zone.getId())) {
                existing = true;
                break;
            }
        }

        if (existing) {
            SchemaViolation violation = new SchemaViolation();
            violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_existing_zone_number));
            violations.add(violation);
        }
    }

    @Override
    public void onClick(View v) {
        // Compares against the bound row instances; a click from any other view leaves
        // editTimeView unchanged.
        if (v == minimumTimeRow) {
            editTimeView = R.id.durationMinimum;
        }
        else if (v == maximumTimeRow) {
            editTimeView = R.id.durationMaximum;
        }

        // A locked zone opens no picker; the dialog gets both current bounds and whether the
        // maximum is being edited.
        if (isZoneMutable()) {
            boolean isMaximum = editTimeView == R.id.durationMaximum;
            Long maximum = (Long) getFormAdapter().getCurrentValue(R.id.durationMaximum);
            Long minimum = (Long) getFormAdapter().getCurrentValue(R.id.durationMinimum);
            PickTimeDialogFragment dialog = new PickTimeDialogFragment(maximum, minimum, isMaximum);
            dialog.show(getSupportFragmentManager(), PickTimeDialogFragment.class.getName());
        }
    }

    @Override
    public void onSetTime(String time) {
        if (editTimeView != 0) {
            // The picker reports a failure as this marker string, which shows an error
            // notification instead of changing a value.
            if (time.equalsIgnoreCase("TIME_VALUE_ERROR")) {
                AbaNotification.showNotificationError(this, R.string.minmax_time_error);
            } else {
                // The target field's converter (ZoneDurationConverter with the hours-and-minutes
                // format in FormData) turns the picked text into a Long for the field.
                Long value = (Long) getFormAdapter().getConverter(editTimeView).convert(time, null);
                getFormAdapter().setCurrentValue(editTimeView, value, true);
            }
        }
    }

    /**
     * When a zone is loaded, that same entity is updated in place, so even validate writes the
     * current input into it.
     */
    private Zone getZone() {
        FormData data = getInput(null);
        return createZone(zone, data);
    }
    /**
     * Creates a new zone model if needed and sets the form values on it
     *
     * @return Zone zone
     */
    protected Zone createZone(Zone zone, FormData data) {
        if (zone == null) {
            zone = new Zone();
            // A new entity is attached to the DAO session before the setters run.
            zone.__setDaoSession(daoSession);
        }
        // Zones whose enable state can be changed are always forced to enabled; the user's switch
        // only affects the local enable state below.
        if (zone.canChangeEnableState()) {
            zone.setEnabled(true);
        }
        // Writes the switch only after the user has toggled it, so an untouched switch keeps the
        // stored local state.
        if (zone.canChangeLocalEnableState() && getFormAdapter().wasModifiedByUser(R.id.enableSwitch)) {
            zone.setEnabledLocally(data.enabled);
        }
        zone.setAccount(data.account);
        zone.setComment(data.comment);
        zone.setName(data.name);
        zone.setNumber(data.number);
        // These fallbacks apply only to empty fields; the 23 h 59 min maximum here differs from
        // the 12 h default that loadDefaultData offers.
        zone.setMinDuration(data.minDuration != null ? data.minDuration : 60000L); // 60 s = 1 min
        zone.setMaxDuration(data.maxDuration != null ? data.maxDuration : 86340000L);  // 1439 min =  23 h + 59 min
        return zone;
    }

    @ProvidesAdapter(forComponent = R.id.accountSpinner)
    public AccountSpinnerAdapter makeAccountSpinnerAdapter() {
        final AccountSpinnerAdapter adapter = new AccountSpinnerAdapter(this, R.layout.account_spinner_row);
        adapter.setActionListener(new AccountSpinnerAdapter.ItemActionListener() {
            @Override
            public void onClick(View itemView, AbaCliKAccount item) {
                // Tapping the spinner item opens the account list for selection with create and
                // edit enabled; the chosen account comes back to onSelectedAccount through
                // REQUEST_SELECT_ACCOUNT.
                Intent createIntent = AccountListActivity.createIntent(ZoneDetailsActivity.this, null, null, ListActivity.DEFAULT_SELECTION_MODE_READ_ONLY | ListActivity.MODE_CREATE | ListActivity.MODE_EDIT);
                createIntent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
                createIntent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);
                startActivityForResult(createIntent, REQUEST_SELECT_ACCOUNT);
            }

            @Override
            public boolean onLongClick(View itemView, AbaCliKAccount item) {
                return false;
            }

            @Override
            public void onClear(View itemView, AbaCliKAccount item) {
                adapter.setItem(null);
            }
        });
        adapter.setNullable(false);
        return adapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zone_details_activity;
    }
}
