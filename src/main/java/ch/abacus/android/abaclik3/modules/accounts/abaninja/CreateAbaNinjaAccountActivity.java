/*
 * Creates or edits an account of type ABANINJA: it runs an OAuth authorization flow, looks up the
 * account's user and configuration data with the tokens it receives, and saves the result through
 * the account manager. In creation mode onInit calls connect, which packs the form state into an
 * extras bundle, launches the authorization or registration flow and finishes. The returning
 * intent is handed to the authenticator in onPreBind, whose callback restores the account id,
 * auto-connect flag and title and keeps the token response. The accept action runs
 * LookupAccountInfoTaskAbaNinja, whose listener fills the form, stores the result in session and
 * revalidates; with auto-connect a successful lookup continues into the company lookup, which ends
 * in saveAndFinish. Validation of a remote account type depends on session, and the status bar and
 * the tagged interactive views are switched together through setStatus, setStatusRes and
 * toggleInteractive.
 */
package ch.abacus.android.abaclik3.modules.accounts.abaninja;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.account.AccountDetailsActivity;
import ch.abacus.android.abaclik2.activity.account.DateTimePreferencesActivity;
import ch.abacus.android.abaclik2.activity.appconfig.AppConfigItem;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.base.FormActivity;
import ch.abacus.android.abaclik2.auth.AbaOAuth;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DeepboxAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.manager.base.BasicAccountManager;
import ch.abacus.android.abaclik2.sync.AbacusAuthenticator;
import ch.abacus.android.abaclik3.R;
import ch.abacus.android.abaclik3.api.abaninja.models.companies.NinjaCompany;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.db.DBHelper;
import ch.abacus.android.abaclik3.deepbox.account.DeepBoxAccountsListActivity;
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager;
import ch.abacus.android.abaclik3.libs.ui.AbaNotification;
import ch.abacus.android.abainbox.services.sync.response.AuthenticationStatus;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.auth.AndroidOAuth;
import ch.abacus.android.auth.authenticator.AndroidAuthenticator;
import ch.abacus.android.auth.authenticator.AndroidAuthenticatorCallbacks;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.message.ErrorDescriptor;
import ch.abacus.android.lib.message.Status;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.android.lib.util.concurrent.ExecutionListener;
import ch.abacus.android.lib.viewmodel.forms.FormAdapter;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.message.LogMessage;
import ch.abacus.auth.ErrorInfo;
import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.oauth2.dto.CodeResponse;
import ch.abacus.auth.oauth2.dto.TokenRefreshResponse;
import ch.abacus.auth.oauth2.dto.TokenResponse;
import ch.abacus.auth.state.AuthState;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.gson.JsonObject;

import io.zerocopy.json.validator.SchemaViolation;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

/**
 * Form state lives in a FormData held by the base class's form adapter. Handlers read it through
 * getInput(null) or getFormAdapter().getData() and write it back with setCurrentData(data, false),
 * followed by updateUI so the Deepbox row matches the data.
 */
public class CreateAbaNinjaAccountActivity extends FormActivity<FormData> {

    private static final String TAG = CreateAbaNinjaAccountActivity.class.getName();
    /**
     * The extra keys are prefixed with the class name so they cannot clash with other extras in
     * the same intent. EXTRA_EDIT_MODE turns off creation mode, EXTRA_AUTO_CONNECT is read in
     * onPreBind and setStatusRes, and EXTRA_CREATE_COMPANY makes connect start the registration
     * flow instead of the authorization code flow.
     */
    public static final String EXTRA_ACCOUNT_ID = TAG + ":accountId";
    public static final String EXTRA_EDIT_MODE = TAG + ":editMode";
    public static final String EXTRA_AUTO_CONNECT = TAG + ":autoConnect";
    public static final String EXTRA_CREATE_COMPANY = TAG + ":createCompany";


    /**
     * Request code for the Deepbox account picker; onActivityResult only reacts to results
     * carrying this code.
     */
    private static final int INTENT_REQUEST_DEEPBOX_ACCOUNT = 100;
    /**
     * Only HMAC is listed; validate uses this list to decide whether a MissingCredentials status
     * is just informational or means no usable authentication method exists.
     */
    private static final List<AbaCliKAccount.AuthType> SUPPORTED_AUTH_TYPES = Collections.singletonList(AbaCliKAccount.AuthType.HMAC);
    public AbaCliKAccountManager accountManager;
    public CommunicationUtil communicationUtil ;
    private final DBHelper dbHelper;
    private AbaCliKAccount account;
    private Long accountId;
    private RefreshDataManager refreshDataManager;
    /**
     * Set by updateAccountInfo. It is true only when the lookup was started from the accept
     * action, and it tells the lookup listener to save on success or to show an error dialog on
     * failure.
     */
    private boolean saveAndFinishIfValid = false;
    private boolean autoConnect;
    @BindView(R.id.button_connect)
    Button connectButton;
    @BindView(R.id.deepbox_account_container)
    View deepboxAccountContainer;
    @BindView(R.id.deepbox_account_name)
    TextView deepboxAccountName;
    @BindView(R.id.deepbox_btn_Delete)
    IconButton deepboxAccountDelete;
    @BindView(R.id.hide_switch)
    SwitchMaterial hideSwitch;
    @BindView(R.id.layout_progress)
    LinearLayout progressContainer;
    @BindView(R.id.layout_inputs)
    LinearLayout layoutInputs;

