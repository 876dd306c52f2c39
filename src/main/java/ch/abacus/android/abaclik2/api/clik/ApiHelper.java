/*
 * Builds, caches and hands out per-account API access: it registers which API names and versions
 * this client supports, picks the newest version an account's server advertises that is compatible
 * with them, and creates or reuses the matching generated client or version-specific
 * AccountApiHelper. Two Guava LoadingCaches hold the shared state: helpers keyed by account id,
 * and client objects keyed by account, API class and URL path. Both caches hold at most 100
 * entries, which expire 10 minutes after being written. Validation and the formatting of error
 * messages go through the account's cached helper. onAPIsChanged must be called after an account's
 * API list is refreshed so the helper is rebuilt on its next use.
 */
package ch.abacus.android.abaclik2.api.clik;

import android.accounts.Account;
import android.app.Application;
import android.content.Context;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.api.ValidationResult;
import ch.abacus.android.abaclik2.api.clik.v3.ApiHelperV3;
import ch.abacus.android.abaclik2.api.clik.v4.ApiHelperV4;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemProperty;
import ch.abacus.android.abaclik2.data.Trip;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.sync.AbacusAuthenticator;
import ch.abacus.android.abaclik2.util.ItemActionUtils;
import ch.abacus.android.abaclik3.api.abaninja.ApiClientFactoryNinja;
import ch.abacus.android.abaclik3.api.abaninja.NinjaClient;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.utils.AbaApiUtils;
import ch.abacus.android.lib.manager.notification.NotificationManager;
import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.util.android.LocaleUtils;
import ch.abacus.api.gen.clik.v3.client.retrofit2.api.ClikApi;
import ch.abacus.api.gen.discovery.v1.client.retrofit2.model.APIEntry;
import ch.abacus.api.gen.proj.v1.client.retrofit2.api.ProjEmployeeApi;
import ch.abacus.api.impl.clik.v3.client_retrofit2.ApiClientFactory;
import ch.abacus.api.impl.discovery.v1.SemVerMatcher;
import ch.abacus.auth.client.Settings;
import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.openid.connect1.impl.SpringRestOpenID1Client;
import ch.abacus.openapi.util.OpenAPIUtils;

import com.github.zafarkhaja.semver.Version;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableMap;

import io.zerocopy.json.schema.JsonSchemaV7;
import io.zerocopy.json.validator.SchemaViolation;
import io.zerocopy.json.validator.messages.MessageFactory;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

public class ApiHelper {

    public static final String PROJ_EMPLOYEE_API_VERSION_1 = "1.0.0";
    public static final String API_NAME_PROJ_EMPLOYEE = "proj-employee";

    /**
     * public access to the available API naming.
     */
    public static final String API_NAME_CLIK = "clik";

    /**
     * the cliK/v3 version.
     */
    public static final String CLIK_API_VERSION_3 = "3.0.0";

    /**
     * the cliK/v4 version.
     */
    public static final String CLIK_API_VERSION_4 = "4.0.0";

    private static final String TAG = ApiHelper.class.getName();
    /**
     * One helper per account id, filled lazily by the loader in the constructor, which chooses
     * ApiHelperV3 or ApiHelperV4 from the clik version selected for that account.
     */
    private final LoadingCache<Long, AccountApiHelper> accountHelpers;
    /**
     * Values are typed Object because one cache holds clients of different generated classes;
     * getAPIClient casts to the caller's type. The URL path is part of the key, so a different
     * advertised path for the same class and account yields a separate client.
     */
    private final LoadingCache<APICacheKey, Object> apiClients;
	protected final Application application;
	protected final DaoSession daoSession;
	protected final ItemActionUtils itemActionUtils;
	protected final AbaCliKAccountManager accountManager;
	protected final AbaCliKPreferenceManager preferenceManager;
	protected final NotificationManager notificationManager;

    /**
     * Base name of the ResourceBundle that getLastErrors loads, resolved against the context's
     * primary resource locale.
     */
    public static final String VALIDATION_MESSAGE_RESOURCE_BUNDLE_BASE_NAME = "validation_errors";
    public final static int DEFAULT_FRACTION_DIGITS = 9;
    public final static int DEFAULT_INTEGER_DIGITS  = 9;

