/*
 * Creates or edits an AbaCliKAccount through a form whose data comes from the stored account or
 * from intent extras. Entering a full verification code (amid) starts an asynchronous
 * LookupAccountInfoTask; its result fills in the auth type, API URL, name and user info, lists the
 * server's APIs and features, and drives validation and the coloured status banner. The HMAC
 * button starts an authorization-code flow and finishes this activity; handleResultIntent in
 * onPreBind picks up the result and restores the form bundle, account id, auto-connect flag and
 * title from the callback data. Saving builds a fresh entity from the form merged with the stored
 * one and hands it to the account manager. session, authResponse, lookupAccountInfo and
 * saveAndFinishIfValid are shared verification state, and resetVerificationStatus clears the first
 * and last together with the pending lookup.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.appconfig.AppConfigItem;
import ch.abacus.android.abaclik2.activity.appconfig.AppConfigItemAdapter;
import ch.abacus.android.abaclik2.activity.appconfig.AppConfigListActivity;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.base.FormActivity;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.api.clik.ApiHelper;
import ch.abacus.android.abaclik2.auth.AbaOAuth;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DeepboxAccount;
import ch.abacus.android.abaclik2.dialog.CheckAmidTask;
import ch.abacus.android.abaclik2.dialog.CheckAmidTaskListener;
import ch.abacus.android.abaclik2.dialog.EnterAmidDialogFragment;
import ch.abacus.android.abaclik2.dialog.EnterAmidDialogListener;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.manager.base.BasicAccountManager;
import ch.abacus.android.abaclik2.sync.AbacusAuthenticator;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.base.GodModeDetector;
import ch.abacus.android.abaclik3.db.DBHelper;
import ch.abacus.android.abaclik3.deepbox.account.DeepBoxAccountsListActivity;
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager;
import ch.abacus.android.abaclik3.libs.ui.AbaNotification;
import ch.abacus.android.abaclik3.modules.accounts.abacus.AbaSettingsDialog;
import ch.abacus.android.abainbox.services.sync.response.AuthenticationStatus;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.ServerFeature;
import ch.abacus.android.auth.AndroidOAuth;
import ch.abacus.android.auth.authenticator.AndroidAuthenticator;
import ch.abacus.android.auth.authenticator.AndroidAuthenticatorCallbacks;
import ch.abacus.android.lib.lock.AppLockState;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.message.ErrorDescriptor;
import ch.abacus.android.lib.message.Status;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.android.lib.util.concurrent.ExecutionListener;
import ch.abacus.android.lib.util.concurrent.Task;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.lib.viewmodel.forms.FormAdapter;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.ItemView;
import ch.abacus.android.message.LogMessage;
import ch.abacus.api.gen.discovery.v1.client.retrofit2.model.APIEntry;
import ch.abacus.auth.ErrorInfo;
import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.oauth2.dto.CodeResponse;
import ch.abacus.auth.oauth2.dto.TokenRefreshResponse;
import ch.abacus.auth.oauth2.dto.TokenResponse;
import ch.abacus.auth.state.AuthState;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.gson.JsonObject;

import io.zerocopy.json.validator.SchemaViolation;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

public class AccountDetailsActivity extends FormActivity<FormData> implements EnterAmidDialogListener
{
	/**
	 * Besides tagging log lines, this fully qualified class name prefixes every extra and state
	 * key, so EXTRA_ACCOUNT_ID and STATE_ACCOUNT_ID are the same string; one lives in the Intent
	 * and the other in the saved-state Bundle.
	 */
	private final static String TAG = AccountDetailsActivity.class.getName();

	public final static String EXTRA_ACCOUNT_ID = TAG + ":accountId";
	public final static String EXTRA_ACCOUNT_TYPE = TAG + ":accountType";
	public final static String EXTRA_AMID = TAG + ":amid";
	/**
	 * When true, setStatusRes hides the interactive views while connecting, a Success lookup saves
	 * and finishes, and MissingCredentials with HMAC starts the authorization flow by itself. It
	 * is read in onPreBind and can be overwritten from the OAuth callback data.
	 */
	public final static String EXTRA_AUTO_CONNECT = TAG + ":autoConnect";

	/**
	 * Request code for the DeepboxAccount picker; onActivityResult only reacts to this code when
	 * the result is RESULT_OK.
	 */
	private static final int INTENT_REQUEST_DEEPBOX_ACCOUNT = 100;

	public static final String STATE_ACCOUNT_ID = TAG + ":accountId";

	/**
	 * Every auth-type choice goes through this list: the button handler, the lookup result handler
	 * and updateAuthTypeLayout. With HMAC as its only entry, any other type is either replaced by
	 * HMAC or ends up as NONE.
	 */
	private static final List<AbaCliKAccount.AuthType> SUPPORTED_AUTH_TYPES = Collections.singletonList(AbaCliKAccount.AuthType.HMAC);

	/**
	 * These collaborators are fetched from Koin when the instance is constructed, so they are
	 * ready before onCreate runs.
	 */
	AppLockState appLockState = KoinJavaComponent.get(AppLockState.class);
	ApiHelper apiHelper = KoinJavaComponent.get(ApiHelper.class);
	DBHelper dbHelper = KoinJavaComponent.get(DBHelper.class);
	EventBus eventBus = KoinJavaComponent.get(EventBus.class);

	public AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
	public CommunicationUtil communicationUtil = KoinJavaComponent.get(CommunicationUtil.class);
	private APIListAdapter apiListAdapter;
	GodModeDetector godModeDetector = KoinJavaComponent.get(GodModeDetector.class);

	private AccountPropertyListAdapter accountPropertyListAdapter;

	@BindView(R.id.api_list)
	RecyclerView apiList;

	@BindView(R.id.api_list_layout)
	View apiListLayout;

	@BindView(R.id.hide_switch)
	SwitchMaterial hideSwitch;

	@BindView(R.id.oauth_start_button)
	Button buttonAuthenticate;

	@BindView(R.id.deepbox_account_container)
	View deepboxAccountContainer;

	@BindView(R.id.deepbox_btn_Delete)
	IconButton deepboxAccountDelete;

	@BindView(R.id.deepbox_account_name)
	TextView deepboxAccountName;

	/**
	 * Future of the running lookup. The accept action does nothing while it is pending;
	 * resetVerificationStatus and onStop cancel it.
	 */
	private Future<LookupAccountInfoTask.Result> lookupAccountInfo;

	/**
	 * Result of the last finished lookup. Null means unverified: validate then reports a violation
	 * for remote account types, the accept action turns into a lookup followed by a save, and the
	 * authenticate button ignores clicks.
	 */
	private LookupAccountInfoTask.Result session = null;

	private boolean autoConnect;

	@BindView(R.id.info_api_url_row)
	View infoApiUrlRow;

	@BindView(R.id.info_user_row)
	View infoUserRow;

	/**
	 * Tokens handed to each lookup and to the account manager on save. They come from the OAuth
	 * callback, from the stored system-account tokens in onInit, or from the lookup result;
	 * clearCredentials drops them.
	 */
	private TokenResponse authResponse;

	/**
	 * Form bundle carried through the authorization flow. onInit copies it over the initial data
	 * once and then sets it back to null.
	 */
	private Bundle authStateFormData;

	/**
	 * Resolved in this order: saved state, then the EXTRA_ACCOUNT_ID extra, then the OAuth
	 * callback data. The account is loaded from it at the end of onPreBind.
	 */
	private Long accountId;

	/**
	 * Persisted entity being edited, or null when a new account is being created. Several sections
	 * of the screen, and the save and validation paths, branch on this being non-null.
	 */
	private AbaCliKAccount account;

	@BindView(R.id.user_password_layout)
	View userPasswordLayout;

	@BindView(R.id.server_property_layout)
	View serverPropertyLayout;

	@BindView(R.id.server_property_list)
	RecyclerView serverPropertyList;

	@BindView(R.id.status_layout)
	View statusLayout;

	@BindView(R.id.status_text)
	TextView statusText;

	/**
	 * Error descriptor or authentication status from the last lookup; the failure paths overwrite
	 * it with a descriptor that is printed into the status banner.
	 */
	private Status requestError;

	/**
	 * Set only through updateAccountInfo(true), which the accept action uses for an unverified
	 * ABACUS account. A finished lookup then saves instead of revalidating, and a failed one also
	 * shows an error message.
	 */
	private boolean saveAndFinishIfValid = false;

	private AndroidAuthenticator authenticator;

	@BindView(R.id.app_config)
	ItemView appConfigItemView;

	@BindView(R.id.info_settings_icon)
	ImageView settingsIcon;

	/**
	 * The form base class is given FormData.class so it can create and bind this form's data type.
	 */
	public AccountDetailsActivity()
	{
		super(FormData.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@OnClick(R.id.date_time_preferences_row)
	public void onClickDateTimePreferences(View view)
	{
		// The field is copied to a local so the null check and the intent builder see the same
		// entity.
		AbaCliKAccount account = this.account;
		if (account == null)
			return;
		Intent intent = DateTimePreferencesActivity.getEditIntent(this, account);
		intent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
		intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);
		startActivity(intent);
	}

	@OnClick(R.id.deepbox_slider)
	public void onClickDeepboxAccount(View view)
	{
		// getInput(null) reads the form without validating it. The picker receives the linked
		// account's id, or 0 when no DeepboxAccount is linked.
		FormData input = getInput(null);
		startActivityForResult(DeepBoxAccountsListActivity.makeIntentPickDeepBoxAccount(this, input.deepboxAccount != null ? input.deepboxAccount.getId() : 0), INTENT_REQUEST_DEEPBOX_ACCOUNT);
	}

	@OnClick(R.id.deepbox_btn_Delete)
	public void onClickDeepboxAccountDelete(View view)
	{
		if (account == null)
			return;
		// Only the form data loses the link here; the stored entity changes when createAccount
		// copies data.deepboxAccount during save.
		FormData input = getInput(null);
		input.deepboxAccount = null;
		getFormAdapter().setCurrentData(input, false);
		updateUI(input);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data, Bundle options)
	{
		if (requestCode == INTENT_REQUEST_DEEPBOX_ACCOUNT && resultCode == RESULT_OK)
		{
			// The picker returns its choice under the "deepboxAccountId" extra; a missing extra
			// makes the lookup use 0.
			DeepboxAccount deepboxAccount = dbHelper.getDeepboxAccountToId(data.getLongExtra("deepboxAccountId", 0));
			FormData input = getInput(null);
			input.deepboxAccount = deepboxAccount;
			getFormAdapter().setCurrentData(input, false);
			updateUI(input);
		}
		// The base class still receives every result, including the DeepboxAccount one handled
		// above.
		super.onActivityResult(requestCode, resultCode, data, options);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Stored so that onPreBind finds the id after recreation even when the launching intent
		// carried none, for example a new account saved in the meantime.
		outState.putSerializable(STATE_ACCOUNT_ID, accountId);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPreBind(Bundle savedInstanceState)
	{
		// Runs before the form data is loaded: loadInitialData builds the form from the account
		// loaded at the end of this method.
		super.onPreBind(savedInstanceState);
		autoConnect = getIntent().getBooleanExtra(EXTRA_AUTO_CONNECT, false);
		authenticator = communicationUtil.createAuthenticator(this);
		apiListAdapter = new APIListAdapter(this);

		// The API list and the server property list are shown only while the god-mode detector is
		// active, but both are still filled after each lookup.
		apiListLayout.setVisibility(godModeDetector.isActive() ? View.VISIBLE : View.GONE);
		apiList.setAdapter(apiListAdapter);
		apiList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		apiList.setItemAnimator(new DefaultItemAnimator());

		// disable touch in order to allow to scroll on NestedScrollView
		apiList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener()
		{
			@Override
			public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent)
			{
				// On every move event the list asks its parent not to intercept, and returning
				// false leaves the gesture to the list's own handling.
				if (motionEvent.getAction() == MotionEvent.ACTION_MOVE)
				{
					recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}

			@Override
			public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent)
			{
			}

			@Override
			public void onRequestDisallowInterceptTouchEvent(boolean b)
			{
			}
		});


		accountPropertyListAdapter = new AccountPropertyListAdapter(this);

		serverPropertyLayout.setVisibility(godModeDetector.isActive() ? View.VISIBLE : View.GONE);

		serverPropertyList.setAdapter(accountPropertyListAdapter);
		serverPropertyList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		serverPropertyList.setItemAnimator(new DefaultItemAnimator());

		// disable touch in order to allow to scroll on NestedScrollView
		serverPropertyList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener()
		{
			@Override
			public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent)
			{
				if (motionEvent.getAction() == MotionEvent.ACTION_MOVE)
				{
					recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}

			@Override
			public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent)
			{
			}

			@Override
			public void onRequestDisallowInterceptTouchEvent(boolean b)
			{
			}
		});


		buttonAuthenticate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Without a finished lookup there is no account info to choose an auth method or
				// build scopes from, so the click is ignored.
				if (session == null)
					return;
				// The mandant is needed for the requested scopes, so a missing value is only
				// logged and nothing starts.
				if (session.accountInfo.mandant == null)
				{
					notificationManager.log(LogMessage.Level.ERROR, TAG, "mandant not set", null);
					return;
				}
				final FormData data = getInput(null);
				data.authType = AbaCliKAccount.AuthType.NONE;
				// Keeps the last supported type that the server offers. With HMAC as the only
				// supported type the result is HMAC when the server lists it, otherwise NONE, in
				// which case no task is scheduled.
				for (AbaCliKAccount.AuthType type : SUPPORTED_AUTH_TYPES)
				{
					if (session.accountInfo.authMethods.contains(type))
						data.authType = type;
				}
				getFormAdapter().setCurrentData(data, false);
				if (data.authType != AbaCliKAccount.AuthType.NONE)
				{
					newJob(new Task<Object>()
					{
						@Override
						public Object execute(TaskCallbacks callbacks) throws Exception
						{
							try
							{
								// These keys must match the ones read back in onTokenReceived and
								// onError: the serialized form, the account id, the auto-connect
								// flag and the title.
								Bundle inputFormData = new Bundle();
								inputFormData.putBundle("formData", getFormAdapter().toBundle(getFormAdapter().getData()));
								inputFormData.putSerializable("accountId", accountId);
								inputFormData.putBoolean("autoConnect", autoConnect);
								inputFormData.putString("title", AccountDetailsActivity.this.getTitle().toString());
								switch (data.authType)
								{
									case HMAC:
										// The app lock is suppressed temporarily before the app
										// hands control to the authorization flow.
										appLockState.suppressTemporarily();
										// The endpoint is the API URL found by the lookup, and the
										// required and optional scopes are both derived from the
										// server's mandant; the form bundle travels as callback
										// data.
										authenticator.startAuthorizationCodeFlow(URI.create(data.infoAPIUrl), URI.create("exampleapp://redirect.example/oauthcb"),
											"YOUR_CLIENT_ID", AbaOAuth.getScopesWithMandant(session.accountInfo.mandant), AbaOAuth.getOptionalScopesWithMandant(session.accountInfo.mandant),
											getComponentName(), 0, inputFormData, false);
										// This instance finishes right after starting the flow.
										// The result arrives in handleResultIntent during
										// onPreBind of the instance that receives it, and the
										// state restored there replaces what is lost here.
										finish();
										break;
									default:
										break;
								}
							}
							catch (OAuthException e)
							{
								// A flow that cannot be started surfaces as a user message; the
								// activity is not finished in that case.
								e.printStackTrace();
								newMessage().forThrowable(e).show();
							}
							return null;
						}
					})
						.inScope(TaskManager.LifecycleScope.STARTED)
							.notify(new AbstractExecutionListener<Object>()
							{
								@Override
								public void onPreExecute()
								{
									super.onPreExecute();
									// The button stays disabled for as long as the task runs,
									// which prevents a second flow from starting; onPostExecute
									// enables it again.
									buttonAuthenticate.setEnabled(false);
									setStatusRes(R.string.status_connecting, R.color.background_statusInfo);
								}

								@Override
								public void onPostExecute()
								{
									super.onPostExecute();
									buttonAuthenticate.setEnabled(true);
								}
							})
						.schedule();
				}
			}
		});

		// Both lists start empty and are filled only by a finished lookup.
		apiListAdapter.setDataByRef(Collections.emptyList());
		accountPropertyListAdapter.setDataByRef(Collections.emptyList());

		if (savedInstanceState != null)
			accountId = (Long) savedInstanceState.getSerializable(STATE_ACCOUNT_ID);
		if (accountId == null)
			accountId = (Long) getIntent().getSerializableExtra(EXTRA_ACCOUNT_ID);

		// Reset before handleResultIntent, which sets them again only when the intent carries an
		// authorization result.
		authStateFormData = null;
		authResponse = null;
		// one of these calls will invoke the callbacks
		authenticator.handleResultIntent(getIntent(), new AndroidAuthenticatorCallbacks()
		{
			@Override
			public void onTokenReceived(AuthState authState, TokenResponse result, Bundle callbackData)
			{
				AbaLog.Companion.v(TAG, "userData: " + authState.userData);
				try
				{
					// Restores what the button task stored; autoConnect and the title are restored
					// as well, because the receiving instance may have been started without the
					// original extras.
					authStateFormData = callbackData.getBundle("formData");
					accountId = (Long) callbackData.getSerializable("accountId");
					autoConnect = callbackData.getBoolean("autoConnect");
					setTitle(callbackData.getString("title"));
					authResponse = result;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					newMessage().forThrowable(e).show();
				}
			}

			@Override
			public void onError(AuthState authState, ErrorInfo error, Bundle callbackData)
			{
				try
				{
					// On error the form and id are restored but autoConnect keeps the value from
					// the intent extra; only the error message from the auth library is shown.
					authStateFormData = callbackData.getBundle("formData");
					accountId = (Long) callbackData.getSerializable("accountId");
					newMessage(AndroidOAuth.createErrorMessage(AccountDetailsActivity.this, error))
					        .show();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					newMessage().forThrowable(e).show();
				}
			}

			@Override
			public void onCodeReceived(AuthState authState, CodeResponse result, Bundle callbackData)
			{

			}

			@Override
			public void onTokenRefreshed(AuthState authState, TokenRefreshResponse result, Bundle callbackData)
			{
			}
		});
		// Loaded with the resolved id; the rest of the screen treats a null account as a new one.
		account = daoSession.getAbaCliKAccountDao().load(accountId);
	}

	@Override
	protected void onInit(@NonNull FormData data)
	{
		super.onInit(data);

		// Form values carried through the authorization flow replace the freshly loaded ones. A
		// conversion failure is rethrown as IllegalStateException, so a broken bundle stops
		// initialisation instead of showing partial data.
		if (authStateFormData != null)
		{
			try
			{
				getFormAdapter().bundleToDto(authStateFormData, data);
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
			authStateFormData = null;
		}

		FormAdapter<FormData> formAdapter = getFormAdapter();

		// The "unchanged" hint is used only when the stored account already has a system account,
		// where an empty password field keeps the existing password.
		formAdapter.setHint(R.id.password_text, account != null && accountManager.findSystemAccount(account) != null ? R.string.hint_account_password_unchanged : R.string.hint_account_password);

		formAdapter.setEditable(true);

		// Resets verification state, builds the options menu and defaults a missing account type
		// to STANDALONE before the type-specific sections are shown.
		updateAccountType(data);
		if (account != null)
		{
			Long selectedAccountId = accountManager.getCurrentAccount() != null ? accountManager.getCurrentAccount().getId() : null;
			// Checked means visible. The switch is enabled when the account is hidden or when more
			// than one visible account exists, so the last visible account cannot be hidden; for
			// example, with a single visible account it stays disabled.
			hideSwitch.setChecked(!account.getHidden());
			hideSwitch.setEnabled(account.getHidden() || accountManager.loadAllNonDeletedNonHidden().size() > 1);
			hideSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
				// Repeats the same rule when toggled. If the hidden account was the current one
				// when onInit ran, the first remaining visible account becomes current.
				if (accountManager.loadAllNonDeletedNonHidden().size() < 2 && !account.getHidden())
					return;
				account.setHidden(!isChecked);
				accountManager.update(account);

				if (account.getId().equals(selectedAccountId) && account.getHidden()) {
					accountManager.setCurrentAccount(accountManager.loadAllNonDeletedNonHidden().get(0));
				}
			});
		}
		else
		{
			hideSwitch.setVisibility(View.GONE);
		}

		// The displayed user is the "preferred_username" entry of the stored user info; it stays
		// null when no user info or no such entry exists.
		data.infoUser = null;
		if (account != null)
		{
			if (accountManager.getUserInfo(account) != null && accountManager.getUserInfo(account).get("preferred_username") != null)
				data.infoUser = accountManager.getUserInfo(account).get("preferred_username").asText();
		}
		// if abacus account, add custom rows
		boolean abacusAccount = account != null;
		// The account settings section is shown for every stored account, the app configuration
		// row only for stored accounts of type ABACUS.
		findViewById(R.id.account_settings).setVisibility(abacusAccount ? View.VISIBLE : View.GONE);
		findViewById(R.id.app_config_row).setVisibility(abacusAccount && account.getTypeEnum() == AbaCliKAccount.Type.ABACUS ? View.VISIBLE : View.GONE);
		if (abacusAccount && account.getTypeEnum() == AbaCliKAccount.Type.ABACUS)
		{
			// The row opens AppConfigListActivity for this account's id, with the slide
			// transitions and an empty-list hint.
			appConfigItemView.setAdapter(new AppConfigItemAdapter(this, () ->
			{
				Intent intent = new Intent(this, AppConfigListActivity.class);
				intent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
				intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);
				intent.putExtra(AppConfigListActivity.EXTRA_ACCOUNT_ID, account.getId());
				intent.putExtra(ListActivity.EXTRA_HINT_NO_DATA, R.string.hint_list_empty);
				startActivity(intent);
			}));
		}

		// For an existing system account without fresh tokens, the stored refresh and access
		// tokens are wrapped in a TokenRefreshResponse, so lookups and saves reuse them instead of
		// requiring a new authorization.
		if (data.systemAccount != null && authResponse == null)
		{
			// token already exists, no need to authenticate again
			authResponse = new TokenRefreshResponse();
			authResponse.refreshToken = accountManager.peekAuthToken(data.systemAccount, AbacusAuthenticator.OAUTH_REFRESH_TOKEN_TYPE);
			authResponse.accessToken = accountManager.peekAuthToken(data.systemAccount, AbacusAuthenticator.OAUTH_ACCESS_TOKEN_TYPE);
		}

		// The API URL and user rows show lookup results only and are never edited by hand.
		formAdapter.setEditable(false, R.id.info_api_url_text);
		formAdapter.setEditable(false, R.id.info_user_text);

		// The code field takes no keyboard focus; a click opens EnterAmidDialogFragment, whose
		// result comes back through onCheckAmid and onSetAmid.
		findViewById(R.id.verification_code_text).setFocusable(false);
		findViewById(R.id.verification_code_text).setOnClickListener(amidbutton -> new EnterAmidDialogFragment().show(getSupportFragmentManager(), EnterAmidDialogFragment.class.getName()));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		boolean abacusAccount = account != null && account.getTypeEnum() == AbaCliKAccount.Type.ABACUS;
		if (abacusAccount)
		{
			// For ABACUS accounts the row shows the description of the active app configuration;
			// without one it is cleared. This runs on each resume, so returning from
			// AppConfigListActivity shows the new choice.
			final JsonObject activeConfig = accountManager.getConfiguration(account).getActiveAppConfiguration();
			if (activeConfig != null && activeConfig != JSONObject.NULL)
			{
				final AppConfigItem item = new AppConfigItem();
				item.description = activeConfig.get("description").getAsString();
				appConfigItemView.setItem(item);
			}
			else
			{
				appConfigItemView.setItem(null);
			}
		}

		// The settings icon appears only when the account has settings, which
		// onSettingsIconClicked relies on to have a non-null account.
		settingsIcon.setVisibility(account == null || accountManager.getAbacusSettings(account) == null ? View.GONE : View.VISIBLE);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSyncEvent(final RefreshDataManager.API_CALL event)
	{
		if (event == RefreshDataManager.API_CALL.DOWNLOAD_SETTINGS)
			onRefresh();
	}

	private void updateActions(@NonNull FormData data)
	{
		// The menu is rebuilt from scratch each call: refresh only for remote account types,
		// accept only while the form is editable.
		getOptionsActionMap().clear();
		if (data.accountType != null && data.accountType.remote)
			getOptionsActionMap().appendAction(R.drawable.ic_action_refresh, R.string.action_refresh, new Runnable()
			{
				@Override
				public void run()
				{
					resetInputFocus();
					refresh();
				}
			});
		if (getFormAdapter().isEditable())
			getOptionsActionMap().appendAction(R.drawable.ic_action_accept, R.string.action_accept, new Runnable()
			{
				@Override
				public void run()
				{
					// Accept is ignored while a lookup is still running, so its result cannot race
					// a save.
					if (lookupAccountInfo != null && !lookupAccountInfo.isCancelled() && !lookupAccountInfo.isDone())
						return;
					FormData data = getFormAdapter().getData();
					// An ABACUS account that has not been verified yet is looked up first and
					// saved when the lookup finishes; everything else saves right away.
					if (data.accountType == AbaCliKAccount.Type.ABACUS && session == null)
						updateAccountInfo(true);
					else
						saveAndFinish();
				}
			});

		notifyOptionsActionMapChanged();
	}

	@Override
	public boolean onChange(@IdRes int viewId, Object newValue)
	{
		@NonNull FormData data = getFormAdapter().getData();
		// Editing credentials invalidates the current verification. A new code also clears
		// credentials, and it triggers a lookup only when it has exactly AMID_LENGTH characters.
		if (viewId == R.id.password_text || viewId == R.id.username_text)
			resetVerificationStatus();
		else if (viewId == R.id.verification_code_text)
		{
			clearCredentials();
			if (data.amid != null && data.amid.length() == AmidConverter.AMID_LENGTH)
				updateAccountInfo(false);
		}
		return false;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		focusContentView();
		eventBus.register(this);
	}

	/**
	 * Collects every violation for the account and the current form. When any is found, the views
	 * become interactive again and the violations are shown for this account id.
	 */
	private void validate(@NonNull AbaCliKAccount account, List<SchemaViolation> violations)
	{
		@NonNull FormData data = getFormAdapter().getData();
		validate(account, data, violations);
		if (!violations.isEmpty())
		{
			toggleInteractive(true);
			showValidationMessage(this, account.getId(), violations);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// The pending lookup is interrupted so its result cannot arrive after the activity
		// stopped.
		if (lookupAccountInfo != null)
			lookupAccountInfo.cancel(true);

		if (account != null)
		{
			// The current entity is written back through the DB helper each time the activity
			// stops.
			dbHelper.insertOrUpdateAccount(account);
		}
		eventBus.unregister(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the authenticator created in onPreBind.
		authenticator.destroy();
	}

	@Override
	protected void onSave(@NonNull FormData data)
	{
		// Builds a new entity from the form merged with the stored one. A password is passed as
		// changed only when one was typed, together with the current tokens.
		AbaCliKAccount account = createAccount(data);

		BasicAccountManager.Result result = accountManager.updateOrCreateAccount(this, account, data.authType, data.password != null, data.password, authResponse);

		// The saved entity replaces the loaded one so that later reads use its id.
		this.account = account;
		switch (result)
		{
			case CREATED:
				// A newly created account becomes the current account, except when its global id
				// equals this fixed value. A FAILED save shows an error notification, and other
				// results do nothing here.
				if (!"{BD3D9F7B-A0BA-4344-AE35-D128D95046BF}".equals(account.getGlobalId()))
				{
					accountManager.setCurrentAccount(account);
				}
				break;
			case FAILED:
				AbaNotification.showNotificationError(this, R.string.error_title_cannot_save);
				break;
		}
	}

	@Override
	protected void onRefresh()
	{
		// Reloads the stored entity from the database before looking up again, without saving
		// afterwards.
		if (account != null)
			daoSession.refresh(account);
		updateAccountInfo(false);
	}

	public AbaCliKAccount getAccount()
	{
		// Returns an unsaved entity built from the current, unvalidated form.
		FormData formData = getInput(null);
		return createAccount(formData);
	}

	/**
	 * A non-empty status restores interactivity; an empty one only hides the banner.
	 */
	private void setStatus(CharSequence status, int color)
	{
		setStatusString(status, color);
		if (!TextUtils.isEmpty(status))
			toggleInteractive(true);
	}

	private void setStatusRes(@StringRes int statusRes, @ColorRes int backgroundRes)
	{
		// Resource 0 yields a null text, which hides the banner. In auto-connect mode the
		// connecting and connected statuses make the screen non-interactive, and any other status
		// makes it interactive again.
		setStatusString(statusRes != 0 ? getText(statusRes) : null, ContextCompat.getColor(this, backgroundRes));
		if (autoConnect)
		{
			switch (statusRes)
			{
				case R.string.status_connecting:
				case R.string.status_connected:
					toggleInteractive(false);
					break;
				default:
					toggleInteractive(true);
					break;
			}
		}
	}

	private void setStatusString(CharSequence status, int color)
	{
		statusLayout.setVisibility(TextUtils.isEmpty(status) ? View.GONE : View.VISIBLE);

		// The cast assumes the status background is a GradientDrawable. mutate() gives this view
		// its own drawable state, so the colour change does not leak to other users of the same
		// resource.
		GradientDrawable background = (GradientDrawable) statusText.getBackground().mutate();
		background.setColor(color);
		statusText.setBackground(background);

		statusText.setText(status);
		statusText.setTextColor(Color.WHITE);
	}

	private void toggleInteractive(boolean interactive)
	{
		// Interactive restores the menu from the current form data; non-interactive empties it.
		if (interactive)
			updateActions(getFormAdapter().getData());
		else
		{
			getOptionsActionMap().clear();
			notifyOptionsActionMapChanged();
		}
		final String interactiveTag = getString(R.string.tag_interactive);
		final String nonInteractiveTag = getString(R.string.tag_non_interactive);
		// Walks the content view. Views tagged interactive are shown only in interactive mode,
		// views tagged non-interactive only otherwise, and children of a tagged view are not
		// visited.
		ViewUtils.traverse((ViewGroup) findViewById(android.R.id.content), view ->
		{
			if (interactiveTag.equals(view.getTag()))
			{
				view.setVisibility(interactive ? View.VISIBLE : View.GONE);
				return ViewUtils.ViewVisitor.Action.DONT_DESCEND;
			}
			else if (nonInteractiveTag.equals(view.getTag()))
			{
				view.setVisibility(interactive ? View.GONE : View.VISIBLE);
				return ViewUtils.ViewVisitor.Action.DONT_DESCEND;
			}
			return ViewUtils.ViewVisitor.Action.DESCEND;
		});
	}

	private void clearCredentials()
	{
		// Also cancels any pending lookup, then empties the auth type, credentials, tokens and
		// lookup-derived info and marks the status as disconnected.
		resetVerificationStatus();
		FormData data = getFormAdapter().getData();
		data.authType = AbaCliKAccount.AuthType.NONE;
		data.username = null;
		data.password = null;
		authResponse = null;
		data.infoUser = null;
		data.infoAPIUrl = null;
		getFormAdapter().setHint(R.id.password_text, R.string.hint_account_password);
		getFormAdapter().setCurrentData(data, false);
		setStatusRes(R.string.status_disconnected, R.color.background_statusInfo);
		updateUI(data);
	}

	private void resetVerificationStatus()
	{
		if (lookupAccountInfo != null)
		{
			// Cancellation may interrupt the running task, and the reference is dropped so the
			// accept action no longer waits on it.
			lookupAccountInfo.cancel(true);
			lookupAccountInfo = null;
		}
		requestError = null;
		session = null;
		saveAndFinishIfValid = false;
	}

	private void updateAccountType(@NonNull FormData data)
	{
		// The menu is built from the data before a null type is defaulted to STANDALONE, so a null
		// type gets no refresh action in this pass.
		resetVerificationStatus();
		updateActions(data);

		if (data.accountType == null)
			data.accountType = AbaCliKAccount.Type.STANDALONE;

		View abacusSettingsView = findViewById(R.id.account_type_abacus_settings);
		View abacusPropertiesView = findViewById(R.id.account_type_abacus_properties);

		// The settings and properties sections exist only for ABACUS accounts.
		int visibility = (data.accountType == AbaCliKAccount.Type.ABACUS) ? View.VISIBLE : View.GONE;

		abacusSettingsView.setVisibility(visibility);
		abacusPropertiesView.setVisibility(visibility);

		final View currentFocus = getCurrentFocus();
		// If a view already has focus, the soft keyboard is shown for it.
		if (currentFocus != null)
			ViewUtils.showSoftInput(this, currentFocus, true);
	}

	private void updateAccountInfo(boolean saveAndFinishIfValid)
	{
		AbaLog.Companion.d(TAG, "updateAccountInfo(" + saveAndFinishIfValid + ")");
		// resetVerificationStatus sets the flag back to false, so the requested value has to be
		// stored after the reset.
		resetVerificationStatus();
		this.saveAndFinishIfValid = saveAndFinishIfValid;
		FormData data = getFormAdapter().getData();

		// No lookup for codes shorter than AMID_LENGTH: a non-empty short code shows the
		// invalid-code status, and an empty one hides the banner. Longer codes are accepted here,
		// while onChange only starts a lookup at exactly AMID_LENGTH.
		if (data.amid == null || data.amid.length() < AmidConverter.AMID_LENGTH)
		{
			if (!TextUtils.isEmpty(data.amid))
				setStatusRes(R.string.auth_status_amid_invalid, R.color.background_statusError);
			else
				setStatusRes(0, R.color.background_statusInfo);
			return;
		}
		// Without a typed password the stored one is used; if reading it fails, the lookup
		// continues with no password.
		if (data.password == null && account != null)
			try
			{
				data.password = accountManager.getPassword(account);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		// Status updates arrive off the UI thread and are posted to it; each one shows the
		// connecting status whatever text the task reports.
		final LookupAccountInfoTask task = new LookupAccountInfoTask(AccountDetailsActivity.this, data, authResponse, new LookupAccountInfoTask.StatusCallback()
		{
			@Override
			public void onStatusChanged(final String status)
			{
				postToUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						setStatusRes(R.string.status_connecting, R.color.background_statusInfo);
					}
				});
			}
		}, account != null ? accountManager.getConfiguration(account) : null);
		// Scheduled immediately in the CREATED scope. The returned Future is kept so that the
		// accept action, resetVerificationStatus and onStop can check or cancel it.
		lookupAccountInfo = scheduleAsyncTask(TaskManager.LifecycleScope.CREATED, task, new AccountInfoExecutionListener(data), null, 0L, TimeUnit.MILLISECONDS);
	}

	private static Property createAccountProperty(String id, Object value, String feature)
	{
		int icon;
		String strValue;
		// Booleans are shown only as a true or false icon with no text; any other value is shown
		// as its toString() with the plain icon. For example, true gives ic_property_true with
		// null text, 42 gives "42", and null gives null text.
		if (value instanceof Boolean)
		{
			icon = (Boolean) value ? R.drawable.ic_property_true : R.drawable.ic_property_false;
			strValue = null;
		}
		else
		{
			icon = R.drawable.ic_property;
			strValue = value != null ? value.toString() : null;
		}
		return new Property(icon, id, strValue, feature);
	}

	private class AccountInfoExecutionListener implements ExecutionListener<LookupAccountInfoTask.Result>
	{
		private final FormData formData;

		public AccountInfoExecutionListener(FormData formData)
		{
			this.formData = formData;
		}

		@Override
		public void onPreExecute()
		{

		}

		@Override
		public void onMetaInfoChanged(String key, String value)
		{

		}

		@Override
		public void onExecutionFinished(LookupAccountInfoTask.Result result)
		{
			// The session, tokens and status are stored first, so that updateUI, revalidate and
			// saveAndFinish below all see the new result.
			session = result;
			authResponse = (result.tokens);
			requestError = result.authenticationStatus;
			@NonNull FormData data = getFormAdapter().getData();

			AbaCliKAccount.AuthType type = data.authType;
			// The current auth type is kept if the server offers it; otherwise the first supported
			// type the server offers is used, or NONE. For example, USER_PASSWORD with server
			// methods {HMAC} becomes HMAC.
			if (type == null || !result.accountInfo.authMethods.contains(type))
			{
				data.authType = AbaCliKAccount.AuthType.NONE;
				for (AbaCliKAccount.AuthType supported : SUPPORTED_AUTH_TYPES)
				{
					if (result.accountInfo.authMethods.contains(supported))
					{
						data.authType = supported;
						break;
					}
				}
			}
			data.infoAPIUrl = result.accountInfo.url;
			// A name typed by the user is kept; only an empty name takes the server's description.
			if (TextUtils.isEmpty(data.accountName))
				data.accountName = result.accountInfo.description;
			data.infoUser = null;
			if (session.accountInfo.userInfo != null && session.accountInfo.userInfo.get("preferred_username") != null)
				data.infoUser = session.accountInfo.userInfo.get("preferred_username").asText();
			getFormAdapter().setCurrentData(data, false);

			updateUI(data);

			// Configuration and user info are stored only for a saved account whose code matches
			// the amid of the result, so a lookup of a different code never overwrites them.
			if (account != null && account.getId() != null && result.accountInfo != null && result.accountInfo.userInfo != null)
			{
				if (Objects.equals(account.getVerificationCode(), result.accountInfo.amid))
				{
					// store the received configuration and user info with the account
					daoSession.callInTxNoException(new Callable<Boolean>()
					{
						@Override
						public Boolean call() throws Exception
						{
							daoSession.getAbaCliKAccountDao().refresh(account);

							final AbaCliKAccountManager accountManager = AccountDetailsActivity.this.accountManager;
							boolean updated = accountManager.setConfiguration(account, result.accountConfigurations);
							updated |= accountManager.setUserInfo(account, result.accountInfo.userInfo);
							if (updated)
								accountManager.update(account);
							return updated;
						}
					});
				}
			}
			// Saving happens before the API and property lists below are filled.
			if (saveAndFinishIfValid)
				saveAndFinish();
			else
				revalidate();

			ViewUtils.setAdapterAndData(apiList, apiListAdapter, new ViewUtils.AdapterUpdateCallback<APIListAdapter>()
			{
				@Override
				public void updateAdapter(APIListAdapter adapter)
				{
					// The set compares entries by name and then version, so contains() below
					// matches any entry with the same name and version rather than the same
					// object.
					Set<APIEntry> activeAPIs = new TreeSet<APIEntry>(new Comparator<APIEntry>()
					{
						// sort by name and version
						@Override
						public int compare(APIEntry a, APIEntry b)
						{
							int result = ch.abacus.android.lib.util.Objects.nullSafeCompare(a.getName(), b.getName());
							if (result != 0)
								return result;
							result = ch.abacus.android.lib.util.Objects.nullSafeCompare(a.getVersion(), b.getVersion());
							if (result != 0)
								return result;
							return 0;
						}
					});

					// Collects the API that is active for this account for each supported key;
					// keys without an active API are skipped after printing the exception.
					if (account != null)
						for (Map.Entry<String, ?> api : ApiHelper.SUPPORTED_APIS.entrySet())
						{
							try
							{
								final APIEntry activeAPI = apiHelper.getActiveAPIOrThrow(account, api.getKey());
								activeAPIs.add(activeAPI);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}

					// Each API announced by the server becomes a row marked IN_USE when an active
					// API has the same name and version, otherwise NOT_IN_USE; a null or empty
					// announcement gives an empty list.
					adapter.setDataByRef(result.accountInfo.supportedAPIs == null || result.accountInfo.supportedAPIs.isEmpty() ? Collections.<APIListAdapter.APIInfo>emptyList() : Lists.newArrayList(Iterables.transform(result.accountInfo.supportedAPIs,
						new Function<APIEntry, APIListAdapter.APIInfo>()
						{
							@Override
							public APIListAdapter.APIInfo apply(APIEntry apiEntry)
							{
								APIListAdapter.APIInfo apiInfo = new APIListAdapter.APIInfo();
								apiInfo.apiEntry = apiEntry;
								apiInfo.status = activeAPIs.contains(apiEntry) ? APIListAdapter.APIInfo.Status.IN_USE : APIListAdapter.APIInfo.Status.NOT_IN_USE;
								return apiInfo;
							}
						}))
					);
				}
			});

			ViewUtils.setAdapterAndData(serverPropertyList, accountPropertyListAdapter, new ViewUtils.AdapterUpdateCallback<AccountPropertyListAdapter>()
			{
				@SuppressWarnings("unchecked")
				@Override
				public void updateAdapter(AccountPropertyListAdapter adapter)
				{
					List<Property> properties;
					// Features with a known ServerFeature id are converted and tagged with the
					// enum name; unknown ids keep their raw value and get no tag.
					if (result.accountInfo.features != null)
					{
						properties = new ArrayList<>();
						for (Map.Entry<String, Object> feature : result.accountInfo.features.entrySet())
						{
							ServerFeature serverFeature = ServerFeature.forId(feature.getKey());
							if (serverFeature != null)
							{
								Object value = serverFeature.convert(feature.getValue());
								properties.add(createAccountProperty(feature.getKey(), value, serverFeature.name()));
							}
							else
								properties.add(createAccountProperty(feature.getKey(), feature.getValue(), null));
						}
					}
					else
						properties = Collections.emptyList();
					adapter.setDataByRef(properties);
				}
			});

			// A throwable carried in the result replaces the authentication status in
			// requestError, and its description is shown as an error status.
			if (result.throwable != null)
			{
				requestError = notificationManager.getErrorDescriptor(result.throwable);
				StringBuilder stringBuilder = new StringBuilder();
				ErrorDescriptor.print(AccountDetailsActivity.this, stringBuilder, requestError, 0);
				setStatus(stringBuilder, ContextCompat.getColor(AccountDetailsActivity.this, R.color.background_statusError));
			}
			if (autoConnect)
			{
				// Auto-connect continues on its own: Success saves and finishes, and
				// MissingCredentials with HMAC clicks the authenticate button. Other statuses
				// leave the screen for the user.
				switch (result.authenticationStatus)
				{
					case Success:
						saveAndFinish();
						break;
					case MissingCredentials:
						if (data.authType == AbaCliKAccount.AuthType.HMAC)
							buttonAuthenticate.performClick();
						break;
				}
			}

		}

		@Override
		public void onExecutionFailed(Throwable t)
		{
			// A failed lookup empties both lists and shows the error description in the banner.
			requestError = notificationManager.getErrorDescriptor(t);
			apiListAdapter.setDataByRef(Collections.<APIListAdapter.APIInfo>emptyList());
			accountPropertyListAdapter.setDataByRef(Collections.<Property>emptyList());
			StringBuilder stringBuilder = new StringBuilder();
			ErrorDescriptor.print(AccountDetailsActivity.this, stringBuilder, requestError, 0);
			setStatus(stringBuilder, ContextCompat.getColor(AccountDetailsActivity.this, R.color.background_statusError));

			// OAuth errors marked fatal are shown in the banner only and are not logged; every
			// other failure is logged with its throwable.
			if (!(t instanceof OAuthException && ((OAuthException) t).getErrorInfo().isFatal()))
			{
				notificationManager.log(LogMessage.Level.ERROR, TAG, stringBuilder, t);
			}
			// When the lookup was started by the accept action, an error message is shown as well;
			// a message resource of 0 leaves the body empty.
			if (saveAndFinishIfValid)
			{
				newMessage()
					.withLevel(LogMessage.Level.ERROR)
						.withTitle(R.string.error_credentials_not_verified)
							.withMessage(requestError.getMessage() != 0 ? getString(requestError.getMessage()) : null
					).show();
			}
			revalidate();
		}

		@Override
		public boolean isCancelled()
		{
			// This listener always reports itself as active.
			return false;
		}

		@Override
		public void onExecutionCancelled()
		{

		}

		@Override
		public void onPostExecute()
		{

		}

		@Override
		public void onProgressChanged(int progress, int max)
		{

		}
	}

	private ch.abacus.android.abaclik2.activity.account.FormData createFormData(AbaCliKAccount account)
	{
		@NonNull FormData data = new FormData();
		data.account = account;
		// A stored account fills the form from its fields. If no system account is found, the
		// system account and auth type stay unset and the exception is only printed.
		if (account != null)
		{
			data.accountType = account.getTypeEnum();
			data.amid = account.getVerificationCode();
			data.accountName = account.getName();
			data.infoAPIUrl = account.getUrl();
			data.username = account.getUsername();
			try
			{
				data.systemAccount = accountManager.getSystemAccount(account);
				data.authType = accountManager.getAuthType(data.systemAccount);
			}
			catch (AccountNotFoundException e)
			{
				e.printStackTrace();
			}
			data.deepboxAccount = account.getDeepboxAccount();
		}
		else
		{
			// A new account takes its type from EXTRA_ACCOUNT_TYPE (default -1), falling back to
			// STANDALONE when the id maps to no type, and its code from EXTRA_AMID.
			data.accountType = AbaCliKAccount.Type.fromId(getIntent().getIntExtra(EXTRA_ACCOUNT_TYPE, -1));
			if (data.accountType == null)
				data.accountType = AbaCliKAccount.Type.STANDALONE;
			data.amid = getIntent().getStringExtra(EXTRA_AMID);
		}
		return data;
	}

	private AbaCliKAccount createAccount(ch.abacus.android.abaclik2.activity.account.FormData data)
	{
		AbaCliKAccount account = new AbaCliKAccount();
		// Identity and stored attributes are copied from the loaded account; a new account is
		// marked as business instead.
		if (this.account != null)
		{
			account.setId(this.account.getId());
			account.setGlobalId(this.account.getGlobalId());
			account.setAndroidAccountId(this.account.getAndroidAccountId());
			account.setType(this.account.getType());
			// Keep existing business setting
			account.setBusiness(this.account.getBusiness());

			account.setName(this.account.getName());
			account.setDescription(this.account.getDescription());
			account.setReadonly(this.account.getReadonly());
			account.setProperties(this.account.getProperties());
		}
		else
			account.setBusiness(true);
		account.setTypeEnum(data.accountType);
		// Metadata comes from the last lookup's account info, or from null when unverified.
		// validate's duplicate-user check reads the remote user id from this entity.
		communicationUtil.setAccountMetaData(account, session != null ? session.accountInfo : null);
		// Overwrites the stored name copied above. Blank form strings are stored as null, so "  "
		// never becomes a name, code, URL or user name.
		account.setName(!StringUtils.isNullOrBlank(data.accountName) ? data.accountName : null);
		account.setVerificationCode(!StringUtils.isNullOrBlank(data.amid) ? data.amid : null);
		account.setUrl(!StringUtils.isNullOrBlank(data.infoAPIUrl) ? data.infoAPIUrl : null);
		account.setUsername(!StringUtils.isNullOrBlank(data.username) ? data.username : null);
		account.setDeepboxAccount(data.deepboxAccount);
		// The switch is checked for visible accounts, so hidden is its inverse.
		account.setHidden(!hideSwitch.isChecked());
		return account;
	}

	@Override
	protected FormData getInput(List<SchemaViolation> violationList)
	{
		@NonNull FormData data = super.getInput(violationList);

		// A null list skips validation; callers pass null when they only need the current values.
		if (violationList != null)
		{
			AbaCliKAccount account = createAccount(data);
			validate(account, violationList);
		}
		return data;
	}

	@Override
	protected FormData loadDefaultData()
	{
		// Used as the base form: STANDALONE without authentication.
		@NonNull FormData data = new FormData();
		data.accountType = AbaCliKAccount.Type.STANDALONE;
		data.authType = AbaCliKAccount.AuthType.NONE;
		return data;

	}

	@Override
	protected FormData loadInitialData()
	{
		return createFormData(account);
	}

	@Override
	protected void onFormDataSet(@NonNull FormData data)
	{
		// Each time the form data is set, the authentication, info and DeepboxAccount sections are
		// refreshed from it.
		updateUI(data);
	}

	private boolean updateAuthTypeLayout(AbaCliKAccount.AuthType authType, Set<AbaCliKAccount.AuthType> authMethods)
	{
		// An unsupported type is replaced by the first supported type in enum order. With HMAC as
		// the only entry, NONE becomes HMAC here, so the authenticate button is shown and the
		// password fields are hidden.
		if (!SUPPORTED_AUTH_TYPES.contains(authType))
		{
			Set<AbaCliKAccount.AuthType> types = EnumSet.allOf(AbaCliKAccount.AuthType.class);
			types.retainAll(SUPPORTED_AUTH_TYPES);
			if (!types.isEmpty())
				authType = types.iterator().next();
		}
		boolean showAuthentication;
		int showUserPassword;
		int showButtonAuthenticate;
		if (!SUPPORTED_AUTH_TYPES.contains(authType))
		{
			showAuthentication = false;
			showUserPassword = View.GONE;
			showButtonAuthenticate = View.GONE;
		}
		else
		{
			switch (authType)
			{
				case HMAC:
					showAuthentication = true;
					showUserPassword = View.GONE;
					showButtonAuthenticate = View.VISIBLE;
					break;

				case USER_PASSWORD:
					showAuthentication = true;
					showUserPassword = View.VISIBLE;
					showButtonAuthenticate = View.GONE;
					break;

				case NONE:
				default:
					showAuthentication = false;
					showUserPassword = View.GONE;
					showButtonAuthenticate = View.GONE;
					break;
			}
		}
		buttonAuthenticate.setVisibility(showButtonAuthenticate);
		userPasswordLayout.setVisibility(showUserPassword);
		return showAuthentication;
	}

	private void updatePropertiesLayout(ch.abacus.android.abaclik2.activity.account.FormData data)
	{
		// The API URL and user rows are shown only when the lookup or the stored account supplied
		// a value.
		infoApiUrlRow.setVisibility(!TextUtils.isEmpty(data.infoAPIUrl) ? View.VISIBLE : View.GONE);
		infoUserRow.setVisibility(!TextUtils.isEmpty(data.infoUser) ? View.VISIBLE : View.GONE);
	}

	private void updateDeepboxAccountLayout(ch.abacus.android.abaclik2.activity.account.FormData data)
	{
		// Linking a DeepboxAccount is offered only for a stored account; the row shows the linked
		// user name or a placeholder, and the delete button only when something is linked.
		deepboxAccountContainer.setVisibility(data.account != null ? View.VISIBLE : View.GONE);
		DeepboxAccount deepboxAccount = data.deepboxAccount;
		if (deepboxAccount != null)
		{

			deepboxAccountName.setText(deepboxAccount.getUsername());
			deepboxAccountDelete.setVisibility(View.VISIBLE);
		}
		else
		{
			deepboxAccountName.setText(R.string.deepbox_no_account);
			deepboxAccountDelete.setVisibility(View.GONE);
		}
	}

	private void updateUI(ch.abacus.android.abaclik2.activity.account.FormData data)
	{
		AbaCliKAccount.AuthType authType = data.authType;
		// Without a session the server's auth methods are taken as empty.
		Set<AbaCliKAccount.AuthType> authMethods = session != null ? session.accountInfo.authMethods : Collections.<AbaCliKAccount.AuthType>emptySet();
		updateAuthTypeLayout(authType, authMethods);
		updatePropertiesLayout(data);
		updateDeepboxAccountLayout(data);
	}

	private void revalidate()
	{
		// Runs validation for its effect on the status banner; the collected violations are not
		// shown here.
		ArrayList<SchemaViolation> violations = new ArrayList<>();
		FormData data = getInput(null);
		AbaCliKAccount account = createAccount(data);
		validate(account, data, violations);
	}

	private void validate(@NonNull AbaCliKAccount account, @NonNull FormData data, List<SchemaViolation> violations)
	{
		// For remote types the verification checks come first: no session gives a not-verified
		// violation, and a failed authentication sets the banner and adds its message as a
		// violation.
		if (data.accountType.remote)
		{
			if (session == null)
			{
				SchemaViolation violation = new SchemaViolation();
				violation.nonLocalizedMessage(getString(R.string.error_credentials_not_verified));
				violations.add(violation);
			}
			else if (session.authenticationStatus != AuthenticationStatus.Success)
			{
				String localizedMessage = session.authenticationStatus.getTranslatedMessage(this);
				String message;
				int colorRes = R.color.background_statusSuccess;
				switch (session.authenticationStatus)
				{
					case Success:
						message = localizedMessage;
						break;

					case MissingCredentials:
						// Missing credentials with no supported auth type is reported as an error;
						// otherwise the user only needs to authenticate.
						if (!SUPPORTED_AUTH_TYPES.contains(data.authType))
						{
							colorRes = R.color.background_statusError;
							localizedMessage = getString(R.string.auth_status_no_suitable_authentication_method_found);
							message = localizedMessage;
						}
						else
						{
							// the status bar stays empty, the message is only reported as violation
							colorRes = R.color.background_statusInfo;
							message = localizedMessage;
							localizedMessage = null;
						}
						break;

					default:
						colorRes = R.color.background_statusError;
						message = localizedMessage;
						break;
				}

				setStatus(localizedMessage, ContextCompat.getColor(this, colorRes));
				SchemaViolation violation = new SchemaViolation();
				violation.nonLocalizedMessage(message);
				violations.add(violation);
			}
			else
			{
				// A successful status still needs a remote user id, or the response is treated as
				// invalid.
				if (!StringUtils.isNullOrBlank(session.accountInfo.userId))
					setStatusRes(R.string.status_connected, R.color.background_statusSuccess);
				else
				{
					setStatusRes(R.string.error_response_invalid, R.color.background_statusError);
					SchemaViolation violation = new SchemaViolation();
					violation.nonLocalizedMessage(getString(R.string.error_response_invalid));
					violations.add(violation);
				}

				// Another stored account with the same code and remote user is a duplicate; the
				// account's own id is excluded, and one violation is enough.
				if (account.getVerificationCode() != null && account.getRemoteUserId() != null)
				{
					List<AbaCliKAccount> existingAccounts = accountManager.loadByAmIdAndRemoteUserId(account.getVerificationCode(), account.getRemoteUserId());
					Long id = account.getId();
					for (AbaCliKAccount existingAccount : existingAccounts)
					{
						if (existingAccount.getId() != null && (id == null || !id.equals(existingAccount.getId())))
						{
							SchemaViolation violation = new SchemaViolation();
							String message = getString(R.string.validation_error_existing_account_user);
							violation.nonLocalizedMessage(message);
							violations.add(violation);
							break;
						}
					}
				}
			}
		}

		// Each account with the same name sets existing from its own id. For example, name "A"
		// held by ids 5 and 7 while editing 5 gives true, then false for 7, which adds a
		// violation. No match keeps true, and a new account (null id) with any match gets a
		// violation.
		if (!StringUtils.isNullOrBlank(account.getName()))
		{
			boolean existing = true;
			for (AbaCliKAccount otherAccount : accountManager.loadByUserDefinedName(account.getName()))
			{
				existing = account.getId() != null && account.getId().equals(otherAccount.getId());
				if (!existing)
					break;
			}
			if (!existing)
			{
				SchemaViolation violation = new SchemaViolation();
				violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_existing_account_name));
				violations.add(violation);
			}
		}
		else
		{
			// An empty or blank name is always a violation.
			SchemaViolation violation = new SchemaViolation();
			violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_missing_account_name));
			violations.add(violation);
		}
	}


	@OnClick(R.id.info_settings_icon)
	public void onSettingsIconClicked()
	{
		// Opens the settings dialog for the stored account; the icon is visible only when one
		// exists.
		AbaSettingsDialog.Companion.newInstance(account.getId())
			.display(this);
	}

	@Override
	public void onCheckAmid(String amId, CheckAmidTaskListener listener)
	{
		// The dialog's code check runs as a task in the CREATED scope; the listener receives the
		// integer result, or null if the task failed.
		CheckAmidTask task = new CheckAmidTask(this, amId);
		ExecutionListener<Integer> executionListener = new AbstractExecutionListener<Integer>()
		{
			@Override
			public void onExecutionFailed(Throwable t)
			{
				listener.onCheckedAmid(null);
			}

			@Override
			public void onExecutionFinished(Integer taskResult)
			{
				listener.onCheckedAmid(taskResult);
			}
		};
		scheduleAsyncTask(TaskManager.LifecycleScope.CREATED, task, executionListener, null);
	}

	@Override
	public void onSetAmid(String amid)
	{
		// The code chosen in the dialog replaces the value of the verification code field in the
		// form.
		getFormAdapter().setCurrentValue(R.id.verification_code_text, amid, true);
	}


	@Override
	protected int getLayoutId()
	{
		return R.layout.account_details_activity;
	}

	/**
	 * Opens a stored account in auto-connect mode with the login title, so that a successful
	 * lookup saves and finishes without user input.
	 */
	public static Intent getAutoConnectIntent(Context context, Long accountId)
	{
		Intent intent = new Intent(context, AccountDetailsActivity.class);
		intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
		intent.putExtra(EXTRA_AUTO_CONNECT, true);
		intent.putExtra(AbaCliKActivity.EXTRA_TITLE, R.string.activity_login);
		return intent;
	}

	/**
	 * The type is optional; without it createFormData falls back to STANDALONE.
	 */
	public static Intent getCreateIntent(Context context, AbaCliKAccount.Type type)
	{
		Intent intent = new Intent(context, AccountDetailsActivity.class);
		intent.putExtra(AbaCliKActivity.EXTRA_TITLE, R.string.activity_account_details_new);
		if (type != null)
			intent.putExtra(EXTRA_ACCOUNT_TYPE, type.id);
		return intent;
	}

	/**
	 * Opens a stored account for editing by its id.
	 */
	public static Intent getEditIntent(Context context, Long id)
	{
		Intent intent = new Intent(context, AccountDetailsActivity.class);
		intent.putExtra(EXTRA_ACCOUNT_ID, id);
		intent.putExtra(AbaCliKActivity.EXTRA_TITLE, R.string.activity_account_details_edit);
		return intent;
	}

	public static Intent getEditIntent(Context context, AbaCliKAccount account)
	{
		// The account must be non-null; only its id is passed on.
		return getEditIntent(context, account.getId());
	}
}