    @BindView(R.id.status_layout)
    View statusLayout;
    @BindView(R.id.status_text)
    TextView statusText;
    /**
     * Created in onPreBind before the result intent is handled, and destroyed in onDestroy.
     */
    private AndroidAuthenticator authenticator;
    /**
     * Pending account info lookup. The accept action is ignored while it is still running, and
     * onStop cancels it.
     */
    private Future<LookupAccountInfoTaskAbaNinja.Result> lookupAccountInfo;
    private Status requestError;
    /**
     * Result of the last finished account info lookup. It stays null until a lookup completes, and
     * validate treats null as credentials that were never verified.
     */
    private LookupAccountInfoTaskAbaNinja.Result session = null;
    /**
     * When non-null, onInit copies these bundled form values into the form data once and then
     * clears the field.
     */
    private Bundle authStateFormData;
    /**
     * Current token pair used by the account info and company lookups. While it is null and the
     * intent is not in edit mode, accountCreationMode reports true.
     */
    private TokenResponse authResponse;
    /**
     * Set by the authenticator's onError so that onInit hides the progress view instead of
     * relaunching the authorization flow right after it failed.
     */
    private boolean authorizationFailed = false;

    /**
     * The dependencies are resolved from Koin when the activity object is constructed, so they are
     * already available in onPreBind, which runs before the views are bound.
     */
    public CreateAbaNinjaAccountActivity() {
        super(FormData.class);

        this.accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
        this.communicationUtil =  KoinJavaComponent.get(CommunicationUtil.class);;
        this.dbHelper = KoinJavaComponent.get(DBHelper.class);
    }

    /**
     * Intent to create new remote account.
     *
     */
    public static Intent getCreateIntent(Context context) {
        // This intent has no account id and no edit-mode flag, so the activity is in creation mode
        // and onInit starts authorization at once unless tokens are already known.
        Intent intent = new Intent(context, CreateAbaNinjaAccountActivity.class);
        intent.putExtra(AbaCliKActivity.EXTRA_TITLE, R.string.activity_account_details_new);
        return intent;
    }

