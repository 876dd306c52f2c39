/*
 * Keeps the app's account rows in the greenDAO database in step with the platform's system
 * accounts of this type, and derives sync behaviour from those rows and the sync preferences. The
 * constructor seeds the built-in accounts, deletes system accounts that have no non-deleted row,
 * and registers preference listeners that rewrite sync modes and reapply periodic syncs when sync
 * preferences change. Per-account configuration lives as one JSON object in each row's properties
 * string; the get/set helpers read and replace named root keys but only change the in-memory
 * entity, so callers persist with update(). Sync requests go from account lists to per-account
 * SyncRequests and on to AbacusSyncWorker, while getSyncState, updateSystemSyncSettings and
 * updateSyncStats combine preferences, connectivity and MetaData records to decide, register and
 * throttle syncing.
 */
package ch.abacus.android.abaclik2.manager;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.PeriodicSync;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.sqlite.db.SupportSQLiteDatabase;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.account.AccountInfo;
import ch.abacus.android.abaclik2.activity.account.properties.LocalAccountConfig;
import ch.abacus.android.abaclik2.auth.AbaOAuth;
import ch.abacus.android.abaclik2.configuration.CommonEnvironmentConfiguration;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.AbaCliKAccountDao;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraintDao;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.MetaData;
import ch.abacus.android.abaclik2.data.MetaDataDao;
import ch.abacus.android.abaclik2.manager.base.BasicAccountManager;
import ch.abacus.android.abaclik2.persistence.filter.internal.RawStatementBuilder;
import ch.abacus.android.abaclik2.persistence.greendao.GreenDaoUtils;
import ch.abacus.android.abaclik2.restriction.RestrictionStore;
import ch.abacus.android.abaclik2.sync.AbacusAccountSync;
import ch.abacus.android.abaclik2.sync.AbacusAuthenticator;
import ch.abacus.android.abaclik2.sync.AbacusContentProvider;
import ch.abacus.android.abaclik2.sync.AbacusSyncService;
import ch.abacus.android.abaclik2.sync.AbacusSyncWorker;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.location.LocationHandler;
import ch.abacus.android.abaclik3.modules.settings.AbacusSetting;
import ch.abacus.android.abaclik3.modules.settings.AbacusSettings;
import ch.abacus.android.abaclik3.utils.dragAndDrop.FabItem;
import ch.abacus.android.abaclik3.utils.tileShortcut.TileShortcutItem;
import ch.abacus.android.abainbox.services.sync.data.AddressItem;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.ConfigurationProperty;
import ch.abacus.android.abainbox.util.SelfServiceFunction;
import ch.abacus.android.abainbox.util.ServerFeature;
import ch.abacus.android.auth.authenticator.AndroidAuthenticator;
import ch.abacus.android.client.AbacusConnector;
import ch.abacus.android.client.Failover;
import ch.abacus.android.client.dto.AccountConfig;
import ch.abacus.android.client.dto.directory.DirectoryClientResponse;
import ch.abacus.android.data.AppSetting;
import ch.abacus.android.data.LayoutConfig;
import ch.abacus.android.lib.gson.GsonUtils;
import ch.abacus.android.lib.manager.preference.Preference;
import ch.abacus.android.lib.manager.preference.PreferenceManager;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.PatternUtils;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.persistence.Order;
import ch.abacus.android.persistence.SQLiteUtils;
import ch.abacus.api.gen.discovery.v1.client.retrofit2.model.APIEntry;
import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.oauth2.dto.TokenRefreshResponse;
import ch.abacus.auth.oauth2.dto.TokenResponse;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.base.Verify;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Ordering;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.oltu.oauth2.common.token.BasicOAuthToken;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;
import org.json.JSONException;
import org.json.JSONObject;
import org.koin.core.scope.Scope;
import org.koin.java.KoinJavaComponent;

/**
 * Account manager specialised for AbaCliKAccount rows; accountManager, accountType,
 * findSystemAccount, getSystemAccount and the user-data helpers used throughout are inherited from
 * BasicAccountManager.
 */
public class AbaCliKAccountManager extends BasicAccountManager<AbaCliKAccount> {

    /**
     * Keys for user data stored on the system account: the AuthType enum name, and "1" or "0"
     * recording whether an HMAC account was set up without a token response (read back by
     * isDisconnected).
     */
    public static final String USER_DATA_AUTHTYPE = "authType";
    public static final String USER_DATA_DISCONNECTED = "disconnected";

    /**
     * Bit flags passed to getSyncState: FLAG_INITIAL (1) allows a one-time download on first run,
     * and FLAG_MANUAL (2) ignores the platform's master auto-sync switch. FLAG_GENERAL (0) sets
     * neither, and 3 sets both.
     */
    public static final int FLAG_GENERAL = 0; // not specific
    public static final int FLAG_INITIAL = 1; // first run after login/setup
    /**
     * Because SYNC_USE_CUSTOM_SERVICE is true, the condition in updateSystemSyncSettings() holds
     * whatever SYNC_USE_ALARM_MANAGER is, so updateAlarmManager runs on every call.
     */
    public static final boolean SYNC_USE_CUSTOM_SERVICE = true;
    public static final boolean SYNC_USE_ALARM_MANAGER = false;
    public static final int FLAG_MANUAL = 2; // manually triggered

    /**
     * Content-type path segments of abaoid URIs (index 6 of the path); getSyncState switches on
     * them to decide how freshness is judged.
     */
    public static final String CONTENT_TYPE_VIEW = "view";

    public static final String CONTENT_TYPE_CONFIG = "config";

    /**
     * Personal account created by the constructor when no row carries its global id; the static
     * block below fills it in before BUILTIN_ACCOUNTS is built, because static initialisers run in
     * textual order.
     */
    public static final AbaCliKAccount BUILTIN_ACCOUNT_PERSONAL = new AbaCliKAccount();

    static {
        // This global id is what the constructor looks up, what getDefaultAccount falls back to
        // and what visibleForInbox excludes.
        BUILTIN_ACCOUNT_PERSONAL.setGlobalId("{BD3D9F7B-A0BA-4344-AE35-D128D95046BF}");
        BUILTIN_ACCOUNT_PERSONAL.setTypeEnum(AbaCliKAccount.Type.STANDALONE);
        BUILTIN_ACCOUNT_PERSONAL.setBusiness(false);
        BUILTIN_ACCOUNT_PERSONAL.setDeleted(false);
        BUILTIN_ACCOUNT_PERSONAL.setReadonly(true);
    }


    /**
     * Immutable set of accounts the constructor guarantees exist; adding an entry here makes every
     * start create that row once.
     */
    public static final Set<AbaCliKAccount> BUILTIN_ACCOUNTS = new ImmutableSet.Builder<AbaCliKAccount>()
            .add(BUILTIN_ACCOUNT_PERSONAL)
            .build();

    private static final String TAG = AbaCliKAccountManager.class.getName();
    /**
     * Throttling limits used by updateSyncStats: at most 100 stored timestamps, more than 10 syncs
     * within a 2-minute window (2 * 60 * 1000 = 120,000 ms) counts as an excess, and an issue is
     * flagged at most once per 10 minutes (600,000 ms).
     */
    public static final long STATS_MAX_SAMPLES = 100;
    public static final long STATS_MAX_SYNCS_PER_INTERVAL = 10;
    public static final long STATS_SYNC_INTERVAL = 2 * 60 * 1000;
    public static final long STATS_SYNC_ISSUE_REPORTING_INTERVAL = 10 * 60 * 1000;

    /**
     * Supplies the environment key that the directory, signing, auth, redirect and AbaNinja URL
     * lookups map to concrete values.
     */
    private final RestrictionStore restrictionStore;
    private final AbaCliKPreferenceManager preferenceManager;

    private final Context context;

    /**
     * Queries built once in the constructor; the eq(null) values are placeholders that each lookup
     * replaces through forCurrentThread(), so threads never share bound parameters.
     */
    private final Query<AbaCliKAccount> queryBySystemAccountName;
    private final Query<AbaCliKAccount> queryByGlobalId;
    private final Query<AbaCliKAccount> queryByName;
    private final Query<AbaCliKAccount> queryByEmail;
    private final Query<AbaCliKAccount> queryByAmIdAndRemoteUserId;
    /**
     * qAccountMetaData binds account id, full OID and OID without query; qGlobalMetaData binds
     * only the two OIDs and has no account condition at all.
     */
    private final Query<MetaData> qAccountMetaData;
    private final Query<MetaData> qGlobalMetaData;

    private final Gson gson;
    private final EventBus eventBus;
    /**
     * Current-account id preference, kept as a field so that onDestroy can unregister its change
     * listener.
     */
    private final Preference<Long> currentAccount;
    private final TaskManager taskManager;
    private final DaoSession daoSession;

    /**
     * Raw database handle, used only for the EXISTS query in areRestrictionsUpToDate.
     */
    private final SupportSQLiteDatabase db;
    /**
     * Started or cleaned up by setCurrentAccount depending on the chosen account's type.
     */
    public LocationHandler locationHandler;

    public static boolean isLocalAccount(AbaCliKAccount account) {
        return account.getTypeEnum() == AbaCliKAccount.Type.STANDALONE;
    }

    /**
     * Checks only the business flag and a non-blank verification code; neither type nor deleted
     * flag is looked at, which is why isAbacusAboAccount adds both.
     */
    public static boolean isAbacusAccount(AbaCliKAccount account) {
        return account.getBusiness() && !StringUtils.isNullOrBlank(account.getVerificationCode());
    }

    /**
     * A deleted account returns false before type and code are consulted.
     */
    public static boolean isAbacusAboAccount(AbaCliKAccount account) {
        if (account.getDeleted()) {
            return false;
        }
        return account.getTypeEnum() == AbaCliKAccount.Type.ABACUS && isAbacusAccount(account);
    }

    public static boolean isAbaNinjaAccount(AbaCliKAccount account) {
        return account.getTypeEnum() == AbaCliKAccount.Type.ABANINJA;
    }

    /**
     * Only ABACUS-type accounts qualify; STANDALONE and ABANINJA ones never carry restrictions
     * here.
     */
    public static boolean canHaveRestrictions(AbaCliKAccount account) {
        return account.getTypeEnum() == AbaCliKAccount.Type.ABACUS;
    }

