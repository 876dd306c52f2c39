/*
 * Base activity that binds a typed form-data object to the screen through a FormAdapter, carries
 * that data across the activity lifecycle, and decides what happens to unsaved edits when the user
 * leaves. onCreate builds and binds the adapter and reads the creation date and saved adapter
 * state from the bundle. onStart pulls default and initial data from subclass loaders, then either
 * resets the adapter, refreshes it on restart, or reapplies the saved state. Back and home presses
 * go through the SaveMode policy: either a confirmation, or AUTO_SAVE persisting changes in
 * onPause via save(). Subclasses supply the loaders and onSave, and hear outcomes through onResult
 * and onDiscard.
 */
package ch.abacus.android.abaclik2.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MenuItem;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.api.ValidationResult;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.libs.ui.AbaNotification;
import ch.abacus.android.abaclik3.libs.ui.AlertDialogHelper;
import ch.abacus.android.lib.concurrent.SingletonJobScheduler;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.forms.ComponentAdapter;
import ch.abacus.android.lib.viewmodel.forms.FormAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.message.LogMessage;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.zerocopy.json.validator.SchemaViolation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Generic over the form-data type; subclasses pass its Class so the adapter can be built and a
 * blank instance created when no initial data is loaded.
 */
public abstract class FormActivity<FormData> extends AbaCliKActivity implements FormAdapter.EventListener {

    private static final String TAG = FormActivity.class.getName();
    public static final boolean DEBUG = false;

    /**
     * Bundle keys are prefixed with the class name so they cannot clash with keys written by
     * subclasses or the superclass.
     */
    public static final String STATE_FORM_CREATION_DATE = TAG + ":formCreationDate";
    public static final String STATE_FORM_DATA = TAG + ":formData";
    /**
     * Window in milliseconds within which a second back press confirms discarding under
     * CONFIRM_DOUBLE_BACK.
     */
    public static final int DOUBLE_BACK_MAX_DELAY = 1000;
    /**
     * Sent by saveAndSetResult when saving fails; it differs from RESULT_OK (-1) and
     * RESULT_CANCELED (0), so callers can tell the three outcomes apart.
     */
    public static final int RESULT_ERROR = 2;
    /**
     * Shared limit for the comment field: the input filter and counter in onInit, and the error
     * threshold in onChange.
     */
    private static final int COMMENT_MAX_CHARACTER_LENGTH = 80;

    private final Class<FormData> formDataClass;
    private final SaveMode saveMode;
    /**
     * Stays zero until the first intercepted press; the double-back check treats zero as "no
     * earlier press".
     */
    private long lastBackPressTime;
    private FormAdapter<FormData> formAdapter;
    private Date formCreationDate;
    /**
     * Set true only when the user confirms discarding, cleared on resume and at each cancellation
     * attempt, and passed to onDiscard in onStop.
     */
    private boolean discardedByUser = false;
    /**
     * Adapter state restored in onCreate; onStart applies it once and clears it, so a later
     * restart reloads from the loaders instead.
     */
    private FormAdapter.State savedState = null;
    /**
     * Created in onCreate after binding and closed in onPause.
     */
    protected SingletonJobScheduler<ValidationResult> validationJob;

    protected FormActivity(final Class<FormData> formDataClass) {
        this(formDataClass, SaveMode.CONFIRM_DOUBLE_BACK);
    }

    protected FormActivity(Class<FormData> formDataClass, SaveMode saveMode) {
        this.formDataClass = formDataClass;
        this.saveMode = saveMode;
    }


    public FormAdapter<FormData> getFormAdapter() {
        return this.formAdapter;
    }

    protected Date getFormCreationDate() {
        // Returns a copy so callers cannot change the stored date; it is null only before onCreate
        // has run.
        return this.formCreationDate != null ? (Date) this.formCreationDate.clone() : null;
    }

    protected void setEditable(boolean editable) {
        this.formAdapter.setEditable(editable);
    }