    /**
     * Intent to edit existing remote account.
     *
     */
    public static Intent getEditIntent(Context context, Long accountId) {
        Intent intent = new Intent(context, CreateAbaNinjaAccountActivity.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        intent.putExtra(AbaCliKActivity.EXTRA_TITLE, R.string.activity_account_details_edit);
        // The edit-mode flag keeps accountCreationMode false, so opening an existing account never
        // starts the authorization flow by itself.
        intent.putExtra(EXTRA_EDIT_MODE, true);
        return intent;
    }

    /**
     * Intent to edit existing remote account.
     *
     */
    public static Intent getEditIntent(Context context, AbaCliKAccount account) {
        return getEditIntent(context, account.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @OnClick
    public void onClickDateTimePreferences(View v) {
        // Date and time preferences are edited on a stored account, so nothing happens while a new
        // account is being created.
        if (account == null) {
            return; // nothing to edit
        }
        Intent intent = DateTimePreferencesActivity.getEditIntent(this, account);
        intent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
        intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);
        startActivity(intent);
    }

    @OnClick
    public void onClickDeepboxAccount(View v) {
        DeepboxAccount deepboxAccount = getInput(null).deepboxAccount;
        // The picker receives the id of the Deepbox account currently selected in the form, or 0
        // when none is selected.
        startActivityForResult(DeepBoxAccountsListActivity.makeIntentPickDeepBoxAccount(
                this, deepboxAccount != null ? deepboxAccount.getId() : 0
        ), INTENT_REQUEST_DEEPBOX_ACCOUNT);
    }

    @OnClick
    public void onClickDeepboxAccountDelete(View v) {
        if (account == null) {
            return; // nothing to edit
        }
        // The current form input is read, changed and written back without notifying listeners,
        // and then the Deepbox row is refreshed. Clearing the selection is only possible for an
        // account that already exists.
        FormData input = getInput(null);
        input.deepboxAccount = null;
        getFormAdapter().setCurrentData(input, false);
        updateUI(input);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data, Bundle extra) {
        if (requestCode == INTENT_REQUEST_DEEPBOX_ACCOUNT && resultCode == RESULT_OK) {
            // The picker returns its choice in the "deepboxAccountId" extra. A missing extra falls
            // back to 0 before the database lookup.
            DeepboxAccount deepboxAccount = dbHelper.getDeepboxAccountToId(data.getLongExtra("deepboxAccountId", 0));
            FormData input = getInput(null);
            input.deepboxAccount = deepboxAccount;
            getFormAdapter().setCurrentData(input, false);
            updateUI(input);
        }
        super.onActivityResult(requestCode, resultCode, data, extra);
    }

    @Override
    protected void onPreBind(Bundle savedInstanceState) {
        super.onPreBind(savedInstanceState);
        // The flag read here can later be replaced by the value carried through the authorization
        // extras in onTokenReceived.
        autoConnect = getAutoConnectFromIntent();
        authenticator = communicationUtil.createAuthenticator(this);
        // When this instance was started by the authorization redirect, its intent carries the
        // result, and the callback restores accountId, autoConnect and the title and keeps the
        // token response.
        authenticator.handleResultIntent(getIntent(), new AuthenticatorCallback());

        // A saved instance state takes precedence. The intent extra is used only when no id was
        // saved, and an id already set by the authenticator callback is replaced only by a saved
        // state.
        if (savedInstanceState != null) {
            accountId = (Long) savedInstanceState.getSerializable(AccountDetailsActivity.STATE_ACCOUNT_ID);
        }
        if (accountId == null) {
            accountId = (Long) getIntent().getSerializableExtra(EXTRA_ACCOUNT_ID);
        }
        // With no id the activity works on a new account and account stays null; loadInitialData
        // and createAccount both depend on this field.
        account = (accountId != null) ? dbHelper.getAccountToId(accountId) : null;
    }

    @Override
    protected void onInit(FormData formData) {
        super.onInit(formData);
        FormAdapter<FormData> formAdapter = getFormAdapter();
        // Bundled form values, when present, are applied once and then discarded; a conversion
        // failure aborts initialization with an IllegalStateException.
        if (authStateFormData != null) {
            try {
                formAdapter.bundleToDto(authStateFormData, formData);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            authStateFormData = null;
        }
        // A read-only account locks the whole form. The API URL, e-mail and username fields below
        // are locked in every case because they are filled from the lookup result.
        formAdapter.setEditable(account == null || !account.getReadonly());
        updateAccountType(formData);
        if (account != null) {
            Long currentAccountId = accountManager.getCurrentAccount() != null ? accountManager.getCurrentAccount().getId() : null;
            hideSwitch.setChecked(!account.getHidden());
            // Example: with two visible accounts the switch is enabled; with a single visible
            // account that is this one, it is disabled, so the last visible account cannot be
            // hidden. An account that is already hidden can always be shown again.
            hideSwitch.setEnabled(account.getHidden() || accountManager.loadAllNonDeletedNonHidden().size() > 1);
            hideSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // The same guard is repeated in the listener: if this visible account is the only
                // one left, the change is ignored and nothing is stored.
                if (accountManager.loadAllNonDeletedNonHidden().size() < 2 && !account.getHidden()) {
                    return;
                }
                account.setHidden(!isChecked);
                accountManager.update(this.account);
                // currentAccountId was captured when onInit ran. If the current account is being
                // hidden, the first remaining visible account becomes current, so a hidden account
                // is never left as the current one.
                if (account.getId().equals(currentAccountId) && account.getHidden()) {
                    accountManager.setCurrentAccount(accountManager.loadAllNonDeletedNonHidden().get(0));
                }
            });
        } else {
            hideSwitch.setVisibility(View.GONE);
        }
        formAdapter.setEditable(false, R.id.info_api_url_text); // non-editable
        formAdapter.setEditable(false, R.id.email_text); // non-editable
        formAdapter.setEditable(false, R.id.username_text); // non-editable
        // The name stored in the account's user info takes precedence over the username loaded by
        // createFormData.
        if (this.account != null && accountManager.getUserInfo(this.account) != null && accountManager.getUserInfo(this.account).get("name") != null) {
            formData.username = accountManager.getUserInfo(this.account).get("name").asText();
        }

        // For an existing system account the token pair is rebuilt from the stored refresh and
        // access tokens. This gives lookups credentials to use, and it makes accountCreationMode
        // false so a stored account is not re-authorized.
        if (formData.systemAccount != null && (authResponse == null)) {
            authResponse = new TokenRefreshResponse();
            authResponse.refreshToken = accountManager.peekAuthToken(formData.systemAccount, AbacusAuthenticator.OAUTH_REFRESH_TOKEN_TYPE);
            authResponse.accessToken = accountManager.peekAuthToken(formData.systemAccount, AbacusAuthenticator.OAUTH_ACCESS_TOKEN_TYPE);
        }
        findViewById(R.id.account_settings).setVisibility(account != null ? View.VISIBLE : View.GONE);
        // This has to run after the token restore above, because accountCreationMode depends on
        // authResponse.
        checkIfAuthorizationFlowHasToBeStarted();
    }

    private void checkIfAuthorizationFlowHasToBeStarted() {
        // Authorization starts only in creation mode and only if no earlier attempt failed;
        // otherwise the progress view is hidden and the form is shown.
        if (accountCreationMode() && !authorizationFailed) {
            connect(null);
            return;
        }
        progressContainer.setVisibility(View.GONE);
    }

    private boolean accountCreationMode() {
        // Creation mode means an intent without the edit-mode flag and no token response yet. Once
        // onTokenReceived sets authResponse, the activity is no longer in creation mode.
        return getIntent() != null && !getIntent().getBooleanExtra(EXTRA_EDIT_MODE, false) && authResponse == null;
    }

    private void updateAccountType(FormData formData) {
        updateActions(formData);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ((account != null) && (account.getTypeEnum() == AbaCliKAccount.Type.ABACUS || account.getTypeEnum() == AbaCliKAccount.Type.ABANINJA)) {
            JsonObject appConfig = accountManager.getConfiguration(account).getActiveAppConfiguration();
            if ((appConfig != null) && (appConfig != JSONObject.NULL)) {
                AppConfigItem appConfigItem = new AppConfigItem();
                appConfigItem.description = appConfig.get("description").getAsString();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The authenticator is created in onPreBind, so it is released here after the base class
        // has finished its teardown.
        authenticator.destroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (lookupAccountInfo != null) {
            // The running lookup is cancelled with interruption allowed.
            lookupAccountInfo.cancel(true);
        }
        if (account != null) {
            // The loaded account is written back to the database on every stop, including changes
            // made by the hide switch.
            dbHelper.insertOrUpdateAccount(account);
        }
    }

    @Override
    protected void onRefresh() {
        if (account != null) {
            // The account entity is reloaded from the database before the lookup runs.
            dbHelper.refresh(account);
        }
        updateAccountInfo(false);
    }

    private void fetchCompanyData(FormData _formData) {
        // The company lookup uses the current token pair and runs in the CREATED lifecycle scope
        // with no delay.
        scheduleAsyncTask(TaskManager.LifecycleScope.CREATED,
                new LookupNinjaCompanies(this, authResponse),
                new NinjaCompanyExecutionListener(_formData),
                null, 0, TimeUnit.MILLISECONDS);
    }

    private void showPickCompanyDialog(ArrayList<NinjaCompany> ninjaCompanies, FormData _formData) {
        // The names array is filled in list order, so the index passed to the click handler maps
        // straight back to the company in the list.
        final String[] companyNames = new String[ninjaCompanies.size()];
        for (int i = 0; i < ninjaCompanies.size(); i++) {
            companyNames[i] = ninjaCompanies.get(i).getName();
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(getString(R.string.account_setup_ninja_pick_company));
        // The dialog cannot be cancelled, so the only way out is to choose a company, which then
        // saves.
        builder.setCancelable(false);
        builder.setItems(companyNames, (dialog, which) -> {
            // The account name combines the company name and the username. For example, company
            // "North" and username "admin" give "North - admin".
            _formData.accountName = ninjaCompanies.get(which).getName() + " - " + _formData.username;
            _formData.companyUUid = ninjaCompanies.get(which).getUuid();
            getFormAdapter().setCurrentData(_formData, false);
            updateUI(_formData);
            setEditable(true);
            // Automatically save the account
            saveAndFinish();
        });

        // The dialog is shown through runOnUiThread, so it is displayed on the UI thread whichever
        // thread delivers the company result.
        runOnUiThread(() -> builder.show());
    }

    @Override
    protected void onSave(FormData formData) {
        // The account is rebuilt from the form, merged with the identity fields of the loaded
        // account, so the manager can decide whether to create or update it.
        AbaCliKAccount account = createAccount(formData);
        // The HMAC auth type is always passed, together with the current token pair from
        // authorization or the last lookup.
        BasicAccountManager.Result result = accountManager.updateOrCreateAccount(this, account, AbaCliKAccount.AuthType.HMAC, false, "", authResponse);
        this.account = account;

        switch (result) {
            case CREATED:
                // A newly created account locks the form and becomes the current account. A failed
                // save only shows a notification, and other results need no further step.
                setEditable(false);
                accountManager.setCurrentAccount(account);
                break;
            case FAILED:
                AbaNotification.showNotification(this, R.string.error_title_cannot_save);
                break;
            default:
                break;
        }
    }

    @Override
    protected FormData loadDefaultData() {
        FormData formData = new FormData();
        // New forms start as an ABANINJA account with HMAC authentication; the remote flag of this
        // type decides whether the refresh action and the remote checks in validate apply.
        formData.accountType = AbaCliKAccount.Type.ABANINJA;
        formData.authType = AbaCliKAccount.AuthType.HMAC;
        return formData;
    }

    @Override
    protected FormData loadInitialData() {
        return createFormData(account);
    }

    @Override
    protected void onFormDataSet(FormData formData) {
        updateUI(formData);
    }

    @Override
    protected FormData getInput(List<SchemaViolation> violations) {
        FormData inputData = super.getInput(violations);
        // Validation runs only when the caller passes a list to collect violations; getInput(null)
        // just reads the form.
        if (violations != null) {
            AbaCliKAccount account = createAccount(inputData);
            validate(account, violations);
        }
        return inputData;
    }

    private void validate(AbaCliKAccount account, List<SchemaViolation> violations) {
        // The checks run against the adapter's current data; when any violation is found, the
        // interactive views and actions are restored and the violations are shown.
        validate(account, getFormAdapter().getData(), violations);
        // check for errors
        if (!violations.isEmpty()) {
            toggleInteractive(true);
            showValidationMessage(this, account.getId(), violations);
        }
    }

    private void validate(AbaCliKAccount account, FormData formData, List<SchemaViolation> violations) {
        // A remote account type must have a finished lookup. A successful lookup is still rejected
        // if it returned a blank user id.
        if (formData.accountType.remote) {
            if (session != null) {

                if (session.authenticationStatus == AuthenticationStatus.Success) {
                    if (!StringUtils.isNullOrBlank(session.accountInfo.userId)) {
                        setStatusRes(R.string.status_connected, R.color.background_statusSuccess);
                    } else {
                        setStatusRes(R.string.error_response_invalid, R.color.background_statusError);
                        violations.add(new SchemaViolation().nonLocalizedMessage(getString(R.string.error_response_invalid)));
                    }

                    // Duplicate user check: another stored account with the same verification code
                    // and remote user id is a violation. A new account has a null id, so any
                    // stored match counts; an existing account skips its own row.
                    if ((account.getVerificationCode() != null) && (account.getRemoteUserId() != null)) {
                        List<AbaCliKAccount> sameDeepBoxUserAccounts = accountManager.loadByAmIdAndRemoteUserId(account.getVerificationCode(), account.getRemoteUserId());
                        Long accountId = account.getId();
                        for (AbaCliKAccount sameDeepBoxUserAccount : sameDeepBoxUserAccounts) {
                            Long sameDpUserAccountId = sameDeepBoxUserAccount.getId();
                            if ((sameDpUserAccountId != null) && ((accountId == null) || !accountId.equals(sameDpUserAccountId))) {
                                violations.add(new SchemaViolation().nonLocalizedMessage(getString(R.string.validation_error_existing_account_user)));
                                break;
                            }
                        }
                    }

                    // Duplicate company check among ABANINJA accounts. Example: editing account 5
                    // with company UUID U passes when only account 5 holds U, and fails when
                    // account 7 also holds U. Accounts without a UUID are skipped.
                    List<AbaCliKAccount> accounts = dbHelper.getAccountsForType(AbaCliKAccount.Type.ABANINJA);
                    for (AbaCliKAccount loopAccount : accounts) {
                        if (loopAccount.getCompanyUUID() == null || !loopAccount.getCompanyUUID().equals(account.getCompanyUUID())) continue;
                        if (!loopAccount.getId().equals(account.getId())) {
                            violations.add(new SchemaViolation().nonLocalizedMessage(getString(R.string.validation_error_existing_account_company)));
                            break;
                        }
                    }
                } else {
                    String statusMessage = session.authenticationStatus.getTranslatedMessage(this);
                    String errorMessage = statusMessage;
                    // In this branch the status is not Success, so the colour starts as the error
                    // colour, and only the switch below can change it.
                    @ColorRes int statusColor = session.authenticationStatus == AuthenticationStatus.Success
                            ? R.color.background_statusSuccess
                            : R.color.background_statusError;

                    switch (session.authenticationStatus) {
                        case MissingCredentials:
                            // With MissingCredentials and a supported auth type, the status
                            // message is nulled, which hides the status bar, and the info colour
                            // is used. The violation still carries the translated message, so
                            // saving is blocked.
                            if (SUPPORTED_AUTH_TYPES.contains(formData.authType)) {
                                statusMessage = null;
                                statusColor = R.color.background_statusInfo;
                            }
                            else {
                                statusMessage = getString(R.string.auth_status_no_suitable_authentication_method_found);
                                errorMessage = statusMessage;
                                statusColor = R.color.background_statusError;
                            }
                            break;
                    }

                    setStatus(statusMessage, ContextCompat.getColor(this, statusColor));

                    violations.add(new SchemaViolation().nonLocalizedMessage(errorMessage));
                }
            } else {
                // No lookup has finished yet, so the credentials count as unverified.
                violations.add(new SchemaViolation().nonLocalizedMessage(getString(R.string.error_credentials_not_verified)));
            }
        }


        if (!StringUtils.isNullOrBlank(account.getName())) {
            // filtered stays true only while every account carrying this name is this account.
            // Example: a new account with null id and one stored account of the same name gives
            // false and a violation; an empty list leaves it true.
            boolean filtered = true;
            List<AbaCliKAccount> accounts = accountManager.loadByUserDefinedName(account.getName());
            for (AbaCliKAccount loopAccount : accounts) {
                // the name counts as taken once it belongs to an account other than this one
                filtered = ((account.getId() != null) && account.getId().equals(loopAccount.getId()));
                if (!filtered) {
                    break;
                }
            }
            if (!filtered) {
                violations.add(new SchemaViolation().nonLocalizedMessage(getResources().getString(R.string.validation_error_existing_account_name)));
            }
        } else {
            violations.add(new SchemaViolation().nonLocalizedMessage(getResources().getString(R.string.validation_error_missing_account_name)));
        }

        // An e-mail is required. It is normally filled from the lookup's user info, since the
        // field cannot be edited.
        if (StringUtils.isNullOrBlank(account.getEMail())) {
            violations.add(new SchemaViolation().nonLocalizedMessage(getResources().getString(R.string.validation_error_missing_account_email)));
        }
    }

    private void updateAccountInfo(boolean saveAndFinishIfValid) {
        // The flag is stored before the early return; in creation mode there are no tokens to look
        // up with, so nothing is scheduled.
        this.saveAndFinishIfValid = saveAndFinishIfValid;
        if (accountCreationMode()) {
            return;
        }
        FormData formData = getFormAdapter().getData();
        LookupAccountInfoTaskAbaNinja lookupAccountInfoTaskAbaNinja = new LookupAccountInfoTaskAbaNinja(
                this, formData, authResponse,
                detail -> postToUiThread(() -> setStatusRes(R.string.status_connecting, R.color.background_statusInfo)),
                account != null ? accountManager.getConfiguration(account) : null
        );
        this.lookupAccountInfo = scheduleAsyncTask(TaskManager.LifecycleScope.CREATED,
                lookupAccountInfoTaskAbaNinja, new AccountInfoExecutionListener(formData),
                null, 0, TimeUnit.MILLISECONDS);
    }

    private FormData createFormData(AbaCliKAccount account) {
        FormData dto = new FormData();
        dto.account = account;
        if (account != null) {
            dto.accountType = account.getTypeEnum();
            dto.accountName = account.getName();
            dto.infoAPIUrl = account.getUrl();
            dto.username = account.getUsername();
            dto.companyUUid = account.getCompanyUUID();
            try {
                // If the system account cannot be found, the stack trace is printed and
                // systemAccount and authType stay null, so onInit does not rebuild tokens.
                dto.systemAccount = accountManager.getSystemAccount(account);
                dto.authType = accountManager.getAuthType(dto.systemAccount);
            } catch (AccountNotFoundException e) {
                e.printStackTrace();
            }
            dto.deepboxAccount = account.getDeepboxAccount();
        } else {
            dto.accountType = AbaCliKAccount.Type.ABANINJA;
        }
        return dto;
    }

    private long getAccountIdFromIntent() {
        return getIntent().getLongExtra(EXTRA_ACCOUNT_ID, 0);
    }

    private boolean getAutoConnectFromIntent() {
        return getIntent().getBooleanExtra(EXTRA_AUTO_CONNECT, false);
    }

    private boolean getCreateCompanyFromIntent() {
        return getIntent().getBooleanExtra(EXTRA_CREATE_COMPANY, false);
    }

    private void updateDeepboxAccountLayout(FormData formData) {
        // The Deepbox row is shown only for stored accounts whose type is not STANDALONE, so it
        // stays hidden while a new account is created.
        deepboxAccountContainer.setVisibility(formData.account != null && formData.account.getTypeEnum() != AbaCliKAccount.Type.STANDALONE ? View.VISIBLE : View.GONE);
        if (formData.deepboxAccount != null) {
            deepboxAccountName.setText(formData.deepboxAccount.getUsername());
            deepboxAccountDelete.setVisibility(View.VISIBLE);
        } else {
            deepboxAccountName.setText(R.string.deepbox_no_account);
            deepboxAccountDelete.setVisibility(View.GONE);
        }
    }

    private void updateUI(FormData formData) {
        updateDeepboxAccountLayout(formData);
    }

    private void toggleInteractive(boolean enable) {
        // Enabling rebuilds the actions from the current data; disabling empties the action map,
        // so neither refresh nor accept can be used while connecting.
        if (enable) {
            updateActions(getFormAdapter().getData());
        } else {
            getOptionsActionMap().clear();
            notifyOptionsActionMapChanged();
        }

        // Hide/Show views marked by the interactive tags
        final String interactiveTag = getString(R.string.tag_interactive);
        final String nonInteractiveTag = getString(R.string.tag_non_interactive);
        // The whole content tree is walked. A view tagged interactive is shown only when enabled,
        // a view tagged non-interactive only when disabled, and the children of tagged views are
        // not visited.
        ViewUtils.traverse(findViewById(android.R.id.content), view -> {
            if (interactiveTag.equals(view.getTag())) {
                view.setVisibility(enable ? View.VISIBLE : View.GONE);
                return ViewUtils.ViewVisitor.Action.DONT_DESCEND;
            }
            if (nonInteractiveTag.equals(view.getTag())) {
                view.setVisibility(enable ? View.GONE : View.VISIBLE);
                return ViewUtils.ViewVisitor.Action.DONT_DESCEND;
            }
            return ViewUtils.ViewVisitor.Action.DESCEND;
        });
    }

    private void updateActions(FormData formData) {
        getOptionsActionMap().clear();
        // The refresh action is offered only for remote account types.
        if (formData.accountType != null && formData.accountType.remote) {
            getOptionsActionMap().appendAction(R.drawable.ic_action_refresh, R.string.action_refresh,
                    () -> {
                        resetInputFocus();
                        refresh();
                    }
            );
        }
        if (getFormAdapter().isEditable()) {
            getOptionsActionMap().appendAction(R.drawable.ic_action_accept, R.string.action_accept,
                    () -> {
                        // The accept action does nothing while a lookup exists that is neither
                        // cancelled nor done. An ABANINJA account is first looked up and then
                        // saved by the listener; other types are saved directly.
                        if (!(lookupAccountInfo != null && !lookupAccountInfo.isCancelled() && !lookupAccountInfo.isDone())) {
                            if (getFormAdapter().getData().accountType == AbaCliKAccount.Type.ABANINJA) {
                                updateAccountInfo(true);
                            } else {
                                saveAndFinish();
                            }
                        }
                    }
            );
        }
        notifyOptionsActionMapChanged();
    }

    private AbaCliKAccount createAccount(FormData formData) {
        AbaCliKAccount account = new AbaCliKAccount();
        // Identity fields are copied from the loaded account so that the save updates the same
        // row. The copied name is then replaced by the form's name.
        if (this.account != null) {
            account.setId(this.account.getId());
            account.setGlobalId(this.account.getGlobalId());
            account.setAndroidAccountId(this.account.getAndroidAccountId());
            account.setType(this.account.getType());
            account.setBusiness(this.account.getBusiness());
            account.setName(this.account.getName());
            account.setDescription(this.account.getDescription());
            account.setReadonly(this.account.getReadonly());
            account.setProperties(this.account.getProperties());
        } else {
            // A new account is marked as business.
            account.setBusiness(true);
        }
        account.setTypeEnum(formData.accountType);
        communicationUtil.setAccountMetaData(account, null);
        // Blank form values are stored as null, so validate's blank checks and the stored account
        // agree.
        account.setCompanyUUID(!StringUtils.isNullOrBlank(formData.companyUUid) ? formData.companyUUid : null);
        account.setEMail(!StringUtils.isNullOrBlank(formData.email) ? formData.email : null);
        account.setName(!StringUtils.isNullOrBlank(formData.accountName) ? formData.accountName : null);
        account.setUrl(!StringUtils.isNullOrBlank(formData.infoAPIUrl) ? formData.infoAPIUrl : null);
        account.setUsername(!StringUtils.isNullOrBlank(formData.username) ? formData.username : null);
        account.setDeepboxAccount(formData.deepboxAccount);
        // A checked switch means the account is visible.
        account.setHidden(!hideSwitch.isChecked());
        return account;
    }

    private void setStatus(CharSequence text, int color) {
        setStatusString(text, color);
        // Non-empty status text always restores the interactive views and actions; an empty text
        // leaves them as they are.
        if (!TextUtils.isEmpty(text)) {
            toggleInteractive(true);
        }
    }

    private void setStatusRes(@StringRes int textRes, @ColorRes int colorRes) {
        setStatusString(textRes != 0 ? getText(textRes) : null, ContextCompat.getColor(this, colorRes));
        // Only in auto-connect mode do the connecting and connected statuses hide the interactive
        // views. Any other status brings them back.
        if (getAutoConnectFromIntent()) {
            switch(textRes) {
                case R.string.status_connected:
                case R.string.status_connecting:
                    toggleInteractive(false);
                    break;
                default:
                    toggleInteractive(true);
                    break;
            }
        }
    }

    private void setStatusString(CharSequence text, int color) {
        // Null or empty text hides the whole status bar.
        statusLayout.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        // mutate() gives this view its own drawable state, so the colour change does not reach
        // other views sharing the same background. The background must be a GradientDrawable for
        // the cast.
        GradientDrawable drawable = (GradientDrawable) statusText.getBackground().mutate();
        drawable.setColor(color);
        statusText.setBackground(drawable);
        statusText.setText(text);
        statusText.setTextColor(Color.WHITE);
    }

    @OnClick
    public void connect(View view) {

        toggleInteractive(false);
        newJob(callbacks -> {
            try {
                // These extras go out with the authorization request and are read back by
                // AuthenticatorCallback: accountId, autoConnect and title in onTokenReceived, and
                // accountId in onError.
                Bundle extra = new Bundle();
                extra.putBundle("formData", getFormAdapter().toBundle(getFormAdapter().getData()));
                extra.putSerializable("accountId", accountId);
                extra.putBoolean("autoConnect", autoConnect);
                extra.putString("title", getTitle().toString());

                // The create-company flag starts the registration flow; otherwise the
                // authorization code flow is started. Both return to this component.
                if (getIntent() != null && getIntent().getBooleanExtra(EXTRA_CREATE_COMPANY, false)) {
                    authenticator.startRegistrationFlow(
                            URI.create(accountManager.getAbaSkyAuthUrls()), URI.create(accountManager.getAbaSkyAuthRedirect()),
                            "YOUR_CLIENT_ID", AbaOAuth.getScopesAbaNinja(),
                            null, getComponentName(), 0, extra, false
                    );
                }
                else {
                    authenticator.startAuthorizationCodeFlow(
                            URI.create(accountManager.getAbaSkyAuthUrls()), URI.create(accountManager.getAbaSkyAuthRedirect()),
                            "YOUR_CLIENT_ID", AbaOAuth.getScopesAbaNinja(),
                            null, getComponentName(), 0, extra, false
                    );
                }
                // The activity finishes right after starting the flow; the result comes back as a
                // new intent that onPreBind passes to the authenticator.
                finish();

            } catch (OAuthException e) {
                // An OAuthException raised while starting the flow is shown as a message, and the
                // activity then stays open.
                newMessage().forThrowable(e).show();
            }
            return null;
        }).inScope(TaskManager.LifecycleScope.CREATED)
                .notify(new AbstractExecutionListener<Object>(){
                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        // The connect button stays disabled while the job runs, which keeps a
                        // second flow from starting at the same time.
                        connectButton.setEnabled(false);
                        setStatusRes(R.string.status_connecting, R.color.background_statusInfo);
                    }

                    @Override
                    public void onPostExecute() {
                        super.onPostExecute();
                        connectButton.setEnabled(true);

                    }
                })
                .schedule();
    }

    private void revalidate() {
        final List<SchemaViolation> violations = new ArrayList<>();
        FormData input = getInput(null);
        AbaCliKAccount account = createAccount(input);
        validate(account, input, violations);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_abaninja_account;
    }

    private class AuthenticatorCallback extends AndroidAuthenticatorCallbacks {
        @Override
        public void onTokenReceived(AuthState authState, TokenResponse response, Bundle extra) {
            try {
                accountId = (Long) extra.getSerializable("accountId");
                autoConnect = extra.getBoolean("autoConnect");
                setTitle(extra.getString("title"));
                // Once authResponse is set, accountCreationMode returns false, so onInit no longer
                // starts a new flow.
                authResponse = response; // Used for the account info and company lookups
            } catch (Exception e) {
                newMessage().forThrowable(e).show();
            }
        }

        @Override
        public void onTokenRefreshed(AuthState authState, TokenRefreshResponse response, Bundle extra) {
        }

        @Override
        public void onCodeReceived(AuthState authState, CodeResponse response, Bundle extra) {
        }

        @Override
        public void onError(AuthState authState, ErrorInfo errorInfo, Bundle extra) {
            // The failure flag keeps onInit from restarting authorization. The error is shown
            // after the account id is restored from the extras.
            authorizationFailed = true;
            try {
                accountId = (Long) extra.getSerializable("accountId");
                newMessage(AndroidOAuth.createErrorMessage(CreateAbaNinjaAccountActivity.this, errorInfo)).show();
            } catch (Exception e) {
                newMessage().forThrowable(e).show();
            }
        }
    }

    private class AccountInfoExecutionListener implements ExecutionListener<LookupAccountInfoTaskAbaNinja.Result> {

        private final FormData formData;

        public AccountInfoExecutionListener(FormData formData) {
            this.formData = formData;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute() {
        }

        @Override
        public void onProgressChanged(int progress, int max) {
        }

        @Override
        public void onMetaInfoChanged(String text, String meta) {
        }

        @Override
        public void onExecutionCancelled() {

        }

        @Override
        public void onExecutionFailed(Throwable throwable) {
            // The error is turned into a descriptor, printed into the status bar in the error
            // colour, and kept in requestError.
            requestError = notificationManager.getErrorDescriptor(throwable);
            StringBuilder status = new StringBuilder();
            ErrorDescriptor.print(getBaseContext(), status, requestError, 0);
            setStatus(status, ContextCompat.getColor(getBaseContext(), R.color.background_statusError));
            // Every failure is logged except an OAuthException whose error info is fatal.
            if (!(throwable instanceof OAuthException) || !((OAuthException) throwable).getErrorInfo().isFatal()) {
                notificationManager.log(LogMessage.Level.ERROR, TAG, status, throwable);
            }
            // Only a lookup started from the accept action shows an error dialog. A message id of
            // 0 leaves the dialog without a message.
            if (saveAndFinishIfValid) {
                newMessage().withLevel(LogMessage.Level.ERROR).withTitle(R.string.error_credentials_not_verified)
                        .withMessage(requestError.getMessage() != 0 ? getString(requestError.getMessage()) : null).show();
            }
        }


        @Override
        public void onExecutionFinished(LookupAccountInfoTaskAbaNinja.Result result) {
            session = result;
            // The lookup may renew the tokens, so later lookups and the save use the returned
            // pair.
            authResponse = result.tokens; // Update refresh token and access token
            requestError = result.authenticationStatus;

            FormData _formData = getFormAdapter().getData();
            // E-mail and username come from the returned user info, and the API URL always comes
            // from the result. The account name is filled from the description only when the user
            // left it empty.
            if (result.accountInfo.userInfo != null) {
                _formData.email = result.accountInfo.userInfo.get("email").asText();
            }

            _formData.infoAPIUrl = result.accountInfo.url;
            if (TextUtils.isEmpty(_formData.accountName)) {
                _formData.accountName = result.accountInfo.description;
            }
            if (result.accountInfo.userInfo != null && result.accountInfo.userInfo.get("name") != null) {
                _formData.username = result.accountInfo.userInfo.get("name").asText();
            }
            getFormAdapter().setCurrentData(_formData, false);
            updateUI(_formData);

            // Configuration and user info are stored only for an account that already exists in
            // the database.
            if (account != null && account.getId() != null && result.accountInfo != null && result.accountInfo.userInfo != null) {
                updateAccountResults(result);
            }
            // Revalidation runs after the form data has been updated; its violations are collected
            // in a local list, so only its status updates take effect.
            revalidate();

            // An error carried in the result replaces whatever status revalidate set.
            if (result.throwable != null) {
                requestError = notificationManager.getErrorDescriptor(result.throwable);
                StringBuilder status = new StringBuilder();
                ErrorDescriptor.print(getBaseContext(), status, requestError, 0);
                setStatus(status, ContextCompat.getColor(getBaseContext(), R.color.background_statusError));
            }
            // In auto-connect mode only a successful lookup goes on to the company lookup, and any
            // other status ends here. Without auto-connect, the accept path saves and finishes.
            if (autoConnect) {
                switch (result.authenticationStatus) {
                    case Success:
                        fetchCompanyData(_formData);
                        break;
                    default:
                        break;
                }
            } else if (saveAndFinishIfValid) {
                saveAndFinish();
            }
        }

        private void updateAccountResults(LookupAccountInfoTaskAbaNinja.Result result) {
            // The refresh, both setters and the update run in one transaction. The
            // non-short-circuit | makes sure the user info is stored even when the configuration
            // already changed.
            daoSession.callInTxNoException(() -> {
                dbHelper.refresh(account);
                boolean updated = accountManager.setConfiguration(account, result.accountConfigurations);
                updated = accountManager.setUserInfo(account, result.accountInfo.userInfo) | updated;
                if (updated) {
                    accountManager.update(account);
                }
                return updated;
            });
        }
    }


    private class NinjaCompanyExecutionListener implements ExecutionListener<LookupNinjaCompanies.Result> {
        FormData formData;

        public NinjaCompanyExecutionListener(FormData formData) {
            this.formData = formData;
        }

        @Override
        public void onExecutionFinished(LookupNinjaCompanies.Result result) {
            // A failed lookup is reported like a failed task, so no account is saved without its company.
            if (result.getThrowable() != null) {
                onExecutionFailed(result.getThrowable());
                return;
            }
            // Picker cases: more than one company opens the picker dialog. A null or empty list
            // or exactly one company skips it; with one company its UUID is taken over before the
            // automatic save.
            if (result.ninjaCompanies != null && result.ninjaCompanies.size() > 1) {
                showPickCompanyDialog(result.ninjaCompanies, formData);
            }
            else {
                if (result.ninjaCompanies != null && result.ninjaCompanies.size() == 1) {
                    formData.companyUUid = result.ninjaCompanies.get(0).getUuid();
                    getFormAdapter().setCurrentData(formData, false);
                    updateUI(formData);
                }
                // Automatically save the account
                setEditable(true);
                saveAndFinish();
            }
        }

        @Override
        public void onExecutionFailed(Throwable throwable) {
            // A failed company lookup only sets the error status; no account is saved.
            requestError = notificationManager.getErrorDescriptor(throwable);
            StringBuilder status = new StringBuilder();
            ErrorDescriptor.print(getBaseContext(), status, requestError, 0);
            setStatus(status, ContextCompat.getColor(getBaseContext(), R.color.background_statusError));
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public void onExecutionCancelled() {

        }

        @Override
        public void onMetaInfoChanged(String text, String meta) {

        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onProgressChanged(int progress, int max) {

        }

        @Override
        public void onPostExecute() {

        }
    }
    private final AbstractExecutionListener<Boolean> refreshListener = new AbstractExecutionListener<Boolean>() {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AbaLog.Companion.i(TAG, "onPreExecute");
        }

        @Override
        public void onProgressChanged(int progress, int max) {
            super.onProgressChanged(progress, max);
        }

        @Override
        public void onExecutionFailed(Throwable throwable) {
            super.onExecutionFailed(throwable);
            AbaLog.Companion.i(TAG, "onExecutionFailed");
            AbaNotification.showNotificationError(CreateAbaNinjaAccountActivity.this, R.string.error_sync_failed);
        }

        @Override
        public void onPostExecute() {
            super.onPostExecute();
            AbaLog.Companion.i(TAG, "onPostExecute");
        }
    };
}