    /**
     * Order matters: the queries must be built before the built-in and orphan loops, which call
     * loadByGlobalId and loadBySystemAccountName, and the preference listeners are registered
     * before the first updateSystemSyncSettings() so later changes are not missed.
     */
    public AbaCliKAccountManager(Context context, TaskManager taskManager, AbaCliKPreferenceManager preferenceManager,
                                 RestrictionStore restrictionStore, DaoSession daoSession, SupportSQLiteDatabase db, Gson gson, EventBus eventBus, LocationHandler locationHandler) {
        super(context, "ch.abacus.android.abaclik3.account");

        this.context = context;
        this.taskManager = taskManager;
        this.db = db;
        this.daoSession = daoSession;
        this.preferenceManager = preferenceManager;
        this.restrictionStore = restrictionStore;
        this.gson = gson;
        this.eventBus = eventBus;
        this.locationHandler = locationHandler;

        // AndroidAccountId and Deleted placeholders; loadBySystemAccountName binds the name and
        // false, so deleted rows are never matched.
        QueryBuilder<AbaCliKAccount> accountQueryName = daoSession.getAbaCliKAccountDao().queryBuilder();
        accountQueryName.where(AbaCliKAccountDao.Properties.AndroidAccountId.eq(null));
        accountQueryName.where(AbaCliKAccountDao.Properties.Deleted.eq(null));
        queryBySystemAccountName = accountQueryName.build();

        // No Deleted condition here, so a deleted row with the same global id is still found;
        // updateForSystemAccount adopts that row's id instead of inserting a duplicate.
        QueryBuilder<AbaCliKAccount> accountQueryGlobalId = daoSession.getAbaCliKAccountDao().queryBuilder();
        accountQueryGlobalId.where(AbaCliKAccountDao.Properties.GlobalId.eq(null));
        queryByGlobalId = accountQueryGlobalId.build();

        // Name and e-mail queries both exclude deleted rows through their second placeholder and
        // may return several rows.
        QueryBuilder<AbaCliKAccount> accountQueryByName = daoSession.getAbaCliKAccountDao().queryBuilder();
        accountQueryByName.where(AbaCliKAccountDao.Properties.Name.eq(null));
        accountQueryByName.where(AbaCliKAccountDao.Properties.Deleted.eq(null));
        queryByName = accountQueryByName.build();

        QueryBuilder<AbaCliKAccount> accountQueryByEmail = daoSession.getAbaCliKAccountDao().queryBuilder();
        accountQueryByEmail.where(AbaCliKAccountDao.Properties.EMail.eq(null));
        accountQueryByEmail.where(AbaCliKAccountDao.Properties.Deleted.eq(null));
        queryByEmail = accountQueryByEmail.build();

        // Three placeholders bound in this order by loadByAmIdAndRemoteUserId: verification code,
        // remote user id, deleted flag.
        QueryBuilder<AbaCliKAccount> accountQueryByAmIdAndRemoteUserId = daoSession.getAbaCliKAccountDao().queryBuilder();
        accountQueryByAmIdAndRemoteUserId.where(
                AbaCliKAccountDao.Properties.VerificationCode.eq(null),
                AbaCliKAccountDao.Properties.RemoteUserId.eq(null),
                AbaCliKAccountDao.Properties.Deleted.eq(null)
        );
        queryByAmIdAndRemoteUserId = accountQueryByAmIdAndRemoteUserId.build();


        // The two Oid placeholders let one query match a record stored under the full OID or under
        // the OID with its query removed; ordering by Date descending with limit 1 picks the
        // newest of them.
        QueryBuilder<MetaData> qbMetaData = daoSession.getMetaDataDao().queryBuilder();
        qbMetaData.where(MetaDataDao.Properties.AccountId.eq(null));
        qbMetaData.whereOr(
                MetaDataDao.Properties.Oid.eq(null),
                MetaDataDao.Properties.Oid.eq(null)
        );
        qbMetaData.orderDesc(MetaDataDao.Properties.Date);
        qbMetaData.limit(1);
        qAccountMetaData = qbMetaData.build();

        // Same OID match without the AccountId condition, used for the sync statistics records,
        // which getMetaDataForOid looks up with a null account id.
        qbMetaData = daoSession.getMetaDataDao().queryBuilder();
        qbMetaData.whereOr(
                MetaDataDao.Properties.Oid.eq(null),
                MetaDataDao.Properties.Oid.eq(null)
        );
        qbMetaData.orderDesc(MetaDataDao.Properties.Date);
        qbMetaData.limit(1);
        qGlobalMetaData = qbMetaData.build();

        // A built-in account is created only when no row, deleted or not, has its global id, so
        // this runs once per install and does not resurrect a built-in that later got another row
        // with that id.
        for (AbaCliKAccount builtinAccount : BUILTIN_ACCOUNTS) {
            if (loadByGlobalId(builtinAccount.getGlobalId()) != null) {
                continue;
            }
            updateOrCreateAccount(null, builtinAccount, null, true, null);
        }

        // Every platform account of this type without a matching non-deleted row is removed; a
        // failure is logged and the loop goes on with the next account.
        for (Account systemAccount : accountManager.getAccountsByType(accountType)) {
            AbaCliKAccount abaCliKAccount = loadBySystemAccountName(systemAccount.name);
            if (abaCliKAccount == null) {
                try {
                    AbaLog.Companion.w(TAG, "Deleting orphaned account '" + systemAccount.name + "'");
                    removeSystemAccount(null, systemAccount);
                } catch (Throwable t) {
                    t.printStackTrace();
                    AbaLog.Companion.e(TAG, "Deletion of account '" + systemAccount.name + "' failed", t);
                }
            }
        }

        // Shared by both listeners: the profile listener writes the mode and interval keys the
        // second listener watches, and while the lock is held every change notification reaching
        // either listener is ignored. updateSystemSyncSettings therefore runs once per profile
        // change instead of once per written key.
        final AtomicBoolean eventLock = new AtomicBoolean(false);
        preferenceManager.addChangeListener(new PreferenceManager.ChangeListener() {
            @Override
            public void onPreferenceChanged(String key) {
                if (!eventLock.getAndSet(true)) {
                    try {
                        // Profile mapping: automatic sets both modes to automatic with 8-hour
                        // intervals (8 * 3600 = 28,800 s); the WiFi profile does the same with the
                        // WiFi modes; any other value, including null, falls to manual. The
                        // download TTL is 24 hours (86,400 s) in all three branches.
                        String profile = preferenceManager.getString(R.string.pref_key_sync_profile);
                        String upMode, downMode;
                        if (context.getString(ch.abacus.android.abaclik2.R.string.pref_id_sync_profile_automatically).equals(profile)) {
                            upMode = context.getString(ch.abacus.android.abaclik2.R.string.pref_id_sync_upload_mode_automatically);
                            preferenceManager.putString(R.string.pref_key_sync_upload_mode, upMode);
                            preferenceManager.putInt(R.string.pref_key_sync_upload_interval, 8 * 3600);
                            downMode = context.getString(ch.abacus.android.abaclik2.R.string.pref_id_sync_download_mode_automatically);
                            preferenceManager.putString(R.string.pref_key_sync_download_mode, downMode);
                            preferenceManager.putInt(R.string.pref_key_sync_download_interval, 8 * 3600);
                            preferenceManager.putInt(R.string.pref_key_sync_download_ttl, 24 * 3600);
                        } else if (context.getString(ch.abacus.android.abaclik2.R.string.pref_id_sync_profile_automatically_with_wifi).equals(profile)) {
                            upMode = context.getString(ch.abacus.android.abaclik2.R.string.pref_id_sync_upload_mode_automatically_with_wifi);
                            preferenceManager.putString(R.string.pref_key_sync_upload_mode, upMode);
                            preferenceManager.putInt(R.string.pref_key_sync_upload_interval, 8 * 3600);
                            downMode = context.getString(ch.abacus.android.abaclik2.R.string.pref_id_sync_download_mode_automatically_with_wifi);
                            preferenceManager.putString(R.string.pref_key_sync_download_mode, downMode);
                            preferenceManager.putInt(R.string.pref_key_sync_download_interval, 8 * 3600);
                            preferenceManager.putInt(R.string.pref_key_sync_download_ttl, 24 * 3600);
                        } else {
                            upMode = context.getString(ch.abacus.android.abaclik2.R.string.pref_id_sync_upload_mode_manual);
                            preferenceManager.putString(R.string.pref_key_sync_upload_mode, upMode);
                            // Integer.MAX_VALUE seconds stands for no periodic interval;
                            // getGlobalSyncSettings multiplies it by 1000L in long arithmetic
                            // (2,147,483,647,000 ms), so it does not overflow, and manual mode
                            // registers no periodic syncs anyway because the automatic flags stay
                            // false.
                            preferenceManager.putInt(R.string.pref_key_sync_upload_interval, Integer.MAX_VALUE);
                            downMode = context.getString(ch.abacus.android.abaclik2.R.string.pref_id_sync_download_mode_manual);
                            preferenceManager.putString(R.string.pref_key_sync_download_mode, downMode);
                            preferenceManager.putInt(R.string.pref_key_sync_download_interval, Integer.MAX_VALUE);
                            preferenceManager.putInt(R.string.pref_key_sync_download_ttl, 24 * 3600);
                        }
                        // Applied only after every key is written, so the platform sync setup sees
                        // the complete new profile.
                        updateSystemSyncSettings();
                    } finally {
                        // Releasing in finally keeps one failed write from leaving the lock set,
                        // which would silence every later sync preference change.
                        eventLock.set(false);
                    }
                }
            }
        }, context.getString(ch.abacus.android.abaclik2.R.string.pref_key_sync_profile));

        // Handles direct edits of the mode or interval keys, outside a profile change, by
        // reapplying the sync setup for all system accounts.
        preferenceManager.addChangeListener(new PreferenceManager.ChangeListener() {
            @Override
            public void onPreferenceChanged(String key) {
                if (!eventLock.getAndSet(true)) {
                    try {
                        updateSystemSyncSettings();
                    } finally {
                        eventLock.set(false);
                    }
                }
            }
        },
                context.getString(ch.abacus.android.abaclik2.R.string.pref_key_sync_download_mode),
                context.getString(ch.abacus.android.abaclik2.R.string.pref_key_sync_download_interval),
                context.getString(ch.abacus.android.abaclik2.R.string.pref_key_sync_upload_mode),
                context.getString(ch.abacus.android.abaclik2.R.string.pref_key_sync_upload_interval));

        // Brings the platform's periodic syncs in line with the stored preferences at startup,
        // since the listeners fire only on later changes.
        updateSystemSyncSettings();

        currentAccount = preferenceManager.getPreference(PreferenceManager.LONG,
                ch.abacus.android.abaclik2.R.string.pref_key_current_account);
        // On change, subscribers get OnCurrentAccountChangedEvent with the new id (null when the
        // preference is removed) and cached per-account statuses are cleared.
        currentAccount.addChangeListener(new Preference.ChangeListener<Long>() {
            @Override
            public void onPreferenceChanged(String key, Long value) {
                AbaCliKAccountManager.this.eventBus.post(new OnCurrentAccountChangedEvent(value));
                AbaCliKAccountManager.this.clearAccountStatuses();
            }
        });
    }

    /**
     * Reads the ProjSupportTrip server feature from the account properties; false when the feature
     * is missing.
     */
    public boolean canSyncTripsUp(AbaCliKAccount account) {
        return getFeature(account, ServerFeature.ProjSupportTrip, false);

    }

    /**
     * Only ABACUS and ABANINJA accounts can be disconnected: without a platform account they are;
     * with HMAC auth, the "1" flag set by updateOrCreateAccount when no token response was given
     * decides. Other auth types, other account types and unknown ids return false.
     */
    public boolean isDisconnected(Long accountId) {
        AbaCliKAccount account = loadById(accountId);
        if (account != null && (account.getTypeEnum() == AbaCliKAccount.Type.ABACUS || account.getTypeEnum() == AbaCliKAccount.Type.ABANINJA)) {
            Account systemAccount = findSystemAccount(account);
            if (systemAccount == null) {
                return true;
            }
            if (getAuthType(systemAccount) == AbaCliKAccount.AuthType.HMAC) {
                return "1".equals(getUserData(systemAccount, USER_DATA_DISCONNECTED));
            }
        }
        return false;
    }

    /**
     * Returns every row, deleted ones included, sorted in place: ABACUS type first, then business
     * accounts, then by name text. Example: STANDALONE "Me", ABACUS business "Zeta", ABACUS
     * business "Alpha" sort to Alpha, Zeta, Me. A null name compares as the text "null".
     */
    public List<AbaCliKAccount> loadAll() {
        List<AbaCliKAccount> all = daoSession.getAbaCliKAccountDao().loadAll();
        Collections.sort(all,
                (o1, o2) -> ComparisonChain.start()
                        .compareTrueFirst(
                                o1.getTypeEnum() == AbaCliKAccount.Type.ABACUS,
                                o2.getTypeEnum() == AbaCliKAccount.Type.ABACUS)
                        .compareTrueFirst(
                                o1.getBusiness(),
                                o2.getBusiness())
                        .compare(Objects.toString(o1.getName()), Objects.toString(o2.getName()))
                        .result());
        return all;
    }

    /**
     * Keeps loadAll's order; toList() yields an immutable list, so callers cannot add to it.
     */
    public List<AbaCliKAccount> loadAllNonDeleted() {
        return FluentIterable.from(loadAll()).filter(new Predicate<AbaCliKAccount>() {
            @Override
            public boolean apply(AbaCliKAccount account) {
                return !account.getDeleted();
            }
        }).toList();
    }

    /**
     * Same as loadAllNonDeleted but also drops hidden accounts.
     */
    public List<AbaCliKAccount> loadAllNonDeletedNonHidden() {
        return FluentIterable.from(loadAll()).filter(new Predicate<AbaCliKAccount>() {
            @Override
            public boolean apply(AbaCliKAccount account) {
                return !account.getDeleted() && !account.getHidden();
            }
        }).toList();
    }

    /**
     * Inbox accounts are non-deleted ABACUS accounts other than the built-in personal one; the
     * blank check keeps equals() from being called on a null global id.
     */
    public boolean visibleForInbox(AbaCliKAccount account) {
        if (account.getDeleted()) {
            return false;
        }
        // Do not show personal account at all
        if (!StringUtils.isNullOrBlank(account.getGlobalId())) {
            if (account.getGlobalId().equals(BUILTIN_ACCOUNT_PERSONAL.getGlobalId())) {
                return false;
            }
        }

        return account.getTypeEnum() == AbaCliKAccount.Type.ABACUS;

    }

    /**
     * A null id considers all rows; a given id must exist, otherwise AccountNotFoundException is
     * thrown, and an existing account that is not inbox-visible gives an empty list.
     */
    public List<AbaCliKAccount> loadAllForInbox(Long accountId) throws AccountNotFoundException {
        List<AbaCliKAccount> list = new ArrayList<>();

        List<AbaCliKAccount> candidates;

        if (accountId == null) {
            candidates = loadAll();
        } else {
            candidates = Collections.singletonList(getById(accountId));
        }

        for (AbaCliKAccount account : candidates) {
            boolean show = visibleForInbox(account);
            if (show) {
                list.add(account);
            }
        }
        return list;
    }

    /**
     * Non-deleted ABACUS accounts in loadAll order; unlike visibleForInbox there is no global-id
     * check.
     */
    public List<AbaCliKAccount> loadAllAbacusAccounts() {
        return FluentIterable.from(loadAll()).filter(new Predicate<AbaCliKAccount>() {
            @Override
            public boolean apply(AbaCliKAccount account) {
                if (account.getDeleted()) {
                    return false;
                }
                return account.getTypeEnum() == AbaCliKAccount.Type.ABACUS;
            }
        }).toList();
    }