    /**
     * 60 * 1000 ms, i.e. one minute.
     */
    public static final long FOREGROUND_SYNC_INTERVAL = 60 * 1000L;

    /**
     * List of the API versions supported AND used by this client application.
     */
    public static final ImmutableMap<String, BiMap<Version, Class<?>>> SUPPORTED_APIS;

    static {
        // Each API name maps to a BiMap so getAPIClient can find the version for a class through
        // inverse(). ImmutableBiMap rejects duplicate keys or values at build time, so registering
        // one class under two versions would fail during class initialization.
        ImmutableMap.Builder<String, BiMap<Version, Class<?>>> builder = new ImmutableMap.Builder<>();
        ImmutableBiMap.Builder<Version, Class<?>> clikAPIBuilder = new ImmutableBiMap.Builder<>();
        clikAPIBuilder.put(Version.valueOf(CLIK_API_VERSION_3), ClikApi.class);
        // Spelled out in full because the simple name ClikApi is taken by the imported v3 class;
        // this same class object is what the client loader compares against for its v4 branch.
        clikAPIBuilder.put(Version.valueOf(CLIK_API_VERSION_4), ch.abacus.api.gen.clik.v4.client.retrofit2.api.ClikApi.class);
        builder.put(API_NAME_CLIK, clikAPIBuilder.build());

        ImmutableBiMap.Builder<Version, Class<?>> projEmployeeAPIBuilder = new ImmutableBiMap.Builder<>();
        projEmployeeAPIBuilder.put(Version.valueOf(PROJ_EMPLOYEE_API_VERSION_1), ProjEmployeeApi.class);
        builder.put(API_NAME_PROJ_EMPLOYEE, projEmployeeAPIBuilder.build());

        SUPPORTED_APIS = builder.build();
    }

    /**
     * hook called on account specific API calls to initialize after update.
     *
     * @param account updated account for which the APIs have been refreshed.
     */
    public void onAPIsChanged(AbaCliKAccount account){
        // The next get(accountId) reruns the loader, which reselects v3 or v4 from the refreshed
        // API list. The client cache is not touched, so clients keyed with an old path stay until
        // they expire or are evicted.
        accountHelpers.invalidate(account.getId());
    }

    /**
     * The identity check covers both-null and same-instance. If either side is a Number, both are
     * coerced to BigDecimal and compared with compareTo, which ignores scale: 1 and 1.00 compare
     * equal, while BigDecimal.equals would not.
     */
    public static boolean equal(java.io.Serializable a, java.io.Serializable b) {
        if (a == b) {
            return true;
        }
        if (a instanceof java.lang.Number || b instanceof java.lang.Number) {
            BigDecimal aBigDecimal = castScalar(BigDecimal.class, a);
            BigDecimal bBigDecimal = castScalar(BigDecimal.class, b);
            // If either side is null while the other is a Number, the result is false rather than
            // an exception.
            return ( (aBigDecimal == null || bBigDecimal == null) ? false : aBigDecimal.compareTo(bBigDecimal) == 0 );
        }
        return Objects.nullSafeEquals(a, b);
    }

    /**
     * Checks the target class in the order String, Boolean, Number; any other class throws
     * IllegalArgumentException. Boolean.parseBoolean yields true only for "true" in any case, so
     * "yes" or "1" become false. For any Number subclass requested, the value returned is a
     * BigDecimal.
     */
    public static <T> T castScalar(Class<T> clazz, Object scalar) {
        if (scalar==null)
            return null;
        if (String.class.isAssignableFrom(clazz)) {
            return (T) ((scalar instanceof String) ? scalar : scalar.toString());
        }
        if (Boolean.class.isAssignableFrom(clazz)) {
            return (T) ((scalar instanceof Boolean) ? scalar : Boolean.parseBoolean(scalar.toString()));
        }
        if (Number.class.isAssignableFrom(clazz)) {
            return (T) ((scalar instanceof BigDecimal) ? scalar : OpenAPIUtils.scalarToBigDecimal(scalar));
        }
        throw new IllegalArgumentException();
    }

