/*
 * Stores string preferences in greenDAO Preference rows scoped to either no account (the global
 * instance) or one account id, and layers an in-memory override map over them that app
 * configuration fills. Defaults and selectable values are read by reflection from pref_key_ string
 * resources when the global instance is built, and getAccount creates account instances that copy
 * those maps and the current overrides from the global one. Reads go through doGet, which prefers
 * an override to the stored row, and writes go through doPut, which upserts the row in a
 * transaction. putOverride and removeOverride notify listeners only when the effective value
 * changes.
 */
package ch.abacus.android.abaclik2.manager;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.AbaCliKAccountDao;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Preference;
import ch.abacus.android.abaclik2.data.PreferenceDao;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.lib.manager.preference.AndroidPreferenceManager;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.android.ResourceUtils;

import com.google.common.collect.Iterables;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class AbaCliKPreferenceManager extends AndroidPreferenceManager {

    public static final String PREF_DEFAULT_RESOURCE_PREFIX = "pref_default_";
    public static final String PREF_KEY_RESOURCE_PREFIX = "pref_key_";
    public static final String PREF_VALUES_RESOURCE_PREFIX = "pref_values_";
    public static final String PREF_LABELS_RESOURCE_PREFIX = "pref_labels_";

    public static final  boolean DEBUG = false;

    private static final String TAG = AbaCliKPreferenceManager.class.getName();

    private final AbaCliKAccountDao accountDao;
    /**
     * Null for the global instance, in which case every query built from it matches only rows
     * whose account id is null, so global and per-account rows never mix.
     */
    private final Long              accountId;
    private final PreferenceDao     preferenceDao;
    /**
     * Prebuilt with the key as parameter 0 and the account filter fixed; callers take a per-thread
     * copy before binding the key.
     */
    private final Query<Preference>       qGetByKey;
    private final DeleteQuery<Preference> qDeleteByKey;

    /**
     * Values forced by app configuration; a key present here, even with a null value, hides the
     * stored row and makes the key immutable.
     */
    private final Map<String, String>              overrides        = new HashMap<>();
    /**
     * Maps the preference key string (the text of a pref_key_ resource, not its resource name) to
     * its default as text; a null default value is stored as null.
     */
    private final Map<String, String>              defaults         = new HashMap<>();
    /**
     * Maps a key to an insertion-ordered map of selectable value to label; only keys with a
     * pref_values_ array get an entry.
     */
    private final Map<String, Map<String, String>> selectableValues = new HashMap<>();

    /**
     * Global preference manager
     *
     * @param context Android context
     */
    public AbaCliKPreferenceManager(Context context, DaoSession daoSession) {
        super(context);
        accountDao = daoSession.getAbaCliKAccountDao();
        accountId = null;
        preferenceDao = daoSession.getPreferenceDao();
        qGetByKey = buildGetByKeyQuery(accountId);
        qDeleteByKey = buildDeleteByKeyQuery(accountId);
        // With both flags false the write loop in loadDefaults stores nothing, so this only fills
        // the defaults and selectable values maps.
        loadDefaults(false, false);
    }

    /**
     * Account specific preference manager, that falls back to the global preference manager
     *
     * @param manager Global preference manager
     */
    private AbaCliKPreferenceManager(AbaCliKPreferenceManager manager, long accountId) {
        super(manager.context);
        accountDao = manager.accountDao;
        this.accountId = accountId;
        // These are copies of the global maps at this moment, so later reloads or override changes
        // on the global instance do not reach this one; the inner selectable-value maps are
        // shared, not copied.
        defaults.putAll(manager.defaults);
        overrides.putAll(manager.overrides);
        preferenceDao = manager.preferenceDao;
        selectableValues.putAll(manager.selectableValues);
        // There is no loadDefaults call here, so nothing is written for this account when the
        // instance is created.
        qGetByKey = buildGetByKeyQuery(accountId);
        qDeleteByKey = buildDeleteByKeyQuery(accountId);
    }


    private DeleteQuery<Preference> buildDeleteByKeyQuery(Long accountId) {
        QueryBuilder<Preference> qb = preferenceDao.queryBuilder();
        // The key is a placeholder bound later through setParameter(0, key); the account filter
        // takes no parameter, which keeps the key at index 0.
        qb.where(PreferenceDao.Properties.Key.eq(null));
        if (accountId == null) {
            qb.where(PreferenceDao.Properties.AccountId.isNull());
        } else {
            qb.where(PreferenceDao.Properties.AccountId.eq(accountId));
        }
        return qb.buildDelete();
    }

    /**
     * Uses the same filter as the delete query, so getEntry and doRemove always address the same
     * set of rows.
     */
    private Query<Preference> buildGetByKeyQuery(Long accountId) {
        QueryBuilder<Preference> qb = preferenceDao.queryBuilder();
        qb.where(PreferenceDao.Properties.Key.eq(null));
        if (accountId == null) {
            qb.where(PreferenceDao.Properties.AccountId.isNull());
        } else {
            qb.where(PreferenceDao.Properties.AccountId.eq(accountId));
        }
        return qb.build();
    }

    public void deleteByAccount(long accountId) {
        QueryBuilder<Preference> qb = preferenceDao.queryBuilder();
        qb.where(PreferenceDao.Properties.AccountId.eq(accountId));
        // Removes every row of the account whatever its key; greenDAO leaves entities already
        // loaded into its session cache attached.
        qb.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /** The value of the preference named by the string resource, as text. */
    public String get(int key) {
        return getString(key);
    }

    public AbaCliKPreferenceManager getAccount(AbaCliKAccountManager accountManager, long accountId) {
        // The new instance starts from this instance's defaults and overrides; if the account row
        // no longer exists, those copied overrides are kept as they are and no app configuration
        // is applied.
        AbaCliKPreferenceManager ret = new AbaCliKPreferenceManager(this, accountId);
        AbaCliKAccount account = accountDao.load(accountId);
        if (account != null) {
            ret.applyAppConfig(accountManager, account);
        }
        return ret;
    }

    @Override
    public void loadDefaults(boolean onlyIfMissing, boolean force) {
        /*
         * Default values are specified via resources. Here we try to automatically extract default
         * value as well as selectable values.
         *
         * For every string resource named "pref_key_<NAME>" (e.g. "pref_key_duration_format")
         * the following resources are looked up:
         *
         * - "pref_default_<NAME>": the default value
         * - "pref_values_<NAME>" (optional): a string-array of selectable values
         * - "pref_labels_<NAME>" (optional): a string-array of user-presentable labels for these
         *   values; if missing or of a different length, the values are used as labels
         *
         * The default resource must be a string, boolean, number or string array; arrays are
         * joined with ';' (escaped with a backslash).
         */
        final Resources r = context.getResources();
        final String pkg = context.getApplicationContext().getPackageName();
        // Clearing first lets a reload drop keys whose resources are gone; if the loop below
        // throws, the maps stay filled only up to the failing key.
        defaults.clear();
        this.selectableValues.clear();
        try {
            Field[] fields = R.string.class.getFields();
            for (Field f : fields) {
                final String fName = f.getName();
                if (!fName.startsWith(PREF_KEY_RESOURCE_PREFIX)) {
                    continue;
                }
                // getIdentifier returns 0 when no resource of that name and type exists in the
                // package, so such fields are logged and skipped.
                final int keyId = r.getIdentifier(fName, "string", pkg);
                if (keyId == 0) {
                    AbaLog.Companion.e(TAG, "Failed to get resource id for preference key resource with name : " + fName);
                    continue;
                }
                // Extract the name: e.g. get "format_duration" from "pref_key_format_duration"
                final String strippedName = fName.substring(PREF_KEY_RESOURCE_PREFIX.length());
                // The map key is the resource's text rather than its name, so two pref_key_
                // resources with the same text overwrite each other's entries.
                final String key = r.getString(keyId);

                final String defaultResName = PREF_DEFAULT_RESOURCE_PREFIX + strippedName;
                final String valuesResName = PREF_VALUES_RESOURCE_PREFIX + strippedName;
                final String labelsResName = PREF_LABELS_RESOURCE_PREFIX + strippedName;

                final String[] labels = ResourceUtils.getStringArray(r, labelsResName, pkg);
                final String[] values = ResourceUtils.getStringArray(r, valuesResName, pkg);
                final Object defaultValue = ResourceUtils.getAbstractResourceValue(r, defaultResName, pkg);

                // Without a values array the key gets a default only and no selectable-values
                // entry.
                if (values != null) {
                    Map<String, String> preferenceValues = new LinkedHashMap<>();
                    String[] presentableLabels;
                    if (labels != null) {
                        // For example, three values with two labels is a mismatch, so all three
                        // values serve as their own labels instead of one being dropped.
                        if (labels.length != values.length) {
                            AbaLog.Companion.e(TAG, "Mismatching value/label count for " + key);
                            presentableLabels = values;
                        } else {
                            presentableLabels = labels;
                        }
                    } else {
                        presentableLabels = values;
                    }

                    for (int i = 0; i < values.length; i++) {
                        // LinkedHashMap keeps the resource order for display; a repeated value
                        // keeps its first position but takes the later label.
                        preferenceValues.put(values[i], presentableLabels[i]);
                    }

                    this.selectableValues.put(key, preferenceValues);
                }
                // Single value
                defaults.put(key, resourceToPreferenceString(defaultValue));
            }
        } catch (Exception e) {
            AbaLog.Companion.e(TAG, "Failed to determine preference defaults", e);
        }

        for (Map.Entry<String, String> e : defaults.entrySet()) {
            // force writes every default; otherwise only onlyIfMissing writes, and only for keys
            // that contains reports absent, e.g. force=false with onlyIfMissing=true writes where
            // there is neither an override nor a stored row.
            boolean putDefault = force;
            if (!putDefault) {
                // Do not put default if it's already there
                putDefault = onlyIfMissing && !contains(e.getKey());
            }
            if (putDefault) {
                final String defaultVal = e.getValue();
                doPut(e.getKey(), defaultVal);
            }
        }
    }

    public void applyAppConfig(AbaCliKAccountManager accountManager) {
        // Without a current account nothing changes, and existing overrides stay as they are.
        AbaCliKAccount account = accountManager.getCurrentAccount();
        if (account != null) {
            applyAppConfig(accountManager, account);
        }
    }

    public void applyAppConfig(AbaCliKAccountManager accountManager, AbaCliKAccount account) {
        // Values are gathered over all accounts, not just the given one: the lock is forced on if
        // any account sets it true, forced off only if every account that sets it says false, and
        // released when no account sets it.
        Set<Boolean> appLockActive = getAppSettingSet("appLock.active", Boolean.class, accountManager);
        if (appLockActive.isEmpty()) {
            removeOverride(context.getString(R.string.pref_key_app_lock));
        } else {
            putOverride(context.getString(R.string.pref_key_app_lock), String.valueOf(appLockActive.contains(Boolean.TRUE)));
        }

        // Read from the given account only; null, whether the setting is unset or there is no
        // active app config, removes the override.
        Boolean useEmbedded = getAppSetting("embeddedKeyboard.active", Boolean.class, accountManager, account);
        if (useEmbedded == null) {
            removeOverride(context.getString(R.string.pref_key_use_embedded_keyboard));
        } else {
            putOverride(context.getString(R.string.pref_key_use_embedded_keyboard), String.valueOf(useEmbedded));
        }

        String timeFormat = getAppSetting("global.timeFormat", String.class, accountManager, account);
        // Only these two strings are recognised; any other value or null drops the override, so
        // reads fall back to the stored value.
        if ("decimal".equals(timeFormat)) {
            putOverride(context.getString(R.string.pref_key_duration_format), context.getString(R.string.pref_id_duration_format_decimal_hours));
        } else if ("hoursAndMinutes".equals(timeFormat)) {
            putOverride(context.getString(R.string.pref_key_duration_format), context.getString(R.string.pref_id_duration_format_hours_and_minutes));
        } else {
            removeOverride(context.getString(R.string.pref_key_duration_format));
        }

        // TreeSet sorts the values of all accounts and first() takes the smallest, e.g. intervals
        // 15, 5 and 30 become the override "5".
        TreeSet<Integer> downloadIntervals = new TreeSet<>(getAppSettingSet("synchronization.downloadInterval", Integer.class, accountManager));
        if (downloadIntervals.isEmpty()) {
            removeOverride(context.getString(R.string.pref_key_sync_download_interval));
        } else {
            putOverride(context.getString(R.string.pref_key_sync_download_interval), String.valueOf(downloadIntervals.first()));
        }

        // Uses the same smallest-value-across-all-accounts rule as the download interval.
        TreeSet<Integer> downloadTtls = new TreeSet<>(getAppSettingSet("synchronization.downloadTtl", Integer.class, accountManager));
        if (downloadTtls.isEmpty()) {
            removeOverride(context.getString(R.string.pref_key_sync_download_ttl));
        } else {
            putOverride(context.getString(R.string.pref_key_sync_download_ttl), String.valueOf(downloadTtls.first()));
        }

        TreeSet<Integer> uploadIntervals = new TreeSet<>(getAppSettingSet("synchronization.uploadInterval", Integer.class, accountManager));
        if (uploadIntervals.isEmpty()) {
            removeOverride(context.getString(R.string.pref_key_sync_upload_interval));
        } else {
            putOverride(context.getString(R.string.pref_key_sync_upload_interval), String.valueOf(uploadIntervals.first()));
        }
    }

    @Nullable
    private <T> T getAppSetting(@NonNull String name, @NonNull Class<T> type, @NonNull AbaCliKAccountManager accountManager, AbaCliKAccount account) {
        // Returns null when there is no account or its configuration has no active app config;
        // callers treat that as "not set".
        if (account != null) {
            JsonObject appConfig = accountManager.getConfiguration(account).getActiveAppConfiguration();
            if (appConfig != null) {
                return accountManager.getAppSetting(appConfig, type, name).value;
            }
        }
        return null;
    }

    @NonNull
    private <T> Set<T> getAppSettingSet(@NonNull String name, @NonNull Class<T> type, @NonNull AbaCliKAccountManager accountManager) {
        // HashSet drops duplicates, so the result tells which values occur, not how many accounts
        // use them; an empty set means no account sets the name.
        Set<T> values = new HashSet<>();
        // Iterables.transform is lazy, so each account's configuration is fetched only when the
        // loop reaches it.
        for (JsonObject appConfigurationObj : Iterables.transform(accountManager.loadAllAbacusAccounts(),
                (AbaCliKAccount abaCliKAccount) -> accountManager.getConfiguration(abaCliKAccount)
                .getActiveAppConfiguration())) {
            T value = accountManager.getAppSetting(appConfigurationObj, type, name).value;
            if (value != null) {
                values.add(value);
            }
        }
        return values;
    }


    @Nullable
    private static String resourceToPreferenceString(final Object value) throws IllegalArgumentException {
        if (value == null) {
            return null;
        } else if (value instanceof CharSequence) {
            // Includes Spanned & String
            return value.toString();
        } else if (value instanceof Boolean) {
            return value.toString();
        } else if (value instanceof Number) {
            return value.toString();
        } else if (value instanceof CharSequence[]) {
            StringBuilder str = new StringBuilder();
            StringUtils.implode((CharSequence[]) value, str, '\\', ';');
            return str.toString();
        } else {
            // Thrown out to loadDefaults and caught there, which stops default extraction for all
            // later keys.
            throw new IllegalArgumentException("Unsupported type: " + value.getClass());
        }
    }

    /**
     * Returns the maximum photo resolution for rescaling.
     *
     * @return the photo resolution, or -1 if none could be determined.
     */
    public int getTargetPhotoResolution() {
        final String userResolution = getString(R.string.pref_key_photo_resolution);
        int defaultResolution = -1;
        int result = -1;

        try {
            // Set the global maximum resolution as default
            defaultResolution = Integer.parseInt(getDefaultValue(R.string.pref_default_photo_resolution));
        } catch (NumberFormatException e) {
            // do nothing as the result is already initialized above
        }

        try {
            // Null or "max" in any case takes the default, e.g. a default of "1920" gives 1920; a
            // number such as "1280" is used as is; unparseable text such as "abc" gives -1, not
            // the default.
            if (userResolution != null && !userResolution.equalsIgnoreCase("max")) {
                result = Integer.parseInt(userResolution);
            } else {
                result = defaultResolution;
            }
        } catch (NumberFormatException e) {
            // do nothing as the result is already initialized above
        }

        return result;
    }

    @Override
    @Nullable
    public Map<String, String> getRawSelectableValues(@NonNull String key) {
        return this.selectableValues.get(key);
    }

    @Override
    @Nullable
    public String getSelectableValueLabel(String key, String value) {
        Map<String, String> map = getRawSelectableValues(key);
        // Returns null both when the key has no selectable values and when the value is not among
        // them.
        return map != null ? map.get(value) : null;
    }

    @Override
    public String getRawDefaultValue(@NonNull String key) {
        return this.defaults.get(key);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public Preference getEntry(@NonNull String key) {
        Objects.requireNonNull(key, "key cannot be null");
        // forCurrentThread gives a per-thread copy, so binding the key does not clash with other
        // threads using the shared query; unique() throws if more than one row matches the key in
        // this scope.
        Query<Preference> q = qGetByKey.forCurrentThread();
        q.setParameter(0, key);
        return q.unique();
    }

    // ###########################################################################################

    /**
     * Overrides a value. If a override is present, the given value becomes immutable. {@link #removeOverride(String)}
     * has to be called in order to remove the override and to restore the original value.
     *
     * @param key   Key to override
     * @param value New value.
     * @return Previous override, or null if there was none
     */
    private String putOverride(@NonNull String key, @Nullable String value) {
        // Read before the put so the comparison is against the effective value, which may be an
        // earlier override or the stored row.
        final String oldVal = doGet(key);
        final String ret = overrides.put(key, value);
        // Listeners hear only of real changes: overriding a stored "true" with "true" stays
        // silent, but the key still becomes immutable.
        if (!ch.abacus.android.lib.util.Objects.nullSafeEquals(oldVal, value)) {
            notifyPreferenceChanged(key);
        }
        return ret;
    }

    @Nullable
    private String getOverride(@NonNull String key) {
        return overrides.get(key);
    }

    @Nullable
    private String removeOverride(@NonNull String key) {
        // Checked first so a key without an override returns null and notifies nobody; an override
        // holding null also returns null but is still removed.
        if (overrides.containsKey(key)) {
            final String ret = overrides.remove(key);
            // With the override gone doGet reads the stored row, so listeners fire only if that
            // row differs from the value the override was hiding.
            if (!ch.abacus.android.lib.util.Objects.nullSafeEquals(ret, doGet(key))) {
                notifyPreferenceChanged(key);
            }
            return ret;
        }
        return null;
    }

    public boolean isMutable(@NonNull String key) {
        return !overrides.containsKey(key);
    }

    @Override
    protected boolean doPut(@NonNull final String key, @NonNull final String value) {
        Objects.requireNonNull(key, "key cannot be null");
        // The returned flag means the stored value changed: true for a new row or a different
        // value, false when the value already matches.
        return preferenceDao.getSession().callInTxNoException(new Callable<Boolean>() {
            @Override public Boolean call() throws Exception {
                Preference preference = getEntry(key);
                boolean notify  = true;
                if (preference == null) {
                    // New rows take this instance's account id, which is null for the global
                    // instance, matching the scope getEntry reads.
                    preference = new Preference(null, accountId, key, value);
                } else if (!ch.abacus.android.lib.util.Objects.nullSafeEquals(value, preference.getValue())) {
                    preference.setValue(value);
                } else {
                    notify = false;
                }
                // A row without an id is new and is inserted; an existing row is written only when
                // its value changed.
                if (preference.getId() == null) {
                    preferenceDao.insert(preference);
                } else if (notify) {
                    preferenceDao.update(preference);
                }
                return notify;
            }
        });
    }

    @Override
    @Nullable
    protected String doGet(@NonNull String key) {
        final String ret;
        // containsKey alone would decide this; a key mapped to null still counts, so an override
        // of null makes reads return null even when a stored row exists.
        boolean isOverride = overrides.get(key) != null || overrides.containsKey(key);
        if (isOverride) {
            ret = overrides.get(key);
        } else {
            Preference val = getEntry(key);
            ret = val != null ? val.getValue() : null;
        }
        return ret;
    }

    @Override
    protected boolean doRemove(@NonNull String key) {
        boolean isOverride = overrides.get(key) != null || overrides.containsKey(key);
        // Overridden keys are left untouched and the method reports false.
        if (isOverride) {
            return false;
        } else {
            DeleteQuery<Preference> qd = qDeleteByKey.forCurrentThread();
            qd.setParameter(0, key);
            qd.executeDeleteWithoutDetachingEntities();
            // Returns true even when no row matched the key.
            return true;
        }
    }

    @Override
    public boolean contains(@NonNull String key) {
        // Goes through doGet, so an overridden key counts as present unless its override is null,
        // and defaults not yet stored count as absent.
        return doGet(key) != null;
    }
}