    /**
     * Plain primary-key load returning null when no row exists; getById turns that null into
     * AccountNotFoundException.
     */
    public AbaCliKAccount loadById(Long id) {
        return daoSession.getAbaCliKAccountDao().load(id);
    }

    public AbaCliKAccount getById(Long id) throws AccountNotFoundException {
        AbaCliKAccount account = loadById(id);
        if (account == null) {
            throw new AccountNotFoundException(id, "Account with id=" + id + " not found");
        }
        return account;
    }

    /**
     * Matches deleted rows too; unique() expects at most one row for a global id.
     */
    public AbaCliKAccount loadByGlobalId(String globalId) {
        Query<AbaCliKAccount> query = queryByGlobalId.forCurrentThread();
        query.setParameter(0, SQLiteUtils.toSelectionArg(globalId));
        return query.unique();
    }

    /**
     * Only non-deleted rows; several accounts can share a name or e-mail, so a list is returned.
     */
    public List<AbaCliKAccount> loadByUserDefinedName(String name) {
        Query<AbaCliKAccount> query = queryByName.forCurrentThread();
        query.setParameter(0, name);
        query.setParameter(1, SQLiteUtils.toSelectionArg(false));
        return query.list();
    }

    public List<AbaCliKAccount> loadByUserDefinedEmail(String email) {
        Query<AbaCliKAccount> query = queryByEmail.forCurrentThread();
        query.setParameter(0, email);
        query.setParameter(1, SQLiteUtils.toSelectionArg(false));
        return query.list();
    }


    /**
     * All matches are returned, but more than one is logged as an error: three rows log the count
     * 2 before the text, leaving the choice to the caller.
     */
    public List<AbaCliKAccount> loadByAmIdAndRemoteUserId(String verificationCode, String remoteUserId) {
        Query<AbaCliKAccount> query = queryByAmIdAndRemoteUserId.forCurrentThread();
        query.setParameter(0, verificationCode);
        query.setParameter(1, remoteUserId);
        query.setParameter(2, SQLiteUtils.toSelectionArg(false));
        List<AbaCliKAccount> list = query.list();
        if (list.size() > 1) {
            AbaLog.Companion.e(TAG, (list.size() - 1) + "duplicate account(s) for: amId=" + verificationCode + ",remoteUserId="
                    + remoteUserId);
        }
        return list;
    }

    /**
     * Resolves a platform account name to its non-deleted row: zero rows give null, one row is
     * returned, and more than one throws IllegalStateException naming the count.
     */
    public AbaCliKAccount loadBySystemAccountName(String systemAccountName) {
        Query<AbaCliKAccount> query = queryBySystemAccountName.forCurrentThread();
        query.setParameter(0, systemAccountName);
        query.setParameter(1, SQLiteUtils.toSelectionArg(false));
        List<AbaCliKAccount> resultSet = query.list();
        if (resultSet.size() == 1) {
            return resultSet.get(0);
        } else if (resultSet.size() > 1) {
            throw new IllegalStateException("Account '" + systemAccountName + "' is not unique, "
                    + resultSet.size() + " records found");
        } else {
            return null;
        }
    }

    /**
     * Rejects system accounts of another type with IllegalArgumentException before looking the
     * name up.
     */
    @Override
    public AbaCliKAccount loadBySystemAccount(Account systemAccount) {
        validateSystemAccount(systemAccount);
        return loadBySystemAccountName(systemAccount.name);
    }

    /**
     * Same type check, then the base class lookup that throws AccountNotFoundException instead of
     * returning null.
     */
    public AbaCliKAccount getBySystemAccount(Account systemAccount) throws AccountNotFoundException {
        validateSystemAccount(systemAccount);
        return getBySystemAccountName(systemAccount.name);
    }

    /**
     * Builds an ad-hoc search. Placeholder order is the caller's extraSelection parameters, then
     * six LIKE values, then the Deleted flag; the vars array below is assembled in exactly that
     * order, so any new condition must keep the two in step.
     */
    public List<AbaCliKAccount> getAccounts(String query, String extraSelection, String[] extraSelectionParameters,
                                            Order order) {
        QueryBuilder<AbaCliKAccount> qb = daoSession.getAbaCliKAccountDao().queryBuilder();

        if (extraSelection != null) {
            qb.where(new WhereCondition.StringCondition(extraSelection, extraSelectionParameters));
        }

        // A null pattern adds no text filter, and no LIKE values are appended.
        String likeQuery = PatternUtils.spaceSeparatedToSQLLikePattern(query, true, false, false);
        if (likeQuery != null) {
            qb.whereOr(
                    new WhereCondition.PropertyCondition(AbaCliKAccountDao.Properties.Name, "LIKE ?", likeQuery),
                    new WhereCondition.PropertyCondition(AbaCliKAccountDao.Properties.Description, "LIKE ?", likeQuery),
                    new WhereCondition.PropertyCondition(AbaCliKAccountDao.Properties.Username, "LIKE ?", likeQuery),
                    new WhereCondition.PropertyCondition(AbaCliKAccountDao.Properties.EMail, "LIKE ?", likeQuery),
                    new WhereCondition.PropertyCondition(AbaCliKAccountDao.Properties.VerificationCode, "LIKE ?", likeQuery),
                    new WhereCondition.PropertyCondition(AbaCliKAccountDao.Properties.Url, "LIKE ?", likeQuery)
            );
            // Six copies because each of the six LIKE conditions has its own placeholder, appended
            // after the extra selection parameters to match their position.
            extraSelectionParameters = SQLiteUtils.appendSelectionArgs(extraSelectionParameters,
                    new String[]{likeQuery, likeQuery, likeQuery, likeQuery, likeQuery, likeQuery}
            );
        }

        qb.where(AbaCliKAccountDao.Properties.Deleted.eq(null));

        // The appended 0 binds the Deleted placeholder, which is added last, so only non-deleted
        // rows are listed.
        String[] vars = SQLiteUtils.appendSelectionArg(extraSelectionParameters, 0);
        // When an order is given it is applied to Name, then AndroidAccountId, then Id as
        // tie-breakers; a null declaration leaves the database's order.
        String collatedOrder = SQLiteUtils.getOrderDeclaration(order, null);
        if (collatedOrder != null) {
            qb.orderCustom(AbaCliKAccountDao.Properties.Name, collatedOrder);
            qb.orderCustom(AbaCliKAccountDao.Properties.AndroidAccountId, collatedOrder);
            qb.orderCustom(AbaCliKAccountDao.Properties.Id, collatedOrder);
        }

        Query<AbaCliKAccount> accountsQuery = qb.build();
        if (vars != null) {
            GreenDaoUtils.setParameters(accountsQuery, vars);
        }
        return accountsQuery.list();
    }

    /**
     * The platform account is removed first, using the current activity, which may be null; then
     * the row is physically deleted. Setting deleted and clearing the Android id beforehand means
     * DELETED listeners receive an object carrying those values. MetaData rows are left alone;
     * clearSyncStates is separate.
     */
    public void remove(AbaCliKAccount account) {

        Account systemAccount = findSystemAccount(account);
        if (systemAccount != null) {
            removeSystemAccount(taskManager.getCurrentActivity(), systemAccount);
        }
        account.setAndroidAccountId(null);
        account.setDeleted(true);
        daoSession.getAbaCliKAccountDao().delete(account);
        notifyChangeListeners(Event.DELETED, account);
    }

    /**
     * Throws AccountNotFoundException when the account has no platform account.
     */
    public String getPassword(AbaCliKAccount account) throws AccountNotFoundException {
        return getSystemAccountPassword(getSystemAccount(account));
    }

    private void validateSystemAccount(Account systemAccount) {
        if (!accountType.equals(systemAccount.type)) {
            throw new IllegalArgumentException("invalid account type: " + systemAccount.type
                    + ", expected " + accountType);
        }
    }

    /**
     * Three-step fallback: the account of the newest non-deleted item whose account matches the
     * business flag, else the newest such account by id, else the built-in personal account if not
     * deleted; null when all three miss. A null business argument means true.
     */
    public AbaCliKAccount getDefaultAccount(Boolean business) {
        if (business == null) {
            business = true;
        }
        AbaCliKAccount account;

        QueryBuilder<Item> qbRecentItem = daoSession.getItemDao().queryBuilder();
        qbRecentItem.orderDesc(ItemDao.Properties.Date);
        qbRecentItem.where(ItemDao.Properties.Deleted.eq(null));
        qbRecentItem.limit(1);
        // The join restricts items to non-deleted accounts; the false passed to Business.eq is
        // only a placeholder value.
        Join<Item, AbaCliKAccount> accountJoin = qbRecentItem.join(ItemDao.Properties.AccountId, AbaCliKAccount.class);
        accountJoin.where(AbaCliKAccountDao.Properties.Deleted.eq(null));
        accountJoin.where(AbaCliKAccountDao.Properties.Business.eq(false));
        Query<Item> queryRecentItem = qbRecentItem.build();
        // Placeholders bound in order: item Deleted, joined account Deleted, joined account
        // Business, the last one taking the requested flag.
        queryRecentItem.setParameter(0, SQLiteUtils.toSelectionArg(false));
        queryRecentItem.setParameter(1, SQLiteUtils.toSelectionArg(false));
        queryRecentItem.setParameter(2, SQLiteUtils.toSelectionArg(business));
        Item recentItem = queryRecentItem.unique();
        account = recentItem != null ? recentItem.getAccount() : null;

        if (account != null) {
            return account;
        }

        QueryBuilder<AbaCliKAccount> qbRecentAccount = daoSession.getAbaCliKAccountDao().queryBuilder();
        qbRecentAccount.where(AbaCliKAccountDao.Properties.Deleted.eq(null));
        qbRecentAccount.where(AbaCliKAccountDao.Properties.Business.eq(null));
        // Highest id means most recently inserted, as ids grow with each insert.
        qbRecentAccount.orderDesc(AbaCliKAccountDao.Properties.Id);
        qbRecentAccount.limit(1);
        Query<AbaCliKAccount> queryRecentAccount = qbRecentAccount.build();
        queryRecentAccount.setParameter(0, SQLiteUtils.toSelectionArg(false));
        queryRecentAccount.setParameter(1, SQLiteUtils.toSelectionArg(business));
        account = queryRecentAccount.unique();

        if (account != null) {
            return account;
        }

        // Last resort; it has no business condition, so the personal account is returned even when
        // a business account was asked for.
        QueryBuilder<AbaCliKAccount> qbRecentGlobal = daoSession.getAbaCliKAccountDao().queryBuilder();
        qbRecentGlobal.where(AbaCliKAccountDao.Properties.Deleted.eq(null));
        qbRecentGlobal.where(AbaCliKAccountDao.Properties.GlobalId.eq(null));
        qbRecentGlobal.limit(1);
        Query<AbaCliKAccount> queryRecentGlobal = qbRecentGlobal.build();
        queryRecentGlobal.setParameter(0, SQLiteUtils.toSelectionArg(false));
        queryRecentGlobal.setParameter(1, SQLiteUtils.toSelectionArg(BUILTIN_ACCOUNT_PERSONAL.getGlobalId()));
        account = queryRecentGlobal.unique();

        return account;
    }

    /**
     * Uses the stored id when it still loads a row; a removed or missing preference falls back to
     * getDefaultAccount(null), i.e. the business variant.
     */
    public AbaCliKAccount getCurrentAccount() {
        Long id = preferenceManager.getLongOrNull(R.string.pref_key_current_account);
        AbaCliKAccount account = daoSession.getAbaCliKAccountDao().load(id);
        if (account == null) {
            account = getDefaultAccount(null);
        }
        return account;
    }

    public Long getCurrentAccountId() {
        return getCurrentAccount().getId();
    }

    /**
     * Order matters: the preference is written first, so its listener posts the change event, then
     * the account scope is dropped, then the app config and location tracking are switched to the
     * new account.
     */
    public void setCurrentAccount(AbaCliKAccount account) {
        if (account != null) {
            preferenceManager.putLong(R.string.pref_key_current_account, account.getId());
        } else {
            preferenceManager.remove(R.string.pref_key_current_account);
        }
        // Closing and deleting the Koin account_scope discards the objects created for the
        // previous account so they are not reused for the new one.
        Scope accountScope = KoinJavaComponent.getKoin().getScopeOrNull("account_scope");
        if (accountScope != null) {
            accountScope.close();
            KoinJavaComponent.getKoin().deleteScope("account_scope");
        }

        // Receives the account even when it is null, so the preference manager can reset
        // account-specific app configuration.
        preferenceManager.applyAppConfig(this, account);

        // Location tracking starts for account types other than ABANINJA and STANDALONE and is
        // cleaned up for those two; a null account or null type leaves the handler as it was.
        if (account != null && account.getTypeEnum() != null) {
            if (account.getTypeEnum() != AbaCliKAccount.Type.ABANINJA && account.getTypeEnum() != AbaCliKAccount.Type.STANDALONE) {
                locationHandler.startLocationHandler();
            } else {
                locationHandler.cleanupGeoService();
            }
        }
    }