    public boolean isEditable() {
        return this.formAdapter.isEditable();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored as epoch milliseconds; onCreate sets the date before any save, so it is not null
        // here.
        outState.putLong(STATE_FORM_CREATION_DATE, this.formCreationDate.getTime());

        // If the adapter state cannot be written, the bundle lacks STATE_FORM_DATA; the exception
        // and the three data snapshots go to Crashlytics, and the next onStart falls back to the
        // loaders.
        try {
            outState.putParcelable(STATE_FORM_DATA, this.formAdapter.getState());
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
            FirebaseCrashlytics.getInstance().
                    log("defaultData: " + (this.formAdapter.getDefaultData() != null
                            ? this.formAdapter.getDefaultData().toString()
                            : "null")
                            + "\ninitialData: " + (this.formAdapter.getInitialData() != null
                            ? this.formAdapter.getInitialData().toString()
                            : "null")
                            + "\ndata: " + (this.formAdapter.getData() != null
                            ? this.formAdapter.getData().toString()
                            : "null")
                    );
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.formAdapter = new FormAdapter<>(this.formDataClass);
        // All callbacks are empty, so adapter creation events are ignored here.
        this.formAdapter.setLifeCycleCallbacks(new FormAdapter.LifeCycleCallbacks() {
            @Override
            public void onDataAdapterCreated(Object adapter) {
            }

            @Override
            public void onComponentAdapterCreated(ComponentAdapter adapter) {
            }

            @Override
            public void onSerializerCreated(Serializer serializer) {
            }

            @Override
            public void onConverterCreated(Converter<?, ?> converter) {
            }
        });

        // The creation date is kept across recreations, so it reflects the first creation; only a
        // fresh start or a missing key takes the current time below.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_FORM_CREATION_DATE)) {
                this.formCreationDate = new Date(savedInstanceState.getLong(STATE_FORM_CREATION_DATE));
            } else {
                AbaLog.Companion.e(TAG, "Missing " + STATE_FORM_CREATION_DATE);
            }

            this.savedState = savedInstanceState.getParcelable(STATE_FORM_DATA);
            if (this.savedState == null) {
                AbaLog.Companion.e(TAG, "Missing " + STATE_FORM_DATA);
            }
        }
        if (this.formCreationDate == null) {
            this.formCreationDate = new Date(System.currentTimeMillis());
        }

        // Runs before the listener is registered and the adapter is bound, so subclasses can
        // prepare views or adapter settings first.
        onPreBind(savedInstanceState);

        this.formAdapter.addOnInputChangedListener(this);
        this.formAdapter.bind(this);

        this.validationJob = new SingletonJobScheduler<>(
                this.taskManager,
                this,
                1,
                true);

