/*
 * Drives a form for creating or editing a trip with its name, date range, destination and default
 * tariff, project and work package. onPreBind works out the trip id from saved state or the
 * intent, then loads the trip and its account. loadInitialData copies the trip, or a new unsaved
 * one, into FormData. applyConstraints clears selections that do not fit the chosen account and
 * shows or hides the dependent spinners. The accept action runs local validation first, then
 * saveAndFinish builds a Trip through createTrip, validates it with the trip manager, asks for
 * confirmation, saves it and requests a trip sync.
 */
package ch.abacus.android.abaclik2.activity.trip;

import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.base.FormActivity;
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.barcode.Barcode;
import ch.abacus.android.abaclik2.barcode.BarcodeParser;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.Trip;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik2.util.TripAction;
import ch.abacus.android.abaclik2.util.TripActionUtils;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.db.DBHelper;
import ch.abacus.android.abaclik3.libs.ui.AbaEnumeratorDialog;
import ch.abacus.android.abaclik3.libs.ui.AbaEnumerators;
import ch.abacus.android.abaclik3.libs.ui.AbaNotification;
import ch.abacus.android.abaclik3.utils.AbaUtils;
import ch.abacus.android.abainbox.util.ServerFeature;
import ch.abacus.android.abainbox.util.UuidGenerator;
import ch.abacus.android.lib.annotation.OnActivityResult;
import ch.abacus.android.lib.barcode.activity.BarcodeActivity;
import ch.abacus.android.lib.util.CalendarUtils;
import ch.abacus.android.lib.util.DateUtils;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.viewmodel.annotation.ProvidesAdapter;

import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;

import io.zerocopy.json.validator.SchemaViolation;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.koin.java.KoinJavaComponent;

public class TripDetailsActivity extends FormActivity<FormData> {
    private static final String TAG = TripDetailsActivity.class.getName();

    /**
     * Intent extra keys carry the class name as a prefix so they stay apart from extras of other
     * activities.
     */
    protected static final String EXTRA_ACCOUNT_ID = TAG + ":accountId";
    protected static final String EXTRA_TRIP_ID = TAG + ":tripId";
    protected static final String EXTRA_NAME = TAG + ":name";
    protected static final String EXTRA_ACTION = TAG + ":action";
    protected static final String EXTRA_USE_UP_NAVIGATION = TAG + ":upNavigation";
    /**
     * Has the same string as EXTRA_TRIP_ID, but one is read from the intent and the other from the
     * saved-state bundle, so the two never meet in one bundle.
     */
    protected static final String STATE_TRIP_ID = TAG + ":tripId";
    /**
     * Maximum trip length in days, used in validate through DateUtils.addDays and also shown in
     * the error message.
     */
    private static final int MAXIMUM_DURATION = 180;
    /**
     * Links form property keys to the view ids whose hints onInit replaces with the account's item
     * property translations; an ImmutableBiMap build fails if a key or a view id appears twice.
     */
    private static final BiMap<String, Integer> PROPERTY_COMPONENTS;

    static {
        ImmutableBiMap.Builder<String, Integer> builder = new ImmutableBiMap.Builder<String, Integer>();
        builder.put("tripName", R.id.name_text);
        builder.put("start", R.id.dateFrom);
        builder.put("end", R.id.dateTo);
        builder.put("tariff", R.id.defaultTariffSpinner);
        builder.put("project", R.id.defaultProjectSpinner);
        builder.put("workPackage", R.id.defaultWorkPackageSpinner);
        PROPERTY_COMPONENTS = builder.build();
    }

    protected static final int REQUEST_SCAN_PROJECT = 4;