    /**
     * Maps the configured environment key to its directory URL list; verifyNotNull throws
     * VerifyException when the environment has no entry. The list feeds Failover in
     * downloadAccountConfigurations.
     */
    public List<String> getAbaSkyDirectoryUrls() {
        final String abaskyEnvironmentPrefKey = restrictionStore.getAbaSkyEnvironmentPreference();
        List<String> environments = CommonEnvironmentConfiguration.getAbaskyDirectoryEnvironment(context).get(abaskyEnvironmentPrefKey);
        Verify.verifyNotNull(environments);
        return environments;
    }


    /**
     * Signing and auth lookups work the same way but yield one URL each.
     */
    public String getAbaSkySigningUrls() {
        final String abaskyEnvironmentPrefKey = restrictionStore.getAbaSkyEnvironmentPreference();
        String environment = CommonEnvironmentConfiguration.getAbaskySigningEnvironment(context).get(abaskyEnvironmentPrefKey);
        Verify.verifyNotNull(environment);
        return environment;
    }


    public String getAbaSkyAuthUrls() {
        final String abaskyEnvironmentPrefKey = restrictionStore.getAbaSkyEnvironmentPreference();
        String environment = CommonEnvironmentConfiguration.getAbaskyAuthEnvironment(context).get(abaskyEnvironmentPrefKey);
        Verify.verifyNotNull(environment);
        return environment;
    }

    /**
     * Unlike the other environment lookups this one is not verified, so it returns null for an
     * environment without an AbaNinja entry.
     */
    public String getNinjaApiUrl() {
        final String abaskyEnvironmentPrefKey = restrictionStore.getAbaSkyEnvironmentPreference();
        return CommonEnvironmentConfiguration.getAbaNinjaEnvironment(context).get(abaskyEnvironmentPrefKey);
    }

    /**
     * Only the dev, int, mock and prod environment keys have a redirect; any other key leaves null
     * and verifyNotNull throws VerifyException.
     */
    public String getAbaSkyAuthRedirect() {
        final String abaskyEnvironmentPrefKey = restrictionStore.getAbaSkyEnvironmentPreference();
        final String environment;

        if (abaskyEnvironmentPrefKey.equals(context.getString(ch.abacus.android.abaclik2.R.string.pref_value_abasky_environment_dev))) {
            environment = "ch.abaclik.dev://oauth2/redirect";
        } else if (abaskyEnvironmentPrefKey.equals(context.getString(ch.abacus.android.abaclik2.R.string.pref_value_abasky_environment_int))) {
            environment = "ch.abaclik.alpha://oauth2/redirect";
        } else if (abaskyEnvironmentPrefKey.equals(context.getString(ch.abacus.android.abaclik2.R.string.pref_value_abasky_environment_mock))) {
            environment = "ch.abaclik.beta://oauth2/redirect";
        } else if (abaskyEnvironmentPrefKey.equals(context.getString(ch.abacus.android.abaclik2.R.string.pref_value_abasky_environment_prod))) {
            environment = "ch.abaclik://oauth2/redirect";
        } else {
            environment = null;
        }
        Verify.verifyNotNull(environment);
        return environment;
    }

    /**
     * Returns the token cached on the platform account, or null, without invoking an authenticator
     * or the network.
     */
    public String peekAuthToken(Account account, String authTokenType) {
        return accountManager.peekAuthToken(account, authTokenType);
    }


    /**
     * Refreshes against the account's URL with the fixed client id and scopes that include the
     * account's mandant; the refresh token is read from the platform cache, and a missing platform
     * account throws AccountNotFoundException before any request.
     */
    public TokenRefreshResponse refreshAbacusTokens(AbaCliKAccount account) throws AccountNotFoundException, OAuthException {
        final AndroidAuthenticator authenticator = new AndroidAuthenticator(context);
        final String clientId = "abaclik";
        final Set<String> scope = AbaOAuth.getScopesWithMandant(account.getMandant());
        return authenticator.refreshToken(URI.create(account.getUrl()), clientId, scope, null, peekAuthToken(getSystemAccount(account), AbacusAuthenticator.OAUTH_REFRESH_TOKEN_TYPE));
    }

    /**
     * Writes both tokens as given, including an empty or null refresh token, unlike the private
     * overload below that keeps the stored refresh token in that case.
     */
    public void setCredentials(Account account, TokenResponse tokenResponse) {
        accountManager.setAuthToken(account, AbacusAuthenticator.OAUTH_ACCESS_TOKEN_TYPE, tokenResponse.accessToken);
        accountManager.setAuthToken(account, AbacusAuthenticator.OAUTH_REFRESH_TOKEN_TYPE, tokenResponse.refreshToken);
    }

    public void setCredentials(Account account, TokenRefreshResponse tokenResponse) {
        setCredentials(account, tokenResponse.accessToken, tokenResponse.refreshToken);
    }

    public void setCredentials(Account account, BasicOAuthToken basicOAuthToken) {
        setCredentials(account, basicOAuthToken.getAccessToken(), basicOAuthToken.getRefreshToken());
    }

    /**
     * synchronized so concurrent refreshes through this manager cannot interleave their access and
     * refresh token writes.
     */
    private synchronized void setCredentials(Account account, String accessToken, String refreshToken) {
        accountManager.setAuthToken(account, AbacusAuthenticator.OAUTH_ACCESS_TOKEN_TYPE, accessToken);
        // A null or empty refresh token leaves the stored one untouched, because a refresh
        // response may omit it.
        if (refreshToken != null && !refreshToken.isEmpty()) { //do not wipe out a good refreshtoken in case refresh does not deliver it
            accountManager.setAuthToken(account, AbacusAuthenticator.OAUTH_REFRESH_TOKEN_TYPE, refreshToken);
        }
    }

    /**
     * && binds tighter than ||: syncable means non-deleted and either ABACUS with a verification
     * code, or ABANINJA.
     */
    public boolean hasSyncableType(AbaCliKAccount account) {
        return !account.getDeleted() && account.getTypeEnum() == AbaCliKAccount.Type.ABACUS && account.getVerificationCode() != null
                || !account.getDeleted() && account.getTypeEnum() == AbaCliKAccount.Type.ABANINJA;
    }


    /**
     * Accounts failing visibleForInbox are skipped, which includes every ABANINJA account; a
     * getSystemAccount failure throws AccountNotFoundException and stops the remaining accounts.
     */
    @SafeVarargs
    public final void requestSync(Context context, List<AbaCliKAccount> accounts, Class<? extends SyncHandler>... invocations) throws AccountNotFoundException {
        for (AbaCliKAccount account : accounts) {
            if (!visibleForInbox(account)) {
                continue;
            }
            requestSync(context, account, invocations);
        }
    }

    public void requestSync(Context context, List<AbaCliKAccount> accounts, Collection<Class<? extends SyncHandler>> invocations) throws AccountNotFoundException {
        for (AbaCliKAccount account : accounts) {
            if (!visibleForInbox(account)) {
                continue;
            }
            requestSync(context, account, arrayz(invocations));
        }
    }

    /**
     * Java cannot create a generic array, so a raw Class array sized to the collection is filled
     * and returned.
     */
    public static Class<? extends SyncHandler>[] arrayz(Collection<Class<? extends SyncHandler>> invocations) {
        //noinspection unchecked
        return invocations.toArray(new Class[invocations.size()]);
    }

    /**
     * Resolves each name with loadBySystemAccountName, collects the rows in a set, then applies
     * the same inbox filter as the list overloads.
     */
    @SafeVarargs
    public final void requestSync(Context context, Collection<String> systemAccountNames, Class<? extends SyncHandler>... invocations) throws AccountNotFoundException {
        Set<AbaCliKAccount> accounts = new HashSet<>();
        for (String systemAccountName : systemAccountNames) {
            accounts.add(loadBySystemAccountName(systemAccountName));
        }
        for (AbaCliKAccount account : accounts) {
            if (!visibleForInbox(account)) {
                continue;
            }
            requestSync(context, account, invocations);
        }
    }

    /**
     * Collection overloads convert with arrayz and end in the varargs overload that builds the
     * SyncRequest.
     */
    public void requestSync(Context context, Account systemAccount, Collection<Class<? extends SyncHandler>> invocations) {
        requestSync(context, systemAccount, arrayz(invocations));
    }

    public final void requestSync(Context context, AbaCliKAccount account, Collection<Class<? extends SyncHandler>> invocations) throws AccountNotFoundException {
        requestSync(context, getSystemAccount(account), invocations);
    }