    /**
     * Same coercion as castScalar(Class, Object) but chosen by JSON Schema type. Only BOOLEAN,
     * NUMBER and STRING are handled; every other type breaks out of the switch and throws
     * IllegalArgumentException.
     */
    public static java.io.Serializable castScalar(JsonSchemaV7.Type type, Object scalar) {
        if (scalar==null)
            return null;
        switch (type) {
            case BOOLEAN:
                return (scalar instanceof Boolean) ? (java.io.Serializable)scalar : Boolean.parseBoolean(scalar.toString());
            case NUMBER:
                return (scalar instanceof BigDecimal) ? (java.io.Serializable)scalar : OpenAPIUtils.scalarToBigDecimal(scalar);
            case STRING:
                return (scalar instanceof String) ? (java.io.Serializable)scalar : scalar.toString();
            default:
                break;
        }
        throw new IllegalArgumentException();
    }

	/**
	 * Guava wraps checked loader failures in ExecutionException, and these are rethrown unchecked
	 * here. Unchecked ones, such as the IllegalArgumentException for an unsupported clik version,
	 * arrive as Guava's UncheckedExecutionException and pass straight through. A null accountId
	 * makes the cache throw NullPointerException.
	 */
	public AccountApiHelper get(Long accountId) {
		try {
			return accountHelpers.get(accountId);
		} catch (ExecutionException e) {
			throw new RuntimeException(e);
		}
	}

    /**
     * retrieve a (cached) API instance for the specified account and API.
     *
     * @param clazz class of the API desired.
     * @param <T> type of the designated API.
     * @return instance of the designated API.
     */
    public <T> T getAPIClient(AbaCliKAccount account, Class<T> clazz) throws Exception {
        // Diagnostic output of the requested class before any lookup.
        AbaLog.Companion.println("*** api class: " + clazz);
        AbaLog.Companion.println("*** api class canonical name: " + clazz.getCanonicalName());

        // Ninja accounts and NinjaClient are not resolved through API discovery
        // and always use a fixed API path.
        if(account.getTypeEnum() == AbaCliKAccount.Type.ABANINJA || clazz== NinjaClient.class)
        {

            // Ninja accounts and NinjaClient skip discovery and share the fixed path "api/v1",
            // which the loader's Ninja branch receives as key.apiPath.
            APICacheKey apiCacheKey = new APICacheKey(account.getId(), clazz, "api/v1");
            // On ClassCastException the code logs the account, class, path and the whole client
            // cache, then repeats the same lookup once. A second failure propagates to the caller.
            try {
                return ((T) apiClients.get(apiCacheKey));
            } catch (java.lang.ClassCastException e) {
                String localizedMessage = e.getMessage();
                e.printStackTrace();

                String type = account.getTypeEnum().toString();
                String accountName = account.getName();
                String accountId = account.getId().toString();
                String apiClassName = clazz.toString();
                String completePath = "api/v1";
                // asMap().toString() renders every cached key, through APICacheKey.toString, and
                // every client object.
                String apiClients = this.apiClients.asMap().toString();

                String infoLog =
                        (localizedMessage!=null?localizedMessage:"no message")
                                + "{"
                                + "\nAccountId=" + accountId + ","
                                + "\nAccountType=" + type + ","
                                + "\nAccountName=" + accountName + ","
                                + "\nApiClass=" + apiClassName + ","
                                + "\nSelectedApiUrl=" + completePath + ","
                                + "\nAPIClients=" + apiClients + "," + "}";
                AbaLog.Companion.e("!!CAST Failure 1!!", infoLog);

                // Single retry; any exception here reaches the caller.
                return ((T) this.apiClients.get(apiCacheKey));
            }
        }

        // find coordinates by class
        List<APIEntry> apiList = accountManager.getSupportedAPIs(account);
        // apiName is set on every pass before the match test, so after the break it holds the name
        // the class is registered under. Example: the v4 ClikApi class gives "clik" and 4.0.0, and
        // ProjEmployeeApi gives "proj-employee" and 1.0.0.
        String apiName = null;
        Version apiVersion = null;

        for (Map.Entry<String, BiMap<Version, Class<?>>> entry : SUPPORTED_APIS.entrySet()) {
            apiName = entry.getKey();

            apiVersion = entry.getValue().inverse().get(clazz);
            if (apiVersion != null) {
                // found a match, initiate proper API instance
                break;
            }
        }

        // An unregistered class fails here, before any server selection or cache access.
        if ( apiVersion == null ) {
            throw new IllegalArgumentException("API class not registered / unsupported: " + clazz);
        }

        // check which API APIs work with this client
        if (apiList == null)
            apiList = Collections.emptyList();

        // Only the one version that this class implements is offered as a candidate, so the result
        // is an advertised entry for apiName that matches that version. The result is null when
        // none matches, including when the account's list is null and was replaced by an empty
        // one.
        APIEntry activeAPI = SemVerMatcher.selectLatest(apiName, Collections.singletonList(apiVersion), 0, apiList);
        if (activeAPI == null) {
            throw new IllegalArgumentException("no compatible API found for " + apiName + " " + apiVersion);
        }

        // Records which advertised entry was chosen.
        AbaLog.Companion.v(getClass().getName(), "selected API: " + activeAPI.getName() + " : " + activeAPI.getVersion());

        try {
            // The selected entry's URL becomes the key path; the loader passes it to the client
            // factory as the API path.
            return ((T) apiClients.get(new APICacheKey(account.getId(), clazz, activeAPI.getUrl())));
        } catch (java.lang.ClassCastException e) {
            String localizedMessage = e.getMessage();
            e.printStackTrace();

            String type = account.getTypeEnum().toString();
            String accountName = account.getName();
            String accountId = account.getId().toString();
            String apiClassName = clazz.toString();
            String completePath = activeAPI.getUrl();
            String apiClients = this.apiClients.asMap().toString();

            String infoLog =
                    (localizedMessage!=null?localizedMessage:"no message")
                            + "{"
                            + "\nAccountId=" + accountId + ","
                            + "\nAccountType=" + type + ","
                            + "\nAccountName=" + accountName + ","
                            + "\nApiClass=" + apiClassName + ","
                            + "\nSelectedApiUrl=" + completePath + ","
                            + "\nAPIClients=" + apiClients + "," + "\n}";
            AbaLog.Companion.e("!!CAST Failure 2!!", infoLog);

            // Single retry with the same key; a second failure propagates.
            return ((T) this.apiClients.get(new APICacheKey(account.getId(), clazz, activeAPI.getUrl())));
        }
    }