    /**
     * A create intent has no trip id, so onPreBind takes the account id branch; the name becomes
     * the new trip's name in loadInitialData, and the up-navigation flag is read by navigateUp.
     */
    public static Intent makeCreateIntent(final Context context, final long accountId, final String name, final boolean useUpNavigation) {
        final Intent intent = new Intent(context, TripDetailsActivity.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        intent.putExtra(EXTRA_ACTION, R.string.action_new);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(AbaCliKActivity.EXTRA_TITLE, R.string.activity_trip_details_new);
        intent.putExtra(EXTRA_USE_UP_NAVIGATION, useUpNavigation);
        return intent;
    }

    /**
     * An edit intent has no account id because onPreBind takes the account from the stored trip;
     * without the up-navigation extra, navigateUp returns false and the base class handles Home.
     */
    public static Intent makeEditIntent(final Context context, Trip trip) {
        final Intent intent = new Intent(context, TripDetailsActivity.class);
        intent.putExtra(EXTRA_ACTION, R.string.action_edit);
        intent.putExtra(EXTRA_TRIP_ID, trip.getId());
        intent.putExtra(AbaCliKActivity.EXTRA_TITLE, R.string.activity_trip_details_edit);
        return intent;
    }

    private AbaCliKAccount account;
    /**
     * Boxed so that null can mean a trip that is not stored yet, and so it can go into the
     * saved-state bundle as a Serializable.
     */
    private Long tripId;
    /**
     * Set in onPreBind and again in loadInitialData, which always leaves a non-null trip;
     * applyConstraints and saveAndFinish read its status without a null check.
     */
    private Trip trip;
    /**
     * Is -1 when the create intent lacks the extra; it keeps its default 0 when a trip id was
     * given but no stored trip matched.
     */
    private long accountId;

    /**
     * Collaborators are fetched from Koin when the activity is constructed, before any lifecycle
     * callback runs.
     */
    public AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
    BarcodeParser barcodeParser = KoinJavaComponent.get(BarcodeParser.class);
    TripActionUtils tripActionUtils = KoinJavaComponent.get(TripActionUtils.class);
    public TripManager tripManager = KoinJavaComponent.get(TripManager.class);
    UuidGenerator uuidGenerator = KoinJavaComponent.get(UuidGenerator.class);
    private final DBHelper dbHelper = KoinJavaComponent.get(DBHelper.class);

    /**
     * CONFIRM_DOUBLE_BACK is the save mode passed to the base form for this screen.
     */
    public TripDetailsActivity() {
        super(FormData.class, SaveMode.CONFIRM_DOUBLE_BACK);
    }

    @Override
    protected void onInit(FormData data) {
        // The action map is cleared after the base init so that only the accept action added below
        // can show.
        super.onInit(data);
        getOptionsActionMap().clear();
        for (Map.Entry<String, Integer> component : PROPERTY_COMPONENTS.entrySet()) {
            CharSequence translation = itemManager.getItemPropertyTranslation(TripDetailsActivity.this, data.account, component.getKey());
            // A property with no translation keeps the hint from the layout.
            if (translation != null) {
                getFormAdapter().setHint(component.getValue(), translation);
            }
        }

        // VIEW / EDIT
        final boolean isEditable = tripActionUtils.getActions(trip).contains(TripAction.EDIT_HEADER);
        setEditable(isEditable);
        if (isEditable) {
            getOptionsActionMap().appendAction(R.drawable.ic_action_accept, R.string.action_accept, () -> {
                final List<SchemaViolation> errors = new ArrayList<>();
                // Local checks run on the current input first; saveAndFinish then runs the trip
                // manager's own validation on the built Trip.
                validate(getInput(null), errors);
                if (errors.isEmpty()) {
                    saveAndFinish();
                } else {
                    // With no trip loaded, no account id is passed with the messages.
                    showValidationMessage(TripDetailsActivity.this, trip == null ? null : trip.getAccountId(), errors);
                }
            });
        }
        // Needed after every change to the action map, whether or not the accept action was added,
        // so the visible menu matches the map.
        notifyOptionsActionMapChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the same trip id across recreation; onPreBind reads this key before the intent
        // extra.
        outState.putSerializable(STATE_TRIP_ID, tripId);
    }


    @Override
    protected void onPreBind(Bundle icicle) {
        super.onPreBind(icicle);
        // The order is saved state, then intent extra. A new trip has no id in either, so both
        // checks fall through to the account id branch.
        if (icicle != null) {
            tripId = (Long) icicle.getSerializable(STATE_TRIP_ID);
        }
        if (tripId == null) {
            tripId = (Long) getIntent().getSerializableExtra(EXTRA_TRIP_ID);
        }
        if (tripId == null) {
            accountId = getIntent().getLongExtra(EXTRA_ACCOUNT_ID, -1L);
        } else {
            // If the stored trip is gone, trip stays null and accountId keeps its current value.
            trip = daoSession.getTripDao().load(tripId);
            if (trip != null) {
                accountId = trip.getAccountId();
            }
        }
        // The account loaded here is the one saveAndFinish uses to find the system account for the
        // sync request.
        account = accountManager.loadById(accountId);

        // Set title dependent on action type
        setTitle(getIntent().getIntExtra(EXTRA_ACTION, R.string.action_new) == R.string.action_edit ?
                getString(R.string.activity_trip_details_edit) :
                getString(R.string.activity_trip_details_new));
    }

    /**
     * Writes the form values onto the loaded trip so edits change the same entity. Only when no
     * trip is loaded does it create one, with a fresh remote UUID and status NONE.
     */
    public Trip createTrip(final FormData data) {
        Trip trip = this.trip;
        if (trip == null) {
            trip = new Trip();
            trip.__setDaoSession(daoSession);
            trip.setRemoteId(uuidGenerator.generate());
            trip.setStatusEnum(Trip.Status.NONE);
        }

        trip.setAccount(data.account);
        trip.setName(data.name);
        trip.setDateFrom(data.dateFrom);
        trip.setDateTo(data.dateTo);
        trip.setDestinationCountry(data.destinationCountry);
        trip.setDestinationLocality(data.destinationLocality);
        trip.setDestinationZipCode(data.destinationZipCode);
        // A null tariff never overwrites the stored one, so clearing the tariff in the form leaves
        // an existing trip's tariff in place.
        if (data.defaultTariff != null) {
            trip.setDefaultTariff(data.defaultTariff);
        }
        trip.setDefaultProject(data.defaultProject);
        trip.setDefaultWorkPackage(data.defaultWorkPackage);
        trip.setDeleted(false);

        // The tariff support flags come from the account's server features only for a trip without
        // a database id; a stored trip keeps the flags it already has.
        if (trip.getId() == null) {
            trip.setSupportTariff(accountManager.getFeature(data.account, ServerFeature.ProjSupportTripTariff, Boolean.FALSE));
            trip.setSupportTariffPerMeal(accountManager.getFeature(data.account, ServerFeature.ProjSupportTripTariffPerMeal, Boolean.FALSE));
        }
        return trip;
    }

    @Override
    protected FormData loadDefaultData() {
        final FormData defaultData = new FormData();
        // Defaults use the current account, not the account from the intent.
        defaultData.account = accountManager.getCurrentAccount();
        // Data was not loaded set current date and time
        final Date start = CalendarUtils.getCalendar(new Date(), 0, 0).getTime();
        // The end is built from the day after the start with hour and minute arguments 23 and 59,
        // so the default range already passes the end-after-start check in validate.
        final Date end = CalendarUtils.getCalendar(DateUtils.addDays(start, 1), 23, 59).getTime();
        defaultData.dateFrom = start;
        defaultData.dateTo = end;

        return defaultData;
    }

    /**
     * Left empty because the trip is stored in the confirmation runnable started by saveAndFinish.
     */
    @Override
    protected void onSave(FormData data) {
        // do nothing
    }

    @Override
    protected FormData loadInitialData() {
        final FormData data = new FormData();

        // Reloads the trip by tripId even though onPreBind already did, and replaces the field
        // with the result or with a new trip.
        trip = daoSession.getTripDao().load(tripId);
        if (trip == null) {
            trip = new Trip();
            trip.__setDaoSession(daoSession);
            trip.setRemoteId(uuidGenerator.generate());

            // The name suggested by the create intent, or null for an edit intent.
            final String name = getIntent().getStringExtra(EXTRA_NAME);
            trip.setName(name);
            trip.setStatusEnum(Trip.Status.NONE);
            // The -1 sentinel from onPreBind leaves the account empty; validate then reports the
            // missing account.
            data.account = accountId != -1L ? daoSession.getAbaCliKAccountDao().load(accountId) : null;
        } else {
            data.account = trip.getAccount();
        }

        data.name = trip.getName();
        data.dateFrom = trip.getDateFrom();
        data.dateTo = trip.getDateTo();
        data.destinationCountry = trip.getDestinationCountry();
        data.destinationLocality = trip.getDestinationLocality();
        data.destinationZipCode = trip.getDestinationZipCode();
        data.defaultTariff = trip.getDefaultTariff();
        data.defaultProject = trip.getDefaultProject();
        data.defaultWorkPackage = trip.getDefaultWorkPackage();
        return data;
    }

    @Override
    protected void onFormDataSet(final FormData data) {
        // Every full data load passes through the same cleanup as user edits, so stale selections
        // never reach the form.
        applyConstraints(data);
    }

    @Override
    public void onChangesFinished(final int viewId, final Object oldValue, final boolean itemSelected) {
        super.onChangesFinished(viewId, oldValue, itemSelected);

        final FormData data = getInput(null);
        // Only these three fields can make other selections invalid or change spinner visibility.
        // Name, dates and tariff edits do not re-run the constraints.
        if (viewId == R.id.defaultProjectSpinner || viewId == R.id.defaultWorkPackageSpinner || viewId == R.id.destinationCountrySpinner) {
            applyConstraints(data);
        }
    }

    /**
     * Clears selections that do not fit the current account and sets spinner visibility. The steps
     * run in order because the work package checks depend on the project left after the earlier
     * clears.
     */
    private void applyConstraints(final FormData data) {
        // A tariff stored under a different account is removed from the form directly, before the
        // assignability checks further down.
        if (data.defaultTariff != null && data.defaultTariff.getAccountId() != null && !data.defaultTariff.getAccountId().equals(data.account.getId())) {
            getFormAdapter().setCurrentValue(R.id.defaultTariffSpinner, null, false);
        }

        // Without an account no project can apply, and the project spinner is also hidden further
        // down.
        if (data.account == null) {
            data.defaultProject = null;
        }

        if (data.defaultProject != null && !itemManager.isAssignableInContextOf(data.defaultProject, data.account)) {
            data.defaultProject = null;
        }

        if (data.defaultTariff != null && !itemManager.isAssignableInContextOf(data.defaultTariff, data.account)) {
            data.defaultTariff = null;
        }

        if (data.defaultWorkPackage != null && !itemManager.isAssignableInContextOf(data.defaultWorkPackage, data.account)) {
            data.defaultWorkPackage = null;
        }

        if (data.destinationCountry != null && !itemManager.isAssignableInContextOf(data.destinationCountry, data.account)) {
            data.destinationCountry = null;
        }

        // The tariff spinner is shown only when the account has the trip tariff server feature,
        // which defaults to false.
        final boolean isProjectTariffVisible = accountManager.getFeature(data.account, ServerFeature.ProjSupportTripTariff, Boolean.FALSE);
        getFormAdapter().setVisibility(isProjectTariffVisible ? View.VISIBLE : View.GONE, R.id.defaultTariffSpinner);

        // The project is resolved through its links before checking for a remote id. For example,
        // a project that still has no remote id after resolving keeps the work package spinner
        // hidden and clears any work package.
        final Enumerator defaultProject = itemManager.resolveLinks(data.defaultProject, data.account);
        final boolean isProjectVisible = data.account != null;
        final boolean isProjectSelected = isProjectVisible && defaultProject != null && defaultProject.getRemoteId() != null;
        getFormAdapter().setVisibility(isProjectVisible ? View.VISIBLE : View.GONE, R.id.defaultProjectSpinner);
        getFormAdapter().setVisibility(isProjectSelected ? View.VISIBLE : View.GONE, R.id.defaultWorkPackageSpinner);
        // A work package is kept only if a project is selected and the item manager confirms the
        // package belongs to that project for this account.
        if (data.defaultWorkPackage != null) {
            if (isProjectSelected) {
                if (data.account != null) {
                    if (data.defaultProject == null || !itemManager.isValidWorkPackage(data.account, data.defaultProject, data.defaultWorkPackage)) {
                        data.defaultWorkPackage = null;
                    }
                } else {
                    data.defaultWorkPackage = null;
                }
            } else {
                data.defaultWorkPackage = null;
            }
        }

        // Pushes the cleaned values back into the form so the spinners show what was cleared
        // above.
        getFormAdapter().setCurrentData(data, false);

        // A trip whose status is not NONE is locked, even if onInit made the form editable.
        if (trip.getStatusEnum() != Trip.Status.NONE) {
            getFormAdapter().setEditable(false);
        }
    }

    @Override
    protected boolean saveAndFinish() {
        boolean closeActivity = true;
        if (trip.getStatusEnum() == Trip.Status.NONE) {
            final Trip change = createTrip(getFormAdapter().getData());
            final List<SchemaViolation> errors = tripManager.validate(this, change);
            if (errors.isEmpty()) {
                // Saving waits for a yes answer, so the method returns false and the runnable
                // finishes the activity itself; declining leaves the form open.
                executeActionYesNo(true, R.string.confirmation_upload_trip, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The trip is saved before the sync request is built, so if the system
                            // account is not found the trip stays saved, only the error is logged,
                            // and the activity stays open.
                            tripManager.save(change, null);
                            SyncRequest request = new SyncRequest(accountManager.getSystemAccount(account));
                            // The request covers trips only and targets the system account that
                            // belongs to the loaded account.
                            request.syncTrips();
                            accountManager.requestSync(TripDetailsActivity.this, request);
                            TripDetailsActivity.this.finish();
                        } catch (AccountNotFoundException e) {
                            logError("failed to save trip", e);
                        }
                    }
                });
                closeActivity = false;
            } else {
                showValidationMessage(TripDetailsActivity.this, change.getAccountId(), errors);
                closeActivity = false;
            }
        }
        return closeActivity;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home goes through the custom back stack only when the intent asked for it;
                // otherwise the base class handles it.
                if (navigateUp()) {
                    return true;
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.trip_details_activity;
    }

    @OnActivityResult(REQUEST_SCAN_PROJECT)
    public void onScannedProject(final int resultCode, final Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        final String barcode = data.getStringExtra(BarcodeActivity.EXTRA_BARCODE);
        if (barcode == null) {
            return;
        }
        final Enumerator project = findScannedProject(barcode);
        if (project == null) {
            return;
        }
        // Marked as a change, the same way a project picked from the dialog is.
        selectEnumerator(R.id.defaultProjectSpinner, project, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        focusContentView();
    }

    /**
     * Parse errors are logged and give null. Only a parsed project id is used, and it is looked up
     * for the account currently chosen in the form.
     */
    protected Enumerator findScannedProject(final String barcode) {
        Barcode parsed;
        try {
            parsed = barcodeParser.parse(barcode);
        } catch (IOException | URISyntaxException e) {
            AbaLog.Companion.wtf(TAG, e);
            return null;
        }

        if (parsed != null && parsed.projectId != null) {
            final FormData input = getInput(null);
            return itemManager.getEnumeratorByBarcode(input.account, parsed.projectId, Enumerator.Type.PROJECT);
        }
        return null;
    }

    protected void selectEnumerator(int id, Enumerator enumerator, boolean indicateChange) {
        getFormAdapter().setCurrentValue(id, enumerator, indicateChange);
    }

    /**
     * Collects every violation instead of stopping at the first one, so the user sees all problems
     * at once. Each message is a resolved string, not a key.
     */
    protected void validate(final FormData data, List<SchemaViolation> errors) {
        if (StringUtils.isNullOrBlank(data.name)) {
            SchemaViolation violation = new SchemaViolation();
            violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_missing_enumerator_name));
            errors.add(violation);
        }
        // The end must be strictly after the start, so a zero-length trip is rejected.
        if (!data.dateTo.after(data.dateFrom)) {
            SchemaViolation violation = new SchemaViolation();
            violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_invalid_trip_end));
            errors.add(violation);
        }
        // maxDate is dateFrom plus 180 days. An end exactly at maxDate passes because after() is
        // strict, and an end one minute later fails.
        final Date maxDate = DateUtils.addDays(data.dateFrom, MAXIMUM_DURATION);
        if (data.dateTo.after(maxDate)) {
            SchemaViolation violation = new SchemaViolation();
            violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_maximum_trip_duration, MAXIMUM_DURATION));
            errors.add(violation);
        }
        if (data.account == null) {
            SchemaViolation violation = new SchemaViolation();
            violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_missing_account));
            errors.add(violation);
        }
        if (StringUtils.isNullOrBlank(data.destinationZipCode)) {
            SchemaViolation violation = new SchemaViolation();
            violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_missing_trip_destination_zip_code));
            errors.add(violation);
        }
        if (StringUtils.isNullOrBlank(data.destinationLocality)) {
            SchemaViolation violation = new SchemaViolation();
            violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_missing_trip_destination_locality));
            errors.add(violation);
        }
        if (data.destinationCountry == null) {
            SchemaViolation violation = new SchemaViolation();
            violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_require_country));
            errors.add(violation);
        }
        if (data.defaultProject == null) {
            SchemaViolation violation = new SchemaViolation();
            violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_missing_project));
            errors.add(violation);
        }
        // A tariff is required only when the account has the trip tariff feature. The message
        // variant depends on whether the trip mode preference equals the Germany setting.
        if (accountManager.getFeature(data.account, ServerFeature.ProjSupportTripTariff, Boolean.FALSE) && data.defaultTariff == null) {
            boolean isGermanTripMode = getString(R.string.pref_id_trip_mode_germany).equals(preferenceManager.get(R.string.pref_key_trip_mode));
            SchemaViolation violation = new SchemaViolation();
            violation.nonLocalizedMessage(getResources().getString(isGermanTripMode ? R.string.validation_error_missing_trip_tariff_germany : R.string.validation_error_missing_trip_tariff));
            errors.add(violation);
        }
    }

    /**
     * The ProvidesAdapter annotation binds each factory to its spinner id; country, project and
     * work package share the helper below, and the tariff spinner has its own factory.
     */
    @ProvidesAdapter(forComponent = R.id.destinationCountrySpinner)
    public EnumeratorSpinnerAdapter makeDestinationCountrySpinnerAdapter() {
        return getEnumeratorSpinnerAdapter(R.id.destinationCountrySpinner, Enumerator.Type.COUNTRY);
    }

    @ProvidesAdapter(forComponent = R.id.defaultProjectSpinner)
    public EnumeratorSpinnerAdapter makeProjectSpinnerAdapter() {
        return getEnumeratorSpinnerAdapter(R.id.defaultProjectSpinner, Enumerator.Type.PROJECT);
    }

    @ProvidesAdapter(forComponent = R.id.defaultWorkPackageSpinner)
    public EnumeratorSpinnerAdapter makePackageSpinnerAdapter() {
        return getEnumeratorSpinnerAdapter(R.id.defaultWorkPackageSpinner, Enumerator.Type.WORK_PACKAGE);
    }

    /**
     * Each adapter gets a listener bound to its own view id and type, so the dialog result goes
     * back to the spinner that opened it.
     */
    private EnumeratorSpinnerAdapter getEnumeratorSpinnerAdapter(final int viewId, final Enumerator.Type type) {
        final EnumeratorSpinnerAdapter adapter = new EnumeratorSpinnerAdapter(this, preferenceManager, itemManager, type);
        adapter.setActionListener(new EnumerationActionListener(viewId, type));
        return adapter;
    }

    /**
     * Handles spinner actions for country, project and work package: a click opens the enumerator
     * dialog, clear empties the field, and scan reads a project barcode.
     */
    public class EnumerationActionListener implements EnumeratorSpinnerAdapter.ItemActionListener {

        private final Enumerator.Type enumeration;
        private final int itemViewId;

        public EnumerationActionListener(final int itemViewId, final Enumerator.Type enumeration) {
            this.enumeration = enumeration;
            this.itemViewId = itemViewId;
        }

        @Override
        public void onClick(final View view, final Enumerator item) {
            final FormData data = getInput(null);
            // Every dialog needs an account, so a click without one only shows an error.
            if (data.account == null) {
                AbaNotification.showNotificationError(TripDetailsActivity.this, R.string.validation_error_missing_account);
                return;
            }
            // Preselect the currently chosen enumerator in the dialog
            long preSelectedEnumeratorId = 0;
            switch (AbaEnumerators.Companion.mapTypeFromLegacy(enumeration)) {
                case PROJECT:
                    Enumerator project = data.defaultProject;
                    preSelectedEnumeratorId = project != null ? project.getId() : 0;
                    break;
                case WORK_PACKAGE:
                    Enumerator workPackage = data.defaultWorkPackage;
                    preSelectedEnumeratorId = workPackage != null ? workPackage.getId() : 0;
                    break;
                case COUNTRY:
                    Enumerator country = data.destinationCountry;
                    preSelectedEnumeratorId = country != null ? country.getId() : 0;
                    break;
                case TARIFF:
                    Enumerator tariff = data.defaultTariff;
                    preSelectedEnumeratorId = tariff != null ? tariff.getId() : 0;
                    break;
            }

            Long parentId = null;
            // The work package dialog lists children of a project, so it needs the parent id. A
            // project without a remote id is swapped for its linked enumerator first.
            if (enumeration == Enumerator.Type.WORK_PACKAGE) {
                final Enumerator project = data.defaultProject != null && data.defaultProject.getRemoteId() == null ?
                        itemManager.getLinkedEnumerator(data.defaultProject, data.account) : data.defaultProject;
                if (project == null) {
                    // Tells apart the case where no project is chosen from the case where the
                    // chosen project has no linked counterpart with work packages.
                    if (data.defaultProject == null) {
                        AbaNotification.showNotificationError(TripDetailsActivity.this, R.string.validation_error_missing_project);
                    } else {
                        AbaNotification.showNotificationError(TripDetailsActivity.this, R.string.notification_text_project_has_no_work_packages);
                    }
                    return;
                }
                parentId = project.getId();
            }
            final AbaEnumerators enumerator = new AbaEnumerators(AbaEnumerators.Companion.mapTypeFromLegacy(enumeration));
            // The dialog account comes from the activity's accountId field, not from the account
            // chosen in the form.
            enumerator.setAccount(dbHelper.getAccountToId(accountId));
            enumerator.setParentId(parentId);
            enumerator.showDialog(TripDetailsActivity.this, new AbaEnumeratorDialog.EnumeratorListener() {
                @Override
                public void enumeratorSelected(Enumerator item) {
                    // Marked as a change, so the selection counts as a user edit, then the
                    // keyboard is hidden for the activity and for the clicked view.
                    selectEnumerator(itemViewId, item, true);
                    AbaUtils.INSTANCE.hideKeyboard(TripDetailsActivity.this);
                    AbaUtils.INSTANCE.hideKeyboardFromView(view);
                }

                @Override
                public void createAndSelectEnumerator(Enumerator item) {
                    item.setAccountId(accountId);
                    item.setTypeEnum(Enumerator.Type.PROJECT);
                    final long id = daoSession.getEnumeratorDao().insert(item);
                    final Enumerator created = dbHelper.getEnumeratorToId(id);
                    selectEnumerator(itemViewId, created, true);
                }
            }, preSelectedEnumeratorId, false);
        }

        @Override
        public boolean onLongClick(final View view, final Enumerator item) {
            // Long clicks are ignored
            return false;
        }

        @Override
        public void onClear(final View view, final Enumerator item) {
            // Clearing counts as a change, just like a selection.
            getFormAdapter().setCurrentValue(itemViewId, null, true);
        }

        @Override
        public void onScan(final View view) {
            // Only the project spinner supports scanning; any other type reaching here throws, so
            // those adapters must not offer a scan action.
            switch (enumeration) {
                case PROJECT:
                    startActivityForResult(new Intent(getBaseContext(), BarcodeActivity.class), REQUEST_SCAN_PROJECT);
                    break;
                default:
                    throw new AssertionError(enumeration);
            }
        }
    }

    /**
     * The tariff spinner uses its own listener: its dialog has no parent and no account check,
     * creating from the dialog does nothing, and scanning does nothing.
     */
    @ProvidesAdapter(forComponent = R.id.defaultTariffSpinner)
    public EnumeratorSpinnerAdapter makeDefaultTariffAdapter() {
        final EnumeratorSpinnerAdapter defaultTariffSpinnerAdapter = new EnumeratorSpinnerAdapter(this, preferenceManager, itemManager, Enumerator.Type.TARIFF);
        defaultTariffSpinnerAdapter.setActionListener(new EnumeratorSpinnerAdapter.ItemActionListener() {

            @Override
            public void onClick(View view, Enumerator item) {
                final FormData input = getInput(null);
                // 0 means no tariff is preselected.
                long preSelectedEnumeratorId = input.defaultTariff != null ? input.defaultTariff.getId() : 0;
                final AbaEnumerators enumerator = new AbaEnumerators(AbaEnumerators.Companion.mapTypeFromLegacy(Enumerator.Type.TARIFF));
                enumerator.setAccount(dbHelper.getAccountToId(accountId));
                enumerator.showDialog(TripDetailsActivity.this, new AbaEnumeratorDialog.EnumeratorListener() {
                    @Override
                    public void enumeratorSelected(final Enumerator item) {
                        // The selected tariff is reloaded from the DAO by id, so the form holds
                        // the stored entity, not the dialog's instance.
                        final Enumerator value = daoSession.getEnumeratorDao().load(item.getId());
                        getFormAdapter().setCurrentValue(R.id.defaultTariffSpinner, value, true);
                    }

                    @Override
                    public void createAndSelectEnumerator(Enumerator item) {
                    }
                }, preSelectedEnumeratorId, false);
            }

            @Override
            public boolean onLongClick(View view, Enumerator item) {
                // Long clicks are ignored
                return false;
            }

            @Override
            public void onClear(final View view, final Enumerator item) {
                // Clearing resets the adapter's item directly instead of going through the form
                // adapter as the other spinners do.
                defaultTariffSpinnerAdapter.setItem(null);
            }

            @Override
            public void onScan(final View view) {
                // No action needed
            }
        });
        return defaultTariffSpinnerAdapter;
    }

    /**
     * When the intent asked for up navigation, rebuilds a back stack of the inbox followed by the
     * trip list for this account and starts it. It returns false otherwise so the caller falls
     * back to the default handling.
     */
    private boolean navigateUp() {
        if (getIntent().getBooleanExtra(EXTRA_USE_UP_NAVIGATION, false)) {
            final Intent targetIntent = TripListActivity.makeIntent(this, accountId);
            TaskStackBuilder.create(this).addNextIntent(new Intent(this, InboxActivity.class)).addNextIntent(targetIntent).startActivities();
            ActivityUtils.applyTransitionsOnLeave(this);
            return true;
        }
        return false;
    }
}