    /**
     * Global extras are copied after the three platform flags and a fresh request id, so they can
     * override them: a request that carries its own id keeps it.
     */
    public static Bundle createSyncExtras(SyncRequest syncRequest) {
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, true);
        extras.putString(AbacusAccountSync.EXTRAS_SYNC_REQUEST_ID, AbacusContentProvider.createRequestId());
        extras.putAll(syncRequest.getGlobalExtras());
        // Written after the global extras, so none of them can replace the serialized request.
        extras.putString(AbacusAccountSync.EXTRAS_SYNC_REQUESTS, SyncRequest.toJSON(syncRequest));
        return extras;
    }

    /**
     * Every requestSync path ends here; scheduling is handed to AbacusSyncWorker, and
     * requireNonNull fails fast on a null context before anything is queued.
     */
    public void requestSync(final Context context, Iterable<SyncRequest> syncRequests) {
        Objects.requireNonNull(context);

        AbacusSyncWorker.schedule(context, syncRequests);
    }

    public void requestSync(Context context, SyncRequest... syncRequests) {
        requestSync(context, Arrays.asList(syncRequests));
    }

    /**
     * Test as to whether the given account is syncable capable.
     *
     * @param account the account
     *
     * @return if account is syncable
     */
    public final boolean isSyncable(Account account) {
        // ContentResolver reports a negative value when syncability is unknown and 0 when not
        // syncable, so only a positive value counts.
        return ContentResolver.getIsSyncable(account, "ch.abacus.android.abaclik3.provider") > 0;
    }

    /**
     * Enable the given sync account.
     *
     * @param account the account
     * @param enabled Whether it should be enabled.
     */
    public final void setSyncEnabled(Account account, boolean enabled) {
        // updateSystemSyncSettings calls this only when the desired value differs from the current
        // one.
        ContentResolver.setSyncAutomatically(account, "ch.abacus.android.abaclik3.provider", enabled);
    }

    /**
     * Test if the given account is enable for sync.
     *
     * @param account the account
     *
     * @return if account should be kept in sync
     */
    public final boolean isSyncEnabled(Account account) {
        return ContentResolver.getSyncAutomatically(account, "ch.abacus.android.abaclik3.provider");
    }

    /**
     * Builds one SyncRequest per call; with no invocations the request carries none, which
     * requestInitialSync uses for its follow-up sync.
     */
    @SafeVarargs
    public final void requestSync(Context context, Account systemAccount, Class<? extends SyncHandler>... invocations) {
        final SyncRequest syncRequest = new SyncRequest(systemAccount);
        for (Class<? extends SyncHandler> invocation : invocations) {
            syncRequest.addInvocation(invocation);
        }
        requestSync(context, Collections.singleton(syncRequest));
    }


    @SafeVarargs
    public final void requestSync(Context context, AbaCliKAccount account, Class<? extends SyncHandler>... invocations) throws AccountNotFoundException {
        requestSync(context, getSystemAccount(account), invocations);
    }

    /**
     * Existing platform accounts are found through the stored androidAccountId, while new ones are
     * named after the account's name.
     */
    @Override
    protected String getCurrentSystemAccountName(AbaCliKAccount account) {
        return account.getAndroidAccountId();
    }

    @Override
    protected String createSystemAccountName(AbaCliKAccount account) {
        return account.getName();
    }

    /**
     * Persists the whole entity and notifies UPDATED listeners; this is how changes made by the
     * set*Property helpers reach the database.
     */
    public void update(AbaCliKAccount account) {
        daoSession.update(account);
        notifyChangeListeners(Event.UPDATED, account);
    }

    /**
     * Creates or updates the row and platform account, then stores auth type, tokens and the HMAC
     * disconnected flag, and finally sets up syncing.
     */
    public Result updateOrCreateAccount(Activity activity, AbaCliKAccount account, AbaCliKAccount.AuthType authType, boolean createNew, String password, TokenResponse tokenResponse) {
        // Captured before the base call, because that call assigns the id on insert and getId()
        // would then be non-null.
        boolean wasNew = account.getId() == null;
        Result result = updateOrCreateAccount(activity, account, null, createNew, password);
        Account systemAccount = findSystemAccount(account);
        setAuthType(account, authType);

        if (tokenResponse != null) {
            setCredentials(systemAccount, tokenResponse);
        }

        // HMAC accounts store "1" when no token response was given and "0" otherwise;
        // isDisconnected reads this flag.
        if (authType == AbaCliKAccount.AuthType.HMAC) {
            setUserData(systemAccount, USER_DATA_DISCONNECTED, tokenResponse == null ? "1" : "0");
        }


        // Sync setup happens only for CREATED and UPDATED; any other Result returns without
        // touching periodic syncs or requesting a sync.
        switch (result) {
            case CREATED:
            case UPDATED: {
                // Periodic syncs are re-derived on every create or update so that type or deletion
                // changes take effect; the initial sync is only requested for accounts that had no
                // id before.
                initSyncSettings(account);
                if (wasNew) {
                    // an account created without a screen (a managed one) syncs with the manager's context
                    requestInitialSync(activity != null ? activity : context, account);
                }
            }
        }
        return result;
    }

    /**
     * Called by the base class with the chosen system account name. A name is required; a row
     * already holding the same global id lends its id, so the account is updated instead of
     * inserted twice, and listeners get CREATED or UPDATED accordingly.
     */
    @Override
    protected void updateForSystemAccount(AbaCliKAccount account, String systemAccountName) {
        if (account.getName() == null) {
            throw new IllegalArgumentException("account.name == null");
        }
        account.setAndroidAccountId(systemAccountName);
        if (account.getGlobalId() != null) {
            AbaCliKAccount oldAccount = loadByGlobalId(account.getGlobalId());
            if (oldAccount != null) {
                account.setId(oldAccount.getId());
            }
        }
        if (account.getId() == null) {
            daoSession.getAbaCliKAccountDao().insert(account);
            notifyChangeListeners(Event.CREATED, account);
        } else {
            daoSession.getAbaCliKAccountDao().update(account);
            notifyChangeListeners(Event.UPDATED, account);
        }
    }

    /**
     * Returns the parsed properties object, or null when the account has none; a root that is not
     * a JSON object makes getAsJsonObject throw.
     */
    public JsonObject getAccountProperties(AbaCliKAccount account) {
        JsonParser parser = new JsonParser();
        String properties = account.getProperties();
        return properties != null ? parser.parse(properties).getAsJsonObject() : null;
    }

    /**
     * Compares serialized text, so writing an equal object returns false and leaves the entity
     * untouched; a true result means only the in-memory entity changed and update() is still
     * needed.
     */
    private boolean setAccountProperties(AbaCliKAccount account, JsonObject properties) {
        boolean modified = !Objects.equals(properties != null ? properties.toString() : null, account.getProperties());

        if (modified) {
            account.setProperties(properties != null ? properties.toString() : null);
        }

        return modified;
    }

    /**
     * Reads the "me" root key as an AddressItem; null when the key is absent.
     */
    public AddressItem getMe(AbaCliKAccount account) {
        JsonElement jsonObject = getRootProperty(account, "me");
        return jsonObject != null ? gson.fromJson(jsonObject, AddressItem.class) : null;
    }

    /**
     * A blank full name is turned into null, so callers can test for null only.
     */
    public String getMeAsString(AbaCliKAccount account) {
        AddressItem me = getMe(account);
        return me != null ? Strings.emptyToNull(me.fullName) : null;
    }

    public void setMe(AbaCliKAccount account, AddressItem me) {
        setRootProperty(account, "me", gson.toJsonTree(me));
    }

    /**
     * An existing object root is reused; any other root, such as null or an array, is replaced by
     * a new object, discarding it. Adding an existing name replaces that key. The boolean from
     * setAccountProperties tells whether the properties text changed.
     */
    public boolean setRootProperty(AbaCliKAccount account, String name, JsonElement jsonElement) {
        JsonElement accountProperties = gson.fromJson(account.getProperties(), JsonElement.class);
        JsonObject rootProperties = accountProperties != null && accountProperties.isJsonObject() ? accountProperties.getAsJsonObject() : new JsonObject();

        rootProperties.add(name, jsonElement);
        return setAccountProperties(account, rootProperties);
    }

    /**
     * The Jackson node goes through its JSON text to become a Gson element, then follows the same
     * merge as the Gson overload.
     */
    public boolean setRootProperty(AbaCliKAccount account, String name, JsonNode jsonNode) {
        JsonElement accountProperties = gson.fromJson(account.getProperties(), JsonElement.class);
        JsonObject rootProperties = accountProperties != null && accountProperties.isJsonObject() ? accountProperties.getAsJsonObject() : new JsonObject();

        rootProperties.getAsJsonObject().add(name, gson.fromJson(jsonNode.toString(), JsonElement.class));
        return setAccountProperties(account, rootProperties);
    }

    /**
     * A null account, missing properties or a missing key all give null; a properties root that is
     * not an object throws.
     */
    private JsonElement getRootProperty(AbaCliKAccount account, String name) {
        if (account != null) {
            JsonElement accountProperties = gson.fromJson(account.getProperties(), JsonElement.class);
            return accountProperties != null ? accountProperties.getAsJsonObject().get(name) : null;
        }
        return null;
    }

    /**
     * Tries each directory URL in turn through Failover until one call succeeds; the config
     * references are taken from the directory entry's "abaclik2" app configs, or null when any
     * step is missing.
     */
    public AccountConfig downloadAccountConfigurations(AccountConfig accountConfig, AccountInfo accountInfo, CommunicationUtil communicationUtil) throws Exception {
        return Failover.callWithFailover(context, getAbaSkyDirectoryUrls(), new Failover.Operation<AccountConfig, URI>() {
            private final List<DirectoryClientResponse.AppConfigRef> configRefs;

            {
                // Instance initialiser: the references are computed once per download and reused
                // for every failover attempt.
                configRefs = accountInfo != null && accountInfo.directoryEntry != null && accountInfo.directoryEntry.appConfigs != null
                        ? accountInfo.directoryEntry.appConfigs.get("abaclik2") : null;
            }

            @Override
            public AccountConfig call(URI currentBase) {

                return communicationUtil.getAccountConfig(currentBase, configRefs, accountConfig);
            }
        });
    }

    public boolean setUserInfo(AbaCliKAccount account, JsonNode userInfo) {
        return setRootProperty(account, "user_info", userInfo);
    }

    /**
     * Read with Jackson, unlike the Gson-based getters; an unparsable properties text turns the
     * IOException into a RuntimeException, and a missing key gives null.
     */
    public JsonNode getUserInfo(AbaCliKAccount account) {
        try {
            String properties = account.getProperties();
            return properties == null ? null : new ObjectMapper().readTree(properties).get("user_info");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean setAbacusSettings(AbaCliKAccount account, List<AbacusSetting> abacusSettings) {
        return setRootProperty(account, "abacus_settings", gson.toJsonTree(abacusSettings));
    }

    /**
     * Null when the key is absent or holds JSON null; otherwise the stored array is rebuilt as a
     * list through a TypeToken, since a plain class literal would lose the element type.
     */
    private List<AbacusSetting> getSettings(AbaCliKAccount account) {
        JsonElement jsonObject = getRootProperty(account, "abacus_settings");
        if (jsonObject == null || jsonObject.isJsonNull()) {
            return null;
        }
        return gson.fromJson(jsonObject, new TypeToken<List<AbacusSetting>>() {
        }.getType());
    }

    public boolean setTileShortcuts(AbaCliKAccount account, List<TileShortcutItem> tileShortcuts) {

        return setRootProperty(account, "tile_shortcuts", gson.toJsonTree(tileShortcuts));
    }

    /**
     * Same null rules as getSettings; the result is declared ArrayList, which matches the list
     * type Gson builds for a List target.
     */
    public ArrayList<TileShortcutItem> getTileShortcuts(AbaCliKAccount account) {
        JsonElement jsonObject = getRootProperty(account, "tile_shortcuts");
        if (jsonObject == null || jsonObject.isJsonNull()) {
            return null;
        }
        return gson.fromJson(jsonObject, new TypeToken<List<TileShortcutItem>>() {
        }.getType());
    }


    public boolean setFabFavorites(AbaCliKAccount account, List<FabItem> favorites) {
        return setRootProperty(account, "favorites", gson.toJsonTree(favorites));
    }

    /**
     * Same null rules; favourites are stored under the "favorites" root key.
     */
    public List<FabItem> getFabFavorites(AbaCliKAccount account) {
        JsonElement jsonObject = getRootProperty(account, "favorites");
        if (jsonObject == null || jsonObject.isJsonNull()) {
            return null;
        }
        return gson.fromJson(jsonObject, new TypeToken<List<FabItem>>() {
        }.getType());
    }

    /**
     * Wraps the stored settings list, or returns null when none are stored.
     */
    public AbacusSettings getAbacusSettings(AbaCliKAccount account) {
        List<AbacusSetting> abacusSettings = getSettings(account);
        return abacusSettings != null ? new AbacusSettings(abacusSettings) : null;
    }

    public boolean setConfiguration(AbaCliKAccount account, AccountConfig accountConfig) {
        return setRootProperty(account, "configuration", gson.toJsonTree(accountConfig));
    }

    /**
     * Returns a non-null AccountConfig unless it throws: missing properties, a missing
     * "configuration" object, or a null parse all give a fresh empty config, while malformed JSON
     * becomes a RuntimeException.
     */
    public AccountConfig getConfiguration(AbaCliKAccount account) {

        try {
            final JSONObject propertiesJson = account.getPropertiesJson();
            if (propertiesJson == null) {
                return new AccountConfig();
            }
            JSONObject configuration = propertiesJson.optJSONObject("configuration");
            if (configuration == null) {
                return new AccountConfig();
            }
            AccountConfig accountConfig = gson.fromJson(configuration.toString(0), AccountConfig.class);
            return accountConfig != null ? accountConfig : new AccountConfig();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * A missing "local_configuration" key parses to null and is replaced by a fresh
     * LocalAccountConfig.
     */
    public LocalAccountConfig getLocalConfiguration(AbaCliKAccount account) {
        JsonElement jsonElement = getRootProperty(account, "local_configuration");
        LocalAccountConfig accountConfig = gson.fromJson(jsonElement, LocalAccountConfig.class);
        accountConfig = accountConfig != null ? accountConfig : new LocalAccountConfig();
        return accountConfig;
    }

    public boolean setLocalConfiguration(AbaCliKAccount account, LocalAccountConfig localAccountConfig) {
        return setRootProperty(account, "local_configuration", gson.toJsonTree(localAccountConfig));
    }

    public boolean setSupportedAPIs(AbaCliKAccount account, List<APIEntry> apiEntries) {
        return setRootProperty(account, "supported_apis", gson.toJsonTree(apiEntries));
    }

    /**
     * ABANINJA accounts always get the fixed AbaNinja entry; other accounts use the stored list,
     * or the built-in fallback when nothing is stored.
     */
    public List<APIEntry> getSupportedAPIs(AbaCliKAccount account) {
        if (account.getTypeEnum() == AbaCliKAccount.Type.ABANINJA) {
            return getAPIForNinja();
        }
        JsonElement jsonElement = getRootProperty(account, "supported_apis");
        if (jsonElement == null || jsonElement.isJsonNull()) {
            return getFallbackAPIEntries();
        } else {
            return gson.fromJson(jsonElement, new TypeToken<List<APIEntry>>() {
            }.getType());
        }
    }

    /**
     * A single fixed API entry (clik 1.0.0), built fresh on each call so callers may change the
     * list.
     */
    public static List<APIEntry> getAPIForNinja() {
        List<APIEntry> result = new ArrayList<>();
        result.add(new APIEntry()
                .title("ninja")
                .name("clik")
                .version("1.0.0")
                .url("/api/clik/v1/"));
        return result;
    }

    /**
     * Used when an account has no stored API list: clik 3.0.0 and proj-employee 1.0.0, with their
     * base paths.
     */
    public static List<APIEntry> getFallbackAPIEntries() {
        List<APIEntry> result = new ArrayList<>();
        result.add(new APIEntry()
                .name("clik")
                .version("3.0.0")
                .url("/api/clik/v3/"));
        result.add(new APIEntry()
                .name("proj-employee")
                .version("1.0.0")
                .url("/api/proj-employee/v1/"));
        return result;
    }


    /**
     * Two layouts are read: when a "features" object key exists, only that object is consulted and
     * a feature missing there gives the default; without it, the feature id is looked up at the
     * root. Malformed JSON becomes a RuntimeException.
     */
    public <T> T getFeature(AbaCliKAccount account, ServerFeature feature, T defaultValue) {
        try {
            final JSONObject propertiesJson = account.getPropertiesJson();
            if (propertiesJson == null) {
                return defaultValue;
            }
            if (propertiesJson.has("features")) {
                JSONObject features = propertiesJson.optJSONObject("features");
                String rawValue = null;
                if (features != null) {
                    rawValue = features.optString(feature.propertyId, null);
                }
                // Unchecked cast: when T does not match the type feature.convert returns, the
                // ClassCastException appears where the caller uses the value.
                return rawValue != null ? (T) feature.convert(rawValue) : defaultValue;
            } else if (propertiesJson.has(feature.propertyId)) {
                return (T) feature.convert(propertiesJson.getString(feature.propertyId));
            } else {
                return defaultValue;
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the parameterised type AppSetting<valueClass> so Gson can decode appSettings[key]
     * from the app configuration; a missing entry yields an empty AppSetting instead of null.
     */
    public <T> AppSetting<T> getAppSetting(JsonObject appConfiguration, Class<T> valueClass, String key) {
        final TypeToken<?> type = TypeToken.getParameterized(AppSetting.class, valueClass);
        final AppSetting<T> property = (AppSetting<T>) GsonUtils.optAbstractJsonObject(gson, appConfiguration, type.getType(), "appSettings", key);
        return property != null ? property : new AppSetting<>();
    }

    /**
     * Follows the key path inside the active app configuration; null when the account, that
     * configuration or the path is missing.
     */
    public LayoutConfig getActiveUIConfiguration(AbaCliKAccount account, String[] path) {
        LayoutConfig layout = null;
        final AccountConfig accountConfig;
        if (account != null) {
            accountConfig = getConfiguration(account);
            if (accountConfig != null) {
                final JsonObject appConfiguration = accountConfig.getActiveAppConfiguration();
                if (appConfiguration != null) {
                    layout = GsonUtils.optJsonObject(gson, appConfiguration, LayoutConfig.class, path);
                }
            }
        }
        return layout;
    }


    /**
     * Reads from the "configurationProperties" object; unlike getFeature, a JSON error is logged
     * and the default returned instead of throwing.
     */
    public <T> T getConfigurationProperty(AbaCliKAccount account, ConfigurationProperty property, T defaultValue) {
        try {
            final JSONObject propertiesJson = account.getPropertiesJson();
            if (propertiesJson == null) {
                return defaultValue;
            }
            JSONObject objectProperties = propertiesJson.optJSONObject("configurationProperties");
            if (objectProperties == null) {
                return defaultValue;
            }

            if (!objectProperties.has(property.id)) {
                return defaultValue;
            }

            // The default is passed to convert as well, so a value that cannot be converted can
            // fall back to it.
            return (T) property.convert(objectProperties.getString(property.id), defaultValue);

        } catch (JSONException e) {
            e.printStackTrace();
            AbaLog.Companion.wtf(TAG, e);
            return defaultValue;
        }
    }


    /**
     * Same lookup under "selfService", but malformed JSON throws a RuntimeException like
     * getFeature.
     */
    public <T> T getSelfServiceFunction(AbaCliKAccount account, SelfServiceFunction property, T defaultValue) {
        try {
            final JSONObject propertiesJson = account.getPropertiesJson();
            if (propertiesJson == null) {
                return defaultValue;
            }
            JSONObject objectProperties = propertiesJson.optJSONObject("selfService");
            if (objectProperties == null) {
                return defaultValue;
            }

            if (!objectProperties.has(property.getPropertyId())) {
                return defaultValue;
            }

            return ((T) property.convert(objectProperties.getString(property.getPropertyId())));

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Does nothing without a platform account. Any auth type other than USER_PASSWORD, null
     * included, clears the stored password.
     */
    public void setAuthType(AbaCliKAccount account, AbaCliKAccount.AuthType authType) {
        Account systemAccount = findSystemAccount(account);
        if (systemAccount != null) {
            setUserData(systemAccount, USER_DATA_AUTHTYPE, authType != null ? authType.name() : null);
            if (authType != AbaCliKAccount.AuthType.USER_PASSWORD) {
                accountManager.clearPassword(systemAccount);
            }
        }
    }

    /**
     * Stored value mapping: no value means USER_PASSWORD, a known enum name maps to itself, and an
     * unknown name or a null account gives NONE.
     */
    public AbaCliKAccount.AuthType getAuthType(Account account) {
        AbaCliKAccount.AuthType result = null;
        if (account != null) {
            String value = getUserData(account, USER_DATA_AUTHTYPE);
            if (value == null) {
                result = AbaCliKAccount.AuthType.USER_PASSWORD;
            } else {
                try {
                    result = AbaCliKAccount.AuthType.valueOf(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result != null ? result : AbaCliKAccount.AuthType.NONE;
    }

    /**
     * Builds abaoid:/ch/abacus/abasky/{verification code}/{remote user id}/{mandant}/view/{rpc}
     * plus query parameters. Example: code V, user R, mandant 7, rpc PROJECT, parent 42 gives
     * abaoid:/ch/abacus/abasky/V/R/7/view/PROJECT?parent=42. A null mandant becomes the segment
     * "null".
     */
    public static Uri getViewOid(AbaCliKAccount account, String rpcName, Map<String, String> params) {
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme("abaoid")
                .encodedPath("/ch/abacus/abasky/")
                .appendPath(account.getVerificationCode())
                .appendPath(account.getRemoteUserId())
                .appendPath(Objects.toString(account.getMandant()))
                .appendPath(CONTENT_TYPE_VIEW)
                .appendPath(rpcName);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return uriBuilder.build();
    }

    /**
     * Same prefix with the content type "item"; getSyncState has no case for it, so such OIDs
     * never report upToDate.
     */
    public static Uri getItemListOid(AbaCliKAccount account, Item.Type type) {
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme("abaoid")
                .encodedPath("/ch/abacus/abasky/")
                .appendPath(account.getVerificationCode())
                .appendPath(account.getRemoteUserId())
                .appendPath(Objects.toString(account.getMandant()))
                .appendPath("item")
                .appendPath(type.name());
        return uriBuilder.build();
    }

    /**
     * The parent parameter is added only when given, so a null parent yields an OID without a
     * query.
     */
    public static Uri getViewOid(AbaCliKAccount account, String rpcName, String parentId) {
        Map<String, String> params = new HashMap<>();
        if (parentId != null) {
            params.put("parent", parentId);
        }
        return getViewOid(account, rpcName, params);
    }

    public static Uri getViewOid(AbaCliKAccount account, Enumerator.Type type, String parentId) {
        return getViewOid(account, type.name(), parentId);
    }

    /**
     * Uses the parent's remote id, not its local id.
     */
    public static Uri getViewOid(AbaCliKAccount account, Enumerator.Type type, Enumerator parent) {
        return getViewOid(account, type.name(), parent != null ? parent.getRemoteId() : null);
    }

    /**
     * Configuration resources use content type "config"; getSyncState judges their freshness by
     * the download TTL.
     */
    public static Uri getConfigOid(AbaCliKAccount account, String resourceName) {
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme("abaoid")
                .encodedPath("/ch/abacus/abasky/")
                .appendPath(account.getVerificationCode())
                .appendPath(account.getRemoteUserId())
                .appendPath(Objects.toString(account.getMandant()))
                .appendPath(CONTENT_TYPE_CONFIG)
                .appendPath(resourceName);
        return uriBuilder.build();
    }

    /**
     * Creates Android sync system OID for the given account.
     *
     * @param account the system account for which the OID is to be created
     *
     * @return an OID built according to our specification
     */
    public static Uri getSyncStatsOid(Account account) {
        // Example: account type T and name N give abaoid:/local/account/T/N/stats/sync, six path
        // segments, so the content type helpers return null for it.
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme("abaoid")
                .encodedPath("/local/account/")
                .appendPath(account.type)
                .appendPath(account.name)
                .appendPath("stats")
                .appendPath("sync");
        return uriBuilder.build();
    }


    /**
     * Path segments of an abasky OID: ch, abacus, abasky, code, user, mandant, type, name at
     * indexes 0 to 7. Eight segments are needed (size > 7) before index 6 is read; shorter paths
     * give null.
     */
    public static String getContentTypeFromOid(Uri oid) {
        // Extract according to specification "/ch/abacus/abasky/{am_id}/{remote_user_id}/{mandant}/{content_type}/{content_name}"
        String contentType = null;
        List<String> pathSegments = oid.getPathSegments();
        if (pathSegments.size() > 7) {
            contentType = pathSegments.get(6);
        }
        return contentType;
    }

    /**
     * Index 7, the content name, under the same eight-segment rule.
     */
    public static String getContentNameFromOid(Uri oid) {
        // Extract according to specification "/ch/abacus/abasky/{am_id}/{remote_user_id}/{mandant}/{content_type}/{content_name}"
        String contentName = null;
        List<String> pathSegments = oid.getPathSegments();
        if (pathSegments.size() > 7) {
            contentName = pathSegments.get(7);
        }
        return contentName;
    }

    /**
     * An orphaned item returns false; otherwise the answer comes from getSyncState with no OID and
     * FLAG_GENERAL, so only preferences, account syncability, connectivity and the master switch
     * decide.
     */
    public boolean shouldUploadAutomatically(Item item) {

        if (item.getAccount() == null) {
            // orphaned items should not be uploaded:
            return false;
        }

        // use default sync flags (normal connection, no initial sync, no manual sync):
        SyncState state = AbaCliKAccountManager.this.getSyncState(item.getAccount(), null, FLAG_GENERAL);

        return state.uploadAutomatically;
    }

    /**
     * Result of getSyncState; fields start false or null and are filled in there.
     */
    public static class SyncState {
        public boolean syncEnabled = false;
        public boolean syncable = false;
        public boolean downloadAutomatically = false;
        public boolean uploadAutomatically = false;
        /**
         * Date of the newest matching MetaData record in epoch milliseconds, or null when there is
         * none or no OID was given.
         */
        public Long date = null;
        public boolean upToDate = false;
        /**
         * Taken from the base class by system account name; compared with == in equals.
         */
        public RuntimeState runtimeState = null;

        /**
         * @return true if automatic synchronization is either scheduled for upload or download and the current
         * synchronization preference (ContentResolver.getMasterSyncAutomatically()) allows for it.
         */
        public boolean syncAutomatically() {
            return syncEnabled && (downloadAutomatically || uploadAutomatically);
        }

        /**
         * Compares every field; date with null-aware equals and runtimeState by identity.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SyncState syncState = (SyncState) o;

            if (syncEnabled != syncState.syncEnabled) return false;
            if (syncable != syncState.syncable) return false;
            if (downloadAutomatically != syncState.downloadAutomatically) return false;
            if (uploadAutomatically != syncState.uploadAutomatically) return false;
            if (upToDate != syncState.upToDate) return false;
            if (date != null ? !date.equals(syncState.date) : syncState.date != null) return false;
            return runtimeState == syncState.runtimeState;

        }

        @Override
        public int hashCode() {
            int result = (syncEnabled ? 1 : 0);
            result = 31 * result + (syncable ? 1 : 0);
            result = 31 * result + (downloadAutomatically ? 1 : 0);
            result = 31 * result + (uploadAutomatically ? 1 : 0);
            result = 31 * result + (date != null ? date.hashCode() : 0);
            result = 31 * result + (upToDate ? 1 : 0);
            result = 31 * result + (runtimeState != null ? runtimeState.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "SyncState{" +
                    "syncEnabled=" + syncEnabled +
                    ", syncable=" + syncable +
                    ", downloadAutomatically=" + downloadAutomatically +
                    ", uploadAutomatically=" + uploadAutomatically +
                    ", date=" + date +
                    ", upToDate=" + upToDate +
                    ", runtimeState=" + runtimeState +
                    '}';
        }
    }

    /**
     * Combines the account's sync settings, the flags, freshness from the MetaData of the OID and
     * the current WiFi state; each automatic flag starts true and is narrowed step by step with
     * AND.
     */
    public SyncState getSyncState(AbaCliKAccount account, Uri oid, int flags) {
        SyncState state = new SyncState();

        // Global settings or account-specific?
        SyncSettings settings = getSyncSettings(account);
        // Runtime state is looked up by the stored androidAccountId.
        state.runtimeState = getRuntimeStateBySystemAccountName(getCurrentSystemAccountName(account));

        // get account availability:
        state.syncable = settings.syncable;
        // A manual request ignores the platform's master auto-sync switch; otherwise that switch
        // decides.
        state.syncEnabled = (flags & FLAG_MANUAL) != 0 || ContentResolver.getMasterSyncAutomatically();

        // assumes data is available offline:
        state.uploadAutomatically = true;
        // Both directions start enabled and are only narrowed below, so any later false condition
        // wins.
        state.downloadAutomatically = true;

        // get upload state as well as requested download state:
        if (oid != null) {
            // Matches a record stored under the exact OID or under the OID without its query part,
            // newest first.
            MetaData metaData = getMetaDataForOid(account, oid);

            state.date = metaData != null && metaData.getDate() != null
                    ? metaData.getDate().getTime()
                    : null;

            String contentType = AbaCliKAccountManager.getContentTypeFromOid(oid);
            if (contentType != null) {
                switch (contentType) {
                    case CONTENT_TYPE_CONFIG: {
                        String name = AbaCliKAccountManager.getContentNameFromOid(oid);
                        if (name != null) {
                            // individual sync handling:
                            state.syncable &= true;
                            if (state.syncable) {
                                // Minimum TTL is 60 s. With the default 86,400 s, age is
                                // 86,400,000 ms and data counts as up to date when its date is no
                                // older than now minus one day; a null date is never up to date.
                                long age = Math.max(60, preferenceManager.getLong(R.string.pref_key_sync_download_ttl, 24 * 3600)) * 1000L;
                                long minimumSyncDate = System.currentTimeMillis() - age;
                                state.upToDate = state.date != null && state.date >= minimumSyncDate;
                            }
                        }
                        break;
                    }
                    case CONTENT_TYPE_VIEW: {
                        // enumeration type sync handling:
                        Enumerator.Type enumeratorType = Enumerator.Type.valueOfNoThrow(AbaCliKAccountManager.getContentNameFromOid(oid));
                        // Only a known enumerator type name gets a freshness check; an unknown
                        // name leaves upToDate false.
                        if (enumeratorType != null) {
                            state.syncable = state.syncable && state.syncable;
                            if (state.syncable) {
                                long age = Math.max(60, preferenceManager.getLong(R.string.pref_key_sync_download_ttl, 24 * 3600)) * 1000L;
                                long minimumSyncDate = System.currentTimeMillis() - age;
                                state.upToDate = state.date != null && state.date >= minimumSyncDate;
                            }
                        }
                        break;
                    }
                }
            }
        } else {
            // no sync state:
            state.upToDate = false;
        }

        // judge wifi/non-wifi downloadAutomatically:
        boolean onWiFi = AbacusConnector.isWifiConnectionActiveAndConnected(context);
        // Download requires automatic mode, or no data yet together with either an initial run in
        // once mode or on-demand download. Example: manual mode, date null, syncable account:
        // on-demand makes it true, but manual mode sets downloadOnWiFiOnly, so off WiFi the result
        // is false.
        boolean shouldDownload = state.downloadAutomatically;
        shouldDownload &= settings.downloadAutomatically
                || (state.date == null && (flags & FLAG_INITIAL) != 0 && settings.downloadOnce)
                || (state.date == null && settings.downloadOnDemand);
        shouldDownload &= !settings.downloadOnWiFiOnly || onWiFi;
        state.downloadAutomatically = shouldDownload;

        // Example: upload mode automatic with WiFi and the device on mobile data gives false;
        // plain automatic ignores the connection.
        state.uploadAutomatically &= (settings.uploadAutomatically && (!settings.uploadOnWiFiOnly || onWiFi));

        // if not syncable than neither uploadAutomatically nor download:
        state.syncEnabled &= state.syncable;

        // final results, if sync is not enabled, then never downloadAutomatically or upload:
        state.downloadAutomatically &= state.syncEnabled;
        // With syncEnabled already ANDed with syncable, a disabled or non-syncable account never
        // uploads or downloads automatically.
        state.uploadAutomatically &= state.syncEnabled;

        return state;
    }

    /**
     * The EXISTS subquery always yields exactly one row holding 0 or 1, so a missing row is
     * treated as an illegal state. Values are appended into the SQL text by RawStatementBuilder,
     * hence the empty argument array.
     */
    private boolean areRestrictionsUpToDate(long refId, int targetType, long minDate) {
        boolean upToDate;
        try (Cursor cursor = db.query("SELECT EXISTS(" +
                        " SELECT " +
                        new RawStatementBuilder()
                                .append(EnumeratorCombinationConstraintDao.Properties.Id.columnName)
                                .append(" FROM ")
                                .append("ENUMERATOR_COMBINATION_CONSTRAINT")
                                .append(" WHERE ")
                                .append(EnumeratorCombinationConstraintDao.Properties.EnumeratorId.columnName)
                                .append(" = ")
                                .appendValue(refId)
                                .append(" AND ")
                                .append(EnumeratorCombinationConstraintDao.Properties.TargetEnumeration.columnName)
                                .append(" = ")
                                .appendValue(targetType)
                                .append(" AND ")
                                .append(EnumeratorCombinationConstraintDao.Properties.Date.columnName)
                                .append(" >= ")
                                .appendValue(minDate)
                                .append(")")
                                .append("AS UP_TO_DATE")
                                .toString(),
                new String[]{})) {
            if (cursor.moveToNext()) {
                upToDate = cursor.getInt(0) != 0;
            } else {
                throw new IllegalStateException();
            }
        }
        return upToDate;
    }

    /**
     * Activity types are checked against project constraints and projects against activity-type
     * constraints; any other or null type counts as up to date.
     */
    public boolean areRestrictionsUpToDate(Enumerator enumerator, long minDate) {
        final Enumerator.Type type = enumerator.getTypeEnum();
        if (type != null) {
            switch (type) {
                case ACTIVITY_TYPE: {
                    return areRestrictionsUpToDate(enumerator.getId(), Enumerator.Type.PROJECT.id, minDate);
                }
                case PROJECT: {
                    return areRestrictionsUpToDate(enumerator.getId(), Enumerator.Type.ACTIVITY_TYPE.id, minDate);
                }
            }
        }
        return true;
    }

    /**
     * Reads the stored statistics for the platform account from the global MetaData record; a
     * missing record or empty extras gives fresh zeroed statistics.
     */
    public SyncStats getSyncStats(Account account) throws Exception {
        SyncStats syncStats = null;
        if (account != null) {
            MetaData metaData = getMetaDataForOid((Long) null, AbaCliKAccountManager.getSyncStatsOid(account));
            if ((metaData != null) && (metaData.getExtras() != null)) {
                syncStats = gson.fromJson(metaData.getExtras(), SyncStats.class);
            }
        }
        if (syncStats == null) {
            syncStats = new SyncStats();
        }
        return syncStats;
    }

    /**
     * Runs the whole read, update and write in one greenDAO transaction, so the statistics record
     * is read and written together. Returns the updated statistics, including the transient
     * reporting fields.
     */
    public SyncStats updateSyncStats(final Account account, final long now, final long syncTimestamp) throws Exception {
        return daoSession.callInTx(new Callable<SyncStats>() {
            @Override
            public SyncStats call() {

                // access current sync info:
                Uri oid = AbaCliKAccountManager.getSyncStatsOid(account);
                MetaData metaData = AbaCliKAccountManager.this.getMetaDataForOid((Long) null, oid);
                if (metaData == null) {
                    metaData = new MetaData();
                    metaData.setDate(new Date());
                    metaData.setOid(oid.toString());
                }
                SyncStats syncStats = metaData.getExtras() != null
                        ? gson.fromJson(metaData.getExtras(), SyncStats.class)
                        : new SyncStats();

                // Start of the sliding window; with now = 1,000,000 ms it is 880,000 ms.
                long minReqTime = now - STATS_SYNC_INTERVAL;

                // update info:
                if (syncStats.lastSyncRequest < syncTimestamp) {
                    // lastSyncRequest only moves forward, so an older timestamp arriving late does
                    // not move it back.
                    syncStats.lastSyncRequest = syncTimestamp;
                }
                // A negative counter can only come from long overflow and is reset to 1.
                if (syncStats.excessCount < 0) {
                    syncStats.excessCount = 1;
                }
                if (syncStats.totalExcessCount < 0) {
                    syncStats.totalExcessCount = 1;
                }
                syncStats.syncTimestamps.add(syncTimestamp);

                // Ascending order puts the oldest sample at index 0 and the expired ones at the
                // front.
                Collections.sort(syncStats.syncTimestamps, new Ordering<Long>() {
                    @Override
                    public int compare(Long left, Long right) {
                        return left.compareTo(right);
                    }
                });
                // One sample is added per call, so removing the oldest single sample keeps the
                // list at 100; that overflow counts as an excess.
                if (syncStats.syncTimestamps.size() > STATS_MAX_SAMPLES) {
                    syncStats.excessCount += 1;
                    syncStats.syncTimestamps.remove(0);
                }

                // count samples older than the sync interval and samples within the interval:
                int expiredCount = 0;
                // Example with now = 1,000,000 and window start 880,000: samples 850,000, 900,000
                // and 990,000 give one expired and two counted; samples later than now are kept
                // but not counted.
                int count = 0;
                for (Long time : syncStats.syncTimestamps) {
                    if (time < minReqTime) {
                        expiredCount++;
                        continue;
                    }
                    if (time <= now) {
                        count++;
                    }
                }

                if (expiredCount > 0) {
                    // the list is sorted, so the expired samples are at the front:
                    syncStats.syncTimestamps.subList(0, expiredCount).clear();
                }

                // More than 10 samples inside the 2-minute window counts as one more excess.
                if (count > STATS_MAX_SYNCS_PER_INTERVAL) {
                    syncStats.excessCount += 1;
                }

                // Reported at most once per 10 minutes: the pending excess is moved into
                // excessCountDelta and totalExcessCount, then reset, and shouldReportIssue tells
                // the caller to report.
                if ((syncStats.excessCount > 0) && (((now) - syncStats.lastIssueReportRequest) >= STATS_SYNC_ISSUE_REPORTING_INTERVAL)) {
                    syncStats.shouldReportIssue = true;
                    syncStats.lastIssueReportRequest = now;
                    syncStats.excessCountDelta = syncStats.excessCount;
                    syncStats.totalExcessCount += syncStats.excessCount;
                    syncStats.excessCount = 0;
                    // missed overflow?
                    if (syncStats.totalExcessCount < 0) {
                        syncStats.totalExcessCount = 1;
                    }
                }

                // persist values in metaData extras:
                metaData.setExtras(gson.toJson(syncStats));

                // stats update:
                if (metaData.getId() == null) {
                    // shouldReportIssue and excessCountDelta are transient, so Gson leaves them
                    // out of the stored extras and they are only seen in the returned object.
                    daoSession.getMetaDataDao().insert(metaData);
                } else {
                    daoSession.getMetaDataDao().update(metaData);
                }

                return syncStats;
            }
        });
    }

    /**
     * Builds settings from preferences alone. Intervals are stored in seconds with a 60 s minimum
     * and converted to milliseconds: 28,800 becomes 28,800,000 ms, and a missing value defaults to
     * 86,400 s. Modes map onto the automatic, once and WiFi flags.
     */
    public SyncSettings getGlobalSyncSettings() {
        // periodic automated sync values:
        SyncSettings settings = new SyncSettings();

        // periodic callback values (download):
        settings.downloadInterval = 1000L * Math.max(60, preferenceManager.getLong(R.string.pref_key_sync_download_interval, 24 * 3600));
        String mode = preferenceManager.getString(R.string.pref_key_sync_download_mode);
        if (context.getString(R.string.pref_id_sync_download_mode_once).equals(mode)) {
            // download only once: connection type gets ignored
            settings.downloadAutomatically = true;
            settings.downloadOnce = true;
        } else if (context.getString(R.string.pref_id_sync_download_mode_once_with_wifi).equals(mode)) {
            // download only once with WIFI: connection type matters
            settings.downloadAutomatically = true;
            settings.downloadOnce = true;
            settings.downloadOnWiFiOnly = true;
        } else if (context.getString(R.string.pref_id_sync_download_mode_automatically).equals(mode)) {
            // download automatically: connection type gets ignored
            settings.downloadAutomatically = true;
        } else if (context.getString(R.string.pref_id_sync_download_mode_automatically_with_wifi).equals(mode)) {
            // download automatically with wifi: connection type matters
            settings.downloadAutomatically = true;
            settings.downloadOnWiFiOnly = true;
        } else {
            // no automated download:
            settings.downloadAutomatically = false;
            // Any unknown or missing download mode means no automatic download.
            settings.downloadOnce = false;
            // this should not have an effect but just in case
            settings.downloadOnWiFiOnly = true;
        }
        // download on demand always allowed (if not disabled):
        settings.downloadOnDemand = true;

        // periodic callback values (upload):
        settings.uploadInterval = 1000L * Math.max(60, preferenceManager.getLong(R.string.pref_key_sync_upload_interval, 24 * 3600));
        // Upload modes have no once variant; an unknown mode disables automatic upload.
        mode = preferenceManager.getString(R.string.pref_key_sync_upload_mode);
        if (context.getString(R.string.pref_id_sync_upload_mode_automatically).equals(mode)) {
            // upload automatically: connection type gets ignored
            settings.uploadAutomatically = true;
            settings.uploadOnWiFiOnly = false;
        } else if (context.getString(R.string.pref_id_sync_upload_mode_automatically_with_wifi).equals(mode)) {
            // upload automatically with wifi: connection type matters
            settings.uploadAutomatically = true;
            settings.uploadOnWiFiOnly = true;
        } else {
            // no automated upload:
            settings.uploadAutomatically = false;
            // this should not have an effect but just in case
            settings.uploadOnWiFiOnly = true;
        }

        // Globally everything is syncable; getSyncSettings narrows this per account.
        settings.syncable = true;

        return settings;
    }

    /**
     * With an account, syncable comes from hasSyncableType and masks automatic download, on-demand
     * download and automatic upload; with a null account the global settings, syncable included,
     * are returned as they are.
     */
    public SyncSettings getSyncSettings(AbaCliKAccount account) {
        SyncSettings settings = getGlobalSyncSettings();

        if (account != null) {
            // account specific settings:
            settings.syncable = hasSyncableType(account);

            // AND with partial enabling conditions:
            settings.downloadAutomatically &= settings.syncable;
            // downloadOnce is not masked here, but getSyncState ANDs syncEnabled with syncable, so
            // it cannot enable a download for a non-syncable account.
            settings.downloadOnDemand &= settings.syncable;
            settings.uploadAutomatically &= settings.syncable;
        }

        return settings;
    }

    /**
     * Deletes all sync related data from the given account.
     *
     * @param account the account
     */
    public void clearSyncStates(final AbaCliKAccount account) {
        // Deletes every MetaData row of the account in one transaction; an account without an id
        // only logs an error. Entities already loaded into the session are not detached by this
        // delete.
        if (account.getId() != null) {
            daoSession.runInTx(new Runnable() {
                @Override
                public void run() {
                    QueryBuilder<MetaData> qb = daoSession.getMetaDataDao()
                            .queryBuilder();
                    qb.where(MetaDataDao.Properties.AccountId.eq(null));
                    DeleteQuery<MetaData> dq = qb.buildDelete();
                    dq.setParameter(0, account.getId());
                    dq.executeDeleteWithoutDetachingEntities();
                }
            });
        } else {
            AbaLog.Companion.e(TAG, "failed to clear sync state, account id is null");
        }
    }

    /**
     * Loads the meta data associated with the given OID, with or without its query part.
     *
     * @param account Account which the data is bound to
     * @param oid     Oid for which a meta data record is associated
     *
     * @return associated meta data, or null if the account has no id
     */
    public MetaData getMetaDataForOid(AbaCliKAccount account, Uri oid) {
        // Returns null when the account has no id, without querying.
        Long accountId = account.getId();
        return account.getId() != null ? getMetaDataForOid(accountId, oid) : null;
    }

    /**
     * Binds the OID both with and without its query, so a record saved under the bare OID also
     * answers a request that carries parameters; with a null account id the global query searches
     * across all accounts.
     */
    private MetaData getMetaDataForOid(Long accountId, Uri oid) {
        Uri noQueryOid = oid.buildUpon().clearQuery().build();
        Query<MetaData> query;
        if (accountId != null) {
            query = qAccountMetaData.forCurrentThread();
            query.setParameter(0, accountId);
            query.setParameter(1, oid.toString());
            query.setParameter(2, noQueryOid.toString());
        } else {
            query = qGlobalMetaData.forCurrentThread();
            query.setParameter(0, oid.toString());
            query.setParameter(1, noQueryOid.toString());
        }

        return query.unique();
    }

    /**
     * Applies the account's sync settings to its platform account; any failure, such as a missing
     * platform account, is logged and not rethrown.
     */
    public void initSyncSettings(AbaCliKAccount account) {
        try {
            updateSystemSyncSettings(getSystemAccount(account), getSyncSettings(account));
        } catch (Exception e) {
            e.printStackTrace();
            AbaLog.Companion.e(TAG, "Sync setup failed", e);
        }
    }

    /**
     * Schedules the initial sync request for the account's type; when automatic sync is allowed
     * for a first run, a second plain request follows. Failures are logged, so account creation
     * still completes.
     */
    public void requestInitialSync(Context context, AbaCliKAccount account) {
        try {
            Account systemAccount = getSystemAccount(account);
            boolean syncAutomatically = getSyncState(account, null, AbaCliKAccountManager.FLAG_INITIAL).syncAutomatically();
            requestSync(context, AbacusAccountSync.createInitialSyncRequest(systemAccount, syncAutomatically, account.getTypeEnum()));
            if (syncAutomatically) {
                requestSync(context, systemAccount);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AbaLog.Companion.e(TAG, "Sync setup failed", e);
        }
    }

    /**
     * Reapplies the sync setup for every platform account of this type, starting with the alarm
     * cancellation.
     */
    public void updateSystemSyncSettings() {
        SyncSettings globalSettings = getGlobalSyncSettings();
        // cancel all known sync services:
        if (SYNC_USE_CUSTOM_SERVICE || SYNC_USE_ALARM_MANAGER) {
            updateAlarmManager(globalSettings);
        }
        for (Account account : getAllSystemAccounts()) {
            // A platform account without a row gets getSyncSettings(null), the global settings
            // with syncable true.
            updateSystemSyncSettings(account, getSyncSettings(loadBySystemAccount(account)));
        }
    }

    /**
     * Alarm description used by updateAlarmManager; a null extras bundle is replaced by
     * Bundle.EMPTY.
     */
    private static class SyncAlarm {
        public String action;
        public Bundle extras;
        public Long triggerAt;
        public long interval;

        public SyncAlarm(String action, Bundle extras, Long triggerAt, long interval) {
            this.action = action;
            this.extras = extras == null ? Bundle.EMPTY : extras;
            this.triggerAt = triggerAt;
            this.interval = interval;
        }

        @Override
        public String toString() {
            return "SyncAlarm{" +
                    "interval=" + interval +
                    ", triggerAt=" + triggerAt +
                    ", extras=" + extras +
                    ", action='" + action + '\'' +
                    '}';
        }
    }

    /**
     * Cancels the upload and download service alarms: a PendingIntent with the same action,
     * component and request code 0 identifies the earlier alarm. No alarm is scheduled here.
     */
    private void updateAlarmManager(SyncSettings settings) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        List<SyncAlarm> alarms = new ArrayList<>();
        alarms.add(new SyncAlarm("upload", Bundle.EMPTY, null, settings.uploadInterval));
        alarms.add(new SyncAlarm("download", Bundle.EMPTY, null, settings.downloadInterval));

        List<Uri> existingOids = new ArrayList<>();
        List<Uri> desiredOids = new ArrayList<>();

        for (SyncAlarm alarm : alarms) {
            Intent intent = new Intent(context, AbacusSyncService.class);
            intent.setAction(alarm.action);
            alarmManager.cancel(PendingIntent.getService(context, 0, intent, 0));
        }
    }

    /**
     * Brings one platform account's periodic syncs to the desired set by diffing: only missing
     * syncs are added and only unwanted ones removed. A null settings object means nothing
     * syncable.
     */
    private void updateSystemSyncSettings(Account systemAccount, SyncSettings settings) {
        if (settings == null) {
            settings = new SyncSettings();
        }

        // system settings:
        boolean systemEnabled = isSyncEnabled(systemAccount);
        boolean enabled = settings.syncable;

        // get periodic sync operations so that we avoid overwriting or duplicating them:
        List<PeriodicSync> existingRegularSyncs = ContentResolver.getPeriodicSyncs(systemAccount, "ch.abacus.android.abaclik3.provider");
        // Desired syncs are built only for a syncable account, so a non-syncable one ends with all
        // existing periodic syncs removed.
        List<PeriodicSync> desiredRegularSyncs = new ArrayList<>();

        // only add if sync is allowed, otherwise they will get removed and additions are ignored:
        if (settings.syncable) {
            // check which kind of periodic sync access we need:
            if (settings.uploadAutomatically) {
                // upload only
                AbaCliKAccount abacusAccount = loadBySystemAccount(systemAccount);
                // Without a row for this platform account, the current account's type picks the
                // upload request.
                SyncRequest syncRequest = AbacusAccountSync.createUploadSyncRequest(systemAccount, (abacusAccount == null ? getCurrentAccount() : abacusAccount).getTypeEnum());
                Bundle periodicExtras = new Bundle();
                periodicExtras.putString("mode", "upload");
                periodicExtras.putString(AbacusAccountSync.EXTRAS_SYNC_REQUESTS, SyncRequest.toJSON(syncRequest));
                // Periods are in seconds, so the millisecond interval is divided by 1000:
                // 28,800,000 ms becomes 28,800 s.
                desiredRegularSyncs.add(new PeriodicSync(systemAccount, "ch.abacus.android.abaclik3.provider", periodicExtras, settings.uploadInterval / 1000L));
            }
            if (settings.downloadAutomatically) {
                // download only
                AbaCliKAccount abacusAccount = loadBySystemAccount(systemAccount);
                SyncRequest syncRequest = AbacusAccountSync.createDownloadSyncRequest(systemAccount, (abacusAccount == null ? getCurrentAccount() : abacusAccount).getTypeEnum());
                Bundle periodicExtras = new Bundle();
                periodicExtras.putString("mode", "download");
                periodicExtras.putString(AbacusAccountSync.EXTRAS_SYNC_REQUESTS, SyncRequest.toJSON(syncRequest));
                // The "mode" extra keeps the upload and download syncs distinct for the same
                // account and authority.
                desiredRegularSyncs.add(new PeriodicSync(systemAccount, "ch.abacus.android.abaclik3.provider", periodicExtras, settings.downloadInterval / 1000L));
            }
        }

        // apply settings:
        List<PeriodicSync> filteredRegularSyncs = new ArrayList<>(desiredRegularSyncs);
        // Diff by PeriodicSync equality. Example: existing {upload 28,800 s}, desired {upload
        // 28,800 s, download 28,800 s}: only download is added and upload stays untouched; if the
        // upload period changes, the old entry is removed and the new one added.
        filteredRegularSyncs.removeAll(existingRegularSyncs);
        existingRegularSyncs = new ArrayList<>(existingRegularSyncs);
        existingRegularSyncs.removeAll(desiredRegularSyncs);

        // mark account syncable
        ContentResolver.setIsSyncable(systemAccount, "ch.abacus.android.abaclik3.provider", settings.syncable ? 1 : 0);
        // Syncability is written every time, while the auto-sync switch is changed only when it
        // differs from what the platform reports.
        if (systemEnabled != enabled) {
            setSyncEnabled(systemAccount, enabled);
        }

        // remove periodic syncs that are no longer needed:
        for (PeriodicSync sync : existingRegularSyncs) {
            // Removal runs before addition because removePeriodicSync matches on account,
            // authority and extras only; run afterwards, it would also remove a re-added entry
            // whose period alone changed.
            ContentResolver.removePeriodicSync(sync.account, sync.authority, sync.extras);
        }

        // add missing periodic syncs:
        for (PeriodicSync sync : filteredRegularSyncs) {
            ContentResolver.addPeriodicSync(sync.account, sync.authority, sync.extras, sync.period);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the current-account listener added in the constructor.
        currentAccount.unregister();
    }

    /**
     * Sync configuration derived from preferences; the defaults (nothing syncable, no automatic
     * sync, Long.MAX_VALUE intervals) are what updateSystemSyncSettings uses when given null.
     */
    public static class SyncSettings {
        public boolean syncable = false;
        public long downloadInterval = Long.MAX_VALUE;
        public boolean downloadAutomatically = false;
        public boolean downloadOnDemand = false;
        public boolean downloadOnWiFiOnly = false;
        public boolean downloadOnce = false;
        public long uploadInterval = Long.MAX_VALUE;
        public boolean uploadAutomatically = false;
        public boolean uploadOnWiFiOnly = false;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SyncSettings that = (SyncSettings) o;

            if (syncable != that.syncable) return false;
            if (downloadInterval != that.downloadInterval) return false;
            if (downloadAutomatically != that.downloadAutomatically) return false;
            if (downloadOnDemand != that.downloadOnDemand) return false;
            if (downloadOnWiFiOnly != that.downloadOnWiFiOnly) return false;
            if (downloadOnce != that.downloadOnce) return false;
            if (uploadInterval != that.uploadInterval) return false;
            if (uploadAutomatically != that.uploadAutomatically) return false;
            return uploadOnWiFiOnly == that.uploadOnWiFiOnly;

        }

        @Override
        public int hashCode() {
            int result = (syncable ? 1 : 0);
            // Folds each long into an int by XOR of its upper and lower 32 bits.
            result = 31 * result + (int) (downloadInterval ^ (downloadInterval >>> 32));
            result = 31 * result + (downloadAutomatically ? 1 : 0);
            result = 31 * result + (downloadOnDemand ? 1 : 0);
            result = 31 * result + (downloadOnWiFiOnly ? 1 : 0);
            result = 31 * result + (downloadOnce ? 1 : 0);
            result = 31 * result + (int) (uploadInterval ^ (uploadInterval >>> 32));
            result = 31 * result + (uploadAutomatically ? 1 : 0);
            result = 31 * result + (uploadOnWiFiOnly ? 1 : 0);
            return result;
        }

        @Override
        public String toString() {
            return "SyncSettings{" +
                    "syncable=" + syncable +
                    ", downloadInterval=" + downloadInterval +
                    ", downloadAutomatically=" + downloadAutomatically +
                    ", downloadOnDemand=" + downloadOnDemand +
                    ", downloadOnWiFiOnly=" + downloadOnWiFiOnly +
                    ", downloadOnce=" + downloadOnce +
                    ", uploadInterval=" + uploadInterval +
                    ", uploadAutomatically=" + uploadAutomatically +
                    ", uploadOnWiFiOnly=" + uploadOnWiFiOnly +
                    '}';
        }
    }

    /**
     * Per-platform-account sync statistics, stored as JSON in a global MetaData record's extras.
     */
    public static class SyncStats {
        public long lastSyncRequest;
        public long excessCount;
        public long totalExcessCount;
        /**
         * Transient, so not serialized by Gson: these are set only by updateSyncStats and reset on
         * every reload.
         */
        public transient boolean shouldReportIssue;
        public transient long excessCountDelta;
        public long lastIssueReportRequest;
        /**
         * After updateSyncStats, the list is ascending and holds only samples at or after the
         * start of the last window, at most 100 of them.
         */
        public List<Long> syncTimestamps = new ArrayList<>();
    }
}