        onPostBind();
    }

    @Override
    protected void onStart() {
        // A restart should not still hold saved state because onStart consumes it; this is only
        // logged and loading continues.
        if (isRestarted() && this.savedState != null) {
            AbaLog.Companion.e(TAG, "Invalid state: got saved instance state on restart");
        }
        onLoad();

        final FormData defaultData = loadDefaultData();
        FormData initialData = loadInitialData();

        // With no loaded initial data, a blank instance is made through the no-arg constructor;
        // FormData therefore needs an accessible one, or onStart throws IllegalStateException.
        if (initialData == null) {
            try {
                initialData = this.formDataClass.newInstance();
            } catch (final Exception ex) {
                throw new IllegalStateException(ex);
            }
        }

        FormData data;

        // No saved state. On restart the initial data is replaced and current data refreshed, with
        // failures logged rather than thrown; on a fresh start onInit sees the initial data first
        // and the adapter is then reset to it.
        if (this.savedState == null) {
            this.formAdapter.setDefaultData(defaultData);
            if (isRestarted()) {
                this.formAdapter.setInitialData(initialData);
                try {
                    formAdapter.refreshCurrentData();
                } catch (Exception e) {
                    logError("Failed to refresh data", e);
                }
            } else {
                onInit(initialData);
                this.formAdapter.setDefaultData(defaultData);
                this.formAdapter.reset(initialData);
            }
            data = this.formAdapter.getData();
        } else {
            // Recreated with saved state: the restored data becomes current and goes to onInit,
            // then default and initial data are reloaded while the restored data is reapplied with
            // change notification off.
            this.formAdapter.setState(this.savedState);
            this.savedState = null;
            data = this.formAdapter.getData();
            onInit(data);
            this.formAdapter.setDefaultData(defaultData);
            this.formAdapter.setInitialData(initialData);
            this.formAdapter.setCurrentData(data, false);
        }

        // Subclasses receive the resulting data on every start, before the superclass onStart
        // runs.
        onFormDataSet(data);

        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.discardedByUser = false;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar home button follows the same cancellation policy as the back button.
        if (item.getItemId() == android.R.id.home && handleCancellation()) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (this.handleCancellation()) {
            return;
        }
        // Not intercepted: normal back handling, then an explicit finish.
        super.onBackPressed();
        finish();
    }

    /**
     * Returns true when the cancellation was intercepted (confirmation pending or already handled).
     */
    private boolean handleCancellation() {
        // Example for CONFIRM_DOUBLE_BACK: a press at 5000 ms shows the toast and stores 5000; a
        // press at 5800 passes 5000 >= 4800 and discards; a press at 6200 fails 5000 >= 5200 and
        // shows the toast again with 6200 stored.
        this.discardedByUser = false;
        switch (this.saveMode) {
            case CONFIRM_DOUBLE_BACK:
                if (hasUnsavedUserChanges()) {
                    final long currentMilliseconds = System.currentTimeMillis();
                    if (this.lastBackPressTime > 0 && this.lastBackPressTime >= currentMilliseconds - DOUBLE_BACK_MAX_DELAY) {
                        this.discardedByUser = true;
                        onCancel();
                        // Calls the superclass back handling directly, bypassing this class's
                        // onBackPressed, so handleCancellation is not re-entered.
                        super.onBackPressed();
                        finish();
                    } else {
                        AbaNotification.showNotification(this, R.string.toast_discard);
                        this.lastBackPressTime = currentMilliseconds;
                    }
                    return true;
                }
                break;
            case CONFIRM_DIALOG:
                if (hasUnsavedUserChanges()) {
                    // The back press is consumed at once; the activity finishes only if the user
                    // confirms in the dialog, which sets the flag and the cancelled result.
                    AlertDialogHelper.showQuestionDialog(this,
                            null,
                            R.string.confirmation_discard_changes,
                            () -> {
                                this.discardedByUser = true;
                                onCancel();
                                super.onBackPressed();
                                finish();
                                return null;
                            });
                    return true;
                }
                break;
            // AUTO_SAVE never intercepts; the caller goes back normally and pending changes are
            // saved in onPause.
            case AUTO_SAVE:
                break;
        }
        // Reached with no unsaved user changes or under AUTO_SAVE: the cancelled result is set and
        // the caller handles the back press.
        onCancel();
        return false;
    }


    /**
     * Lets subclasses add extras to the intent through onResult before it becomes the activity
     * result.
     */
    protected void onCancel() {
        final Intent returnIntent = new Intent();
        onResult(Activity.RESULT_CANCELED, returnIntent);
        setResult(Activity.RESULT_CANCELED, returnIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.validationJob.close();

        // Auto-save runs only for editable forms with user changes, so a pause with nothing to
        // save does not call onSave.
        if (this.saveMode == SaveMode.AUTO_SAVE
                && isEditable()
                && hasUnsavedUserChanges()) {
            save();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Changes still pending when the activity is finishing are handed to onDiscard, with the
        // flag telling whether the user chose to discard; getInput gets null here, so overrides
        // must accept a null list.
        if (isFinishing() && hasUnsavedUserChanges()) {
            onDiscard(getInput(null), this.discardedByUser);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener added in onCreate.
        this.formAdapter.removeOnInputChangedListener(this);
        super.onDestroy();
    }

    /**
     * Exceptions thrown here are caught in save(), shown as an error message, and leave the
     * changes unconsumed.
     */
    protected abstract void onSave(final FormData formData);

    protected abstract void onFormDataSet(final FormData formData);

    protected abstract FormData loadDefaultData();

    /**
     * May return null; onStart then uses a blank instance.
     */
    protected abstract FormData loadInitialData();

    /**
     * Receives the initial data on a fresh start or the restored data after recreation, before the
     * adapter takes it as current.
     */
    protected void onInit(final FormData formData) {
    }

    protected void onLoad() {
    }

    protected void onPreBind(final Bundle savedInstanceState) {
    }

    protected void onPostBind() {
    }

    /**
     * Both conditions must hold, so changes not made by the user do not trigger prompts, auto-save
     * or onDiscard.
     */
    protected boolean hasUnsavedUserChanges() {
        return getFormAdapter().hasChanged()
                && getFormAdapter().wasModifiedByUser();
    }

    /**
     * Fails when the form is not editable, when getInput reports violations, or when onSave
     * throws; changes are consumed only after onSave succeeds.
     */
    private boolean save() {
        if (!isEditable()) {
            AbaLog.Companion.e(TAG, "save(): failed, form is not editable");
            return false;
        }
        final List<SchemaViolation> violations = new ArrayList<>();
        final FormData input = this.getInput(violations);
        if (violations.isEmpty()) {
            try {
                this.onSave(input);
                this.formAdapter.consumeChanges();
                return true;
            } catch (final Exception ex) {
                ex.printStackTrace();
                newMessage()
                        .withLevel(LogMessage.Level.ERROR)
                        .withTitle("Failed to save")
                        .forThrowable(ex)
                        .show();
                return false;
            }
        }
        Resources resources = getResources();
        showValidationMessage(
                this,
                null,
                resources.getString(R.string.error_title_cannot_save),
                violations);
        return false;
    }

    /**
     * Finishes only when the save succeeded; otherwise the result is RESULT_ERROR and the activity
     * stays open.
     */
    protected boolean saveAndFinish() {
        if (saveAndSetResult()) {
            finish();
            return true;
        }
        return false;
    }

    protected boolean saveAndSetResult() {
        // Posted to the UI thread; resetInputFocus skips its work if the activity is finishing by
        // the time it runs.
        postToUiThread(new Runnable() {

            @Override
            public void run() {
                resetInputFocus();
            }
        });
        int resultCode;
        final Intent returnIntent = new Intent();
        // A non-editable form or a failed save both yield RESULT_ERROR; onResult can add extras
        // before setResult.
        if (this.formAdapter.isEditable() && this.save()) {
            resultCode = Activity.RESULT_OK;
        } else {
            resultCode = RESULT_ERROR;
        }
        onResult(resultCode, returnIntent);
        setResult(resultCode, returnIntent);
        return resultCode == Activity.RESULT_OK;
    }

    protected void onResult(final int resultCode, final Intent intent) {
    }

    /**
     * Cancels without any confirmation, regardless of the save mode or unsaved changes.
     */
    protected void cancel() {
        onCancel();
        finish();
    }

    protected void onDiscard(final FormData formData, final boolean discardedByUser) {
    }

    /**
     * The base version returns the adapter data and adds no violations, so only overrides can
     * block a save; violations may be null when called from onStop.
     */
    protected FormData getInput(final List<SchemaViolation> violations) {
        return this.formAdapter.getData();
    }

    protected void resetInputFocus() {
        if (isStarted() && !this.isFinishing()) {
            focusContentView();
            ViewUtils.hideSoftInput(this);
        }
    }

    /**
     * Replaces the current data with the adapter's initial data; notifyChange decides whether
     * listeners hear about it.
     */
    protected void revert(final boolean notifyChange) {
        this.formAdapter.setCurrentData(this.formAdapter.getInitialData(), notifyChange);
    }

    private void printDebugInfo() {
        AbaLog.Companion.d(TAG, "save(): changed          : " + this.formAdapter.hasChanged());
        AbaLog.Companion.d(TAG, "save(): wasModifiedByUser: " + this.formAdapter.wasModifiedByUser());

        this.formAdapter.printDebugInfo();
    }

    @Override
    public void onChangesStarted(int id, Object data) {

    }

    @Override
    public void onChangesFinished(int id, Object data, boolean changed) {

    }

    @Override
    public void onEditableStateChanged(int[] ids, boolean editable) {

    }

    /**
     * For the comment field, the counter and a length filter both use 80, so typing stops at 80
     * characters.
     */
    @Override
    public void onInit(int id, Object data) {
        if (id == R.id.comment_text) {
            TextInputLayout comment = findViewById(id);
            comment.setCounterEnabled(true);
            comment.setCounterMaxLength(COMMENT_MAX_CHARACTER_LENGTH);
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(COMMENT_MAX_CHARACTER_LENGTH);
            comment.getEditText().setFilters(filterArray);
        }
    }

    /**
     * The error appears once the length reaches the limit: 79 characters clear it, 80 show it.
     */
    @Override
    public boolean onChange(int id, Object data) {
        if (id == R.id.comment_text) {
            TextInputLayout comment = findViewById(id);
            int commentLength = comment.getEditText().length();
            if (commentLength >= COMMENT_MAX_CHARACTER_LENGTH) {
                comment.setErrorEnabled(true);
                comment.setError(getText(R.string.error_max_80_characters));
            } else {
                comment.setError(null);
                comment.setErrorEnabled(false);
            }
        }
        return false;
    }

    @Override
    public void onMessage(int id, LogMessage.Level level, CharSequence title, CharSequence message) {
        newMessage()
                .withLevel(level)
                .withTitle(title)
                .withMessage(message)
                .show();
    }

    /**
     * Selects how handleCancellation and onPause treat unsaved user changes; CONFIRM_DOUBLE_BACK
     * is the default.
     */
    public enum SaveMode {
        CONFIRM_DOUBLE_BACK,
        CONFIRM_DIALOG,
        AUTO_SAVE
    }
}