	/**
	 * Bypasses the cache. getConstructor finds only a public constructor taking a Long, and every
	 * call builds and initializes a new helper. A missing constructor, a constructor failure or a
	 * failing init is rethrown wrapped in RuntimeException.
	 */
	public <T extends AccountApiHelper> T get(Class<T> clazz, Long accountId) {
		T helper = null;

		try {
			Constructor<T> constructor = clazz.getConstructor(Long.class);
			helper = constructor.newInstance(accountId);
			helper.init();

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return helper;
	}

    /**
     * An item without an account gets a result holding one violation with an empty property path,
     * meaning the whole item, and a fixed non-localized message; no helper is looked up. Otherwise
     * the account's cached helper validates, and helper creation can throw from get.
     */
    public ValidationResult validate(Context context, Item item, List<ItemProperty> itemProperties, int flags) {
        ValidationResult validation;

        Long accountId = item.getAccountId();

        if ( accountId == null ) {
            validation = new ValidationResult();
            SchemaViolation validationFacade = new SchemaViolation();
            validationFacade.propertyPath(Collections.emptyList());
            validationFacade.nonLocalizedMessage("not associated with an account");
            validation.schemaViolations.add(validationFacade);
        } else {
            AccountApiHelper accountApi = get(accountId);
            validation = accountApi.validate(context, item, itemProperties, flags);
        }

        return validation;
    }

    /**
     * Merges violations into a map keyed by property path. A failure while merging is printed and
     * swallowed, so the map may be partial or empty, and an empty map gives an empty list.
     */
    public List<String> getLastErrors(Context context, Collection<SchemaViolation> validationErrors, Long accountId) {
        HashMap<String, Set<MessageFactory.ErrorDescriptor>> errorMap = new HashMap<>();
        try {
            MessageFactory.coalesceErrors(errorMap, validationErrors);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //prepare error messages
        ResourceBundle messageResourceBundle = ResourceBundle.getBundle(VALIDATION_MESSAGE_RESOURCE_BUNDLE_BASE_NAME, LocaleUtils.getPrimaryResourceLocale(context));
        // The bundle is loaded before the emptiness check, so a missing bundle throws
        // MissingResourceException even when there are no errors.
        List<String> safeLastErrors = new ArrayList<>();
        if (!errorMap.isEmpty()) {

            // Without an account the raw property keys serve as labels, and only the path cases in
            // the switch below are replaced.
            AccountApiHelper accountApiHelper = null;
            if (accountId != null) {
                accountApiHelper = get(accountId);
            }

            // iterate over each property
            for (Map.Entry<String,Set<MessageFactory.ErrorDescriptor>> propertyErrors : errorMap.entrySet()) {

                // property
                String propName = propertyErrors.getKey();
                // Starts as the raw key and is replaced by the helper's translation when a helper
                // exists.
                CharSequence propLabel = propName;

                // translate property name if accountApiHelper is not null
                if (propLabel != null) {
                    if(accountApiHelper != null)
                        propLabel = accountApiHelper.getPropertyTranslation(context, propName);
                }

                Set<MessageFactory.ErrorDescriptor> errors = propertyErrors.getValue();

                for (MessageFactory.ErrorDescriptor descriptor : errors) {

                    if (propLabel != null) {
                        // Matches the lowercased label only while it still reads like a path such
                        // as "/project", i.e. no helper or a helper that returned the key.
                        // "/activitytype" and "/servicecode" both show the activity-type string.
                        // The switch runs once per descriptor, but after the first replacement the
                        // label is a resource string, so later passes keep it unless that string
                        // is itself one of the cases.
                        switch(propLabel.toString().toLowerCase()) {
                            case "/project":
                                propLabel = context.getString(R.string.project);
                                break;
                            case "/activitytype":
                            case "/servicecode":
                                propLabel = context.getString(R.string.activity_type);
                                break;
                            case "/workpackage":
                                propLabel = context.getString(R.string.work_package);
                                break;
                            case "/absencetype":
                                propLabel = context.getString(R.string.absence_type);
                                break;
                        }
                    }

                    // message text
                    String errorText = MessageFactory.createMessage(messageResourceBundle, descriptor).toString();

                    // put all together
					safeLastErrors.add(((propLabel != null && propLabel.length() > 0) ? propLabel + ": " : "") + errorText);
                }

            }
        }

        // One entry per property and descriptor. Two descriptors on "/project" give two lines,
        // each "<project label>: <message>"; a null or empty label leaves only the message.
        return safeLastErrors;
    }

    /**
     * Reads the item's stored violations through its manager and formats them against the item's
     * account.
     */
    public List<String> getLastErrors(Context context, Item item, ItemManager itemManager) {

        final Collection<SchemaViolation> schemaViolations = itemManager.getValidationError(item);

        return getLastErrors(context, schemaViolations, item.getAccountId());
    }

    /**
     * Same as the item overload, but for a trip and its manager.
     */
    public List<String> getLastErrors(Context context, Trip trip, TripManager tripManager) {

        final Collection<SchemaViolation> schemaViolations = tripManager.getValidationError(trip);

        return getLastErrors(context, schemaViolations, trip.getAccountId());
    }

	/**
	 * The enumerator's own account selects the helper; a null account id makes the cache throw
	 * NullPointerException.
	 */
	public boolean isTimeSpanType(Enumerator parentType) {
		AccountApiHelper accountApiHelper = get(parentType.getAccountId());
		return accountApiHelper.isTimeSpanType(parentType);
	}

    /**
     * A Ninja account with a non-empty list takes the first entry whatever apiName is asked for. A
     * null list throws for every account type. Otherwise every version registered for apiName is a
     * candidate, e.g. 3.0.0 and 4.0.0 for "clik", and the latest compatible advertised entry or
     * null is returned.
     */
    public APIEntry getActiveAPI(AbaCliKAccount account, String apiName) {
        APIEntry activeAPI;

        List<APIEntry> apiList = accountManager.getSupportedAPIs(account);
        if ( account.getTypeEnum() == AbaCliKAccount.Type.ABANINJA
                && apiList != null && apiList.size() > 0 ) {
            activeAPI = apiList.get(0);
        } else if ( apiList == null ) {
            throw new IllegalArgumentException("missing the API list");
        } else {
            BiMap<Version, Class<?>> defVersions = SUPPORTED_APIS.get(apiName);
            if ( defVersions == null ) {
                throw new IllegalArgumentException("API not supported at the client side: " + apiName);
            }

            activeAPI = SemVerMatcher.selectLatest(apiName, defVersions.keySet(), 0, apiList);
        }

        return activeAPI;
    }

    /**
     * Turns a null selection into an IllegalArgumentException whose message names the API and the
     * account's type and name.
     */
    public APIEntry getActiveAPIOrThrow(AbaCliKAccount account, String apiName) {
        APIEntry activeAPI = getActiveAPI(account, apiName);
        if ( activeAPI == null ) {
            throw new IllegalArgumentException("no compatible API found for " + apiName + ", " +
                    "accountType: " + (account != null ? account.getTypeEnum() : "null") + ", " +
                    "accountName: " + (account != null ? account.getName() : "null") );
        }
        return activeAPI;
    }

    /**
     * The caches are built before the fields are assigned. This works because the loaders read
     * accountManager and preferenceManager only when a load runs, which happens after
     * construction.
     */
    public ApiHelper(Application application, DaoSession daoSession, final ItemActionUtils itemActionUtils, AbaCliKAccountManager accountManager, AbaCliKPreferenceManager preferenceManager, NotificationManager notificationManager) {

        // create LoadingCache for APIHelper instances
        CacheBuilder<Object, Object> loadingCacheBuilderAccount = CacheBuilder.newBuilder();
        // Besides explicit invalidation, a helper is rebuilt at most 10 minutes after it was
        // loaded, which picks up a changed server version even without onAPIsChanged.
        loadingCacheBuilderAccount.maximumSize(100L);
        loadingCacheBuilderAccount.expireAfterWrite(10L, TimeUnit.MINUTES);
        // Helpers need no cleanup on removal, so the listener does nothing.
        loadingCacheBuilderAccount.removalListener(new RemovalListener<Long, AccountApiHelper>() {
            @Override
            public void onRemoval(RemovalNotification<Long, AccountApiHelper> notification) {
            }
        });

        accountHelpers = loadingCacheBuilderAccount.build(new CacheLoader<Long, AccountApiHelper>() {
            @Override
            public AccountApiHelper load(Long accountId) {
                AccountApiHelper helper;
                AbaCliKAccount account = ApiHelper.this.accountManager.loadById(accountId);
                // Selection runs before the type check, so even a Ninja account needs a non-null
                // API list with a usable clik entry, although it always gets ApiHelperV3.
                APIEntry activeAPI = getActiveAPIOrThrow(account, API_NAME_CLIK);
                if (account.getTypeEnum() == AbaCliKAccount.Type.ABANINJA) {
                    helper = new ApiHelperV3(accountId);
                } else if(SemVerMatcher.isCompatibleWith(CLIK_API_VERSION_3, activeAPI.getVersion(), 2)){
                    helper = new ApiHelperV3(accountId);
                } else if(SemVerMatcher.isCompatibleWith(CLIK_API_VERSION_4, activeAPI.getVersion(), 2)){
                    helper = new ApiHelperV4(accountId);
                } else {
                    throw new IllegalArgumentException("api version unsupported: " + activeAPI.getVersion());
                }

                // init runs inside the loader, so a cached helper is always initialized. If init
                // throws, nothing is stored and the next get tries again.
                helper.init();

                return helper;
            }
        });

        // create LoadingCache for API client instances
        CacheBuilder<Object, Object> loadingCacheBuilderAPI = CacheBuilder.newBuilder();
        loadingCacheBuilderAPI.maximumSize(100L);
        loadingCacheBuilderAPI.expireAfterWrite(10L, TimeUnit.MINUTES);
        // Runs for every removal (size, expiry or invalidation) and closes clients that implement
        // Closeable. An IOException is logged and does not stop the removal.
        loadingCacheBuilderAPI.removalListener((RemovalListener<APICacheKey, Object>)notification -> {
            Object value = notification.getValue();
            if(value instanceof Closeable) {
                try {
                    ((Closeable) value).close();
                } catch (IOException e) {
                    e.printStackTrace();
                    AbaLog.Companion.e(TAG, "failed to close API instance", e);
                }
            }
        });
        apiClients = loadingCacheBuilderAPI.build(new CacheLoader<APICacheKey, Object>() {
            @Override
            public Object load(APICacheKey key) throws OAuthException, AccountNotFoundException {
                Object apiClient = null;
                // The account is reloaded by id, so the client is built from the account's current
                // URL, mandant and system account.
                AbaCliKAccount account = ApiHelper.this.accountManager.loadById(key.accountId);
                // The branch is chosen by account type rather than key class, so every client for
                // a Ninja account is built by the Ninja factory with the key's path.
                if(account.getTypeEnum() == AbaCliKAccount.Type.ABANINJA)
                {
                    Account systemAccount = ApiHelper.this.accountManager.getSystemAccount(account);
                    String skyAuthUrl = ApiHelper.this.accountManager.getAbaSkyAuthUrls();
                    // The stored refresh token seeds the client, and the token callback writes
                    // renewed tokens back to the same system account so later loads start from
                    // current credentials.
                    String refTokenString = ApiHelper.this.accountManager.peekAuthToken(systemAccount, AbacusAuthenticator.OAUTH_REFRESH_TOKEN_TYPE);

                    List<Interceptor> interceptors = new ArrayList<>();
                    // HttpLoggingInterceptor at BODY level logs headers and full request and
                    // response bodies, and is added only when the preference is on.
                    if(ApiHelper.this.preferenceManager.getBoolean(R.string.pref_key_log_api_calls)) {
                        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
                        interceptors.add(logging);
                    }

                    apiClient =
                            ApiClientFactoryNinja.INSTANCE.getClikApi(
                                    SpringRestOpenID1Client.class,
                                    skyAuthUrl,
                                    key.apiPath,
                                    ApiHelper.this.accountManager.getNinjaApiUrl(),
                                    refTokenString,
                                    null,
                                    null,
                                    tokens -> {
                                        ApiHelper.this.accountManager.setCredentials(systemAccount, tokens);
                                    },
                                    interceptors
                            );
                    // Returns here, so the later class checks never run for Ninja accounts.
                    return apiClient;
                }
                else if (ClikApi.class.equals(key.apiClass) ) {
                    Account systemAccount = ApiHelper.this.accountManager.getSystemAccount(account);
                    // The account's integer mandant is passed to the factory as a string.
                    String mandant = Integer.toString(account.getMandant());
                    String gatewayBaseUrl = account.getUrl();
                    String refTokenString = ApiHelper.this.accountManager.peekAuthToken(systemAccount, AbacusAuthenticator.OAUTH_REFRESH_TOKEN_TYPE);

                    List<Interceptor> interceptors = new ArrayList<>();
                    // Copies every header from getAbacusHeaders onto each outgoing request. It is
                    // placed in the list ahead of the optional logging interceptor.
                    interceptors.add(chain -> {
                        Request request = chain.request();
                        Request.Builder requestBuilder = request.newBuilder();

                        for (Map.Entry<String,String> e: AbaApiUtils.INSTANCE
                                .getAbacusHeaders().entrySet() ) {
                            // addHeader appends rather than replaces, so a header already on the
                            // request is sent with both values.
                            requestBuilder.addHeader(e.getKey(), e.getValue());
                        }

                        Request authenticatedRequest = requestBuilder.build();
                        return chain.proceed(authenticatedRequest);
                    });

                    if(ApiHelper.this.preferenceManager.getBoolean(R.string.pref_key_log_api_calls)) {
                        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
                        interceptors.add(logging);
                    }

                    Settings clientSettings = new Settings();
                    // 30 seconds is 30000 ms, stored as an int.
                    clientSettings.readTimeout = (int) TimeUnit.SECONDS.toMillis(30);

                    apiClient =
                            ApiClientFactory.getClikApi(
                                    SpringRestOpenID1Client.class,
                                    gatewayBaseUrl,
                                    key.apiPath,
                                    mandant,
                                    refTokenString,
                                    null,
                                    clientSettings,
                                    tokens -> {
                                        ApiHelper.this.accountManager.setCredentials(systemAccount, tokens);
                                    },
                                    interceptors
                            );
                } else if ( ch.abacus.api.gen.clik.v4.client.retrofit2.api.ClikApi.class.equals(key.apiClass) ) {
                    Account systemAccount = ApiHelper.this.accountManager.getSystemAccount(account);
                    String mandant = Integer.toString(account.getMandant());
                    String gatewayBaseUrl = account.getUrl();
                    String refTokenString = ApiHelper.this.accountManager.peekAuthToken(systemAccount, AbacusAuthenticator.OAUTH_REFRESH_TOKEN_TYPE);

                    List<Interceptor> interceptors = new ArrayList<>();
                    interceptors.add(chain -> {
                        Request request = chain.request();
                        Request.Builder requestBuilder = request.newBuilder();

                        for (Map.Entry<String,String> e: AbaApiUtils.INSTANCE
                                .getAbacusHeaders().entrySet() ) {
                            requestBuilder.addHeader(e.getKey(), e.getValue());
                        }

                        Request authenticatedRequest = requestBuilder.build();
                        return chain.proceed(authenticatedRequest);
                    });

                    if(ApiHelper.this.preferenceManager.getBoolean(R.string.pref_key_log_api_calls)) {
                        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
                        interceptors.add(logging);
                    }

                    Settings clientSettings = new Settings();
                    clientSettings.readTimeout = (int) TimeUnit.SECONDS.toMillis(30);

                    apiClient = ch.abacus.api.impl.clik.v4.client_retrofit2.ApiClientFactory.getClikApi(
                            SpringRestOpenID1Client.class,
                            gatewayBaseUrl,
                            key.apiPath,
                            mandant,
                            refTokenString,
                            null,
                            clientSettings,
                            tokens -> {
                                ApiHelper.this.accountManager.setCredentials(systemAccount, tokens);
                            },
                            interceptors
                    );
                } else {
                    // Any class without a branch here ends up in this exception, which Guava hands
                    // to getAPIClient's caller wrapped in UncheckedExecutionException.
                    throw new IllegalArgumentException("unsupported/unimplemented API class: " + key.apiClass);
                }

                return apiClient;
            }
        });

        this.application = application;
		this.daoSession = daoSession;
		this.itemActionUtils = itemActionUtils;
		this.accountManager = accountManager;
		this.preferenceManager = preferenceManager;
		this.notificationManager = notificationManager;
	}

    /**
     * key for API instance caching.
     */
    private static class APICacheKey {
        /**
         * All three fields take part in equals and hashCode; the path keeps clients for the same
         * class at different URLs apart.
         */
        public final Long accountId;
        public final Class<?> apiClass;
        public final String apiPath;

        private APICacheKey(Long accountId, Class<?> apiClass, String apiPath) {
            this.apiClass = apiClass;
            this.apiPath = apiPath;
            this.accountId = accountId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Comparing exact classes keeps equals symmetric for any subclass.
            if (o == null || getClass() != o.getClass()) return false;
            APICacheKey that = (APICacheKey) o;
            return java.util.Objects.equals(accountId, that.accountId)
                    && java.util.Objects.equals(apiClass, that.apiClass)
                    && java.util.Objects.equals(apiPath, that.apiPath);
        }

        @Override
        public int hashCode() {
            // Built from the same three fields as equals, which keeps hash lookups consistent with
            // equality.
            return java.util.Objects.hash(accountId, apiClass, apiPath);
        }

        @Override
        public String toString() {
            // This string is what appears for each key in the cache dump written by the
            // cast-failure logs.
            return "APICacheKey{" +
                    "accountId=" + accountId +
                    ", apiClass=" + apiClass +
                    ", apiPath='" + apiPath + '\'' +
                    '}';
        }
    }

}
