/*
 * Runs the sync for one account. Static builders fill a SyncRequest with handler invocations and
 * operations. onPerformSync reads that request back from the bundle, checks whether the account
 * may sync and picks an API: Abacus accounts run discovery on the server, while AbaNinja accounts
 * take their first stored API. The private per-operation methods then add version-specific
 * handlers to a task graph, and an anonymous executor runs the graph. Errors go into one shared
 * list, which stops later tasks and is mapped onto the SyncResult. Cancellation works through
 * per-thread run flags that each execution context reads.
 */
package ch.abacus.android.abaclik2.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.account.AccountInfo;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.api.RestSyncHandler;
import ch.abacus.android.abaclik2.api.clik.ApiHelper;
import ch.abacus.android.abaclik2.api.clik.v3.sync.handler.EntryCollectionRestSyncHandler;
import ch.abacus.android.abaclik2.api.clik.v3.sync.handler.EntryRestSyncHandler;
import ch.abacus.android.abaclik2.api.clik.v3.sync.handler.EnumeratorConstraintsRestSyncHandler;
import ch.abacus.android.abaclik2.api.clik.v3.sync.handler.EnumeratorRestSyncHandler;
import ch.abacus.android.abaclik2.api.clik.v3.sync.mapper.DBToEnumeratorMapper;
import ch.abacus.android.abaclik2.application.AbaClikApplicationProperties;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.manager.base.BasicAccountManager;
import ch.abacus.android.abaclik2.sync.base.AbaClikSyncTaskGraph;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.Step;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik2.sync.base.Task;
import ch.abacus.android.abaclik2.sync.base.TaskGraph;
import ch.abacus.android.abaclik2.sync.impl.common.handler.AbaClikExternalStorageHandler;
import ch.abacus.android.abaclik2.sync.impl.legacy.handler.LegacySyncHandler;
import ch.abacus.android.abaclik3.api.abacus.v3.calls.AbsenceRestSyncHandlerAbacus;
import ch.abacus.android.abaclik3.api.abacus.v3.calls.ActivityRestSyncHandlerAbacus;
import ch.abacus.android.abaclik3.api.abacus.v3.calls.ExpenseRestSyncHandlerAbacus;
import ch.abacus.android.abaclik3.api.abacus.v3.calls.GeozoneRestSyncHandlerAbacus;
import ch.abacus.android.abaclik3.api.abacus.v3.calls.GeozoneTriggerRestSyncHandlerAbacus;
import ch.abacus.android.abaclik3.api.abacus.v3.calls.InOutRestSyncHandlerAbacus;
import ch.abacus.android.abaclik3.api.abacus.v3.calls.SettingsRestSyncHandlerAbacus;
import ch.abacus.android.abaclik3.api.abacus.v3.calls.TransactionsRestSyncHandlerAbacus;
import ch.abacus.android.abaclik3.api.abaninja.RestSyncHandlerNinja;
import ch.abacus.android.abaclik3.api.abaninja.calls.ActivityTypeRestSyncHandlerNinja;
import ch.abacus.android.abaclik3.api.abaninja.calls.AddressRestSyncHandlerNinja;
import ch.abacus.android.abaclik3.api.abaninja.calls.BaseInfoRestSyncHandlerNinja;
import ch.abacus.android.abaclik3.api.abaninja.calls.CompaniesRestSyncHandlerNinja;
import ch.abacus.android.abaclik3.api.abaninja.calls.CreditCardsRestSyncHandlerNinja;
import ch.abacus.android.abaclik3.api.abaninja.calls.DownloadNinjaMasterDataRestSyncHandler;
import ch.abacus.android.abaclik3.api.abaninja.calls.ExpenseUploadItemsHandlerNinja;
import ch.abacus.android.abaclik3.api.abaninja.calls.NinjaItemsSyncHandler;
import ch.abacus.android.abaclik3.api.abaninja.calls.ProductServicesRestSyncHandlerNinja;
import ch.abacus.android.abaclik3.api.abaninja.calls.TransactionsRestSyncHandlerNinja;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abainbox.services.sync.response.AuthenticationStatus;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.RequestBuilder;
import ch.abacus.android.client.Failover;
import ch.abacus.android.client.dto.directory.DirectoryClientResponse;
import ch.abacus.android.lib.message.ErrorDescriptor;
import ch.abacus.android.lib.message.Status;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.android.ParcelableUtils;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.message.Message;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EntryCollectionType;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.discovery.v1.client.retrofit2.model.APIEntry;
import ch.abacus.api.impl.discovery.v1.ApiClientFactory;
import ch.abacus.api.impl.discovery.v1.SemVerMatcher;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;
import org.koin.java.KoinJavaComponent;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Main entry point for the account sync. Among others, this class provides means to:
 * <ul>
 * <li>update and keep track of the installed APIs
 * <li>perform sync operations against the enabled APIs
 * </ul>
 */
public class AbacusAccountSync {

  /**
   * The class's full name serves as the log tag and as the prefix of the bundle extra keys below,
   * which keeps those keys apart from other extras in the same bundle.
   */
  private static final String TAG = AbacusAccountSync.class.getName();

  private static final boolean FIX_API_URLS = false;

  /**
   * Bit stored as the value in syncThreadFlags. isCancelled masks with it, so a key whose value
   * lacks this bit, or a key with no entry at all, counts as cancelled.
   */
  private static final int SYNC_THREAD_RUN = 1;

  /**
   * A compile-time switch that gates three things: the legacy, inbox and Ninja entries in the
   * handler registry, the PAD API and Ninja download additions in the request builders, and the
   * LegacySyncHandler branch when tasks run.
   */
  public static final boolean USE_LEGACY_HANDLERS = true;

  /**
   * Bundle keys that onPerformSync reads: the request id string, the SyncRequest serialized as
   * JSON, and the optional force-update boolean.
   */
  public static final String EXTRAS_SYNC_REQUEST_ID    = TAG + ":syncRequestId";
  public static final String EXTRAS_SYNC_REQUESTS      = TAG + ":syncHandlerInvocations";
  /**
   * When absent, onPerformSync falls back to the platform's manual-sync flag, so only callers that
   * want to override that default need to set it.
   */
  public static final String EXTRA_FORCE_UPDATE        = TAG + ":forceUpdate";

  /**
   * The handler classes handed to AbaClikSyncTaskGraph on every sync. Both the v3 and the v4 REST
   * handlers are listed, because which of them the operations add depends on the API version
   * selected at run time.
   */
  public final static List<Class<? extends SyncHandler>> KNOWN_SYNC_HANDLERS;
  static {
    // Built in a mutable list and wrapped as unmodifiable at the end, so no caller can change the
    // registry after class initialisation.
    final List<Class<? extends SyncHandler>> syncHandlers = new ArrayList<>();
    if (USE_LEGACY_HANDLERS) {
      syncHandlers.add(ch.abacus.android.abaclik2.sync.impl.legacy.handler.AbaClikDownloadConfigurationsHandler.class);
    }
    // The external storage handler is registered whatever the legacy flag says, just as
    // addAbacusDefaultSyncHandlers always adds it.
    syncHandlers.add(ch.abacus.android.abaclik2.sync.impl.common.handler.AbaClikExternalStorageHandler.class);
    if (USE_LEGACY_HANDLERS) {
      syncHandlers.add(ch.abacus.android.abainbox.services.sync.InboxConfigSyncHandler.class);
      syncHandlers.add(ch.abacus.android.abainbox.services.sync.InboxUploadSyncHandler.class);
      syncHandlers.add(ch.abacus.android.abainbox.services.sync.InboxSyncMessagesHandler.class);
      syncHandlers.add(ch.abacus.android.abainbox.services.sync.InboxSyncTasksHandler.class);
      syncHandlers.add(ch.abacus.android.abainbox.services.sync.InboxSyncEssDossierDocumentsHandler.class);
      syncHandlers.add(ch.abacus.android.abaclik3.api.abaninja.calls.AddressRestSyncHandlerNinja.class);
      syncHandlers.add(ch.abacus.android.abaclik3.api.abaninja.calls.CreditCardsRestSyncHandlerNinja.class);
      syncHandlers.add(ch.abacus.android.abaclik3.api.abaninja.calls.BaseInfoRestSyncHandlerNinja.class);
      syncHandlers.add(ProductServicesRestSyncHandlerNinja.class);
      syncHandlers.add(ch.abacus.android.abaclik3.api.abaninja.calls.ExpenseUploadItemsHandlerNinja.class);
      syncHandlers.add(ch.abacus.android.abaclik3.api.abaninja.calls.TransactionsRestSyncHandlerNinja.class);
      syncHandlers.add(ActivityTypeRestSyncHandlerNinja.class);
      syncHandlers.add(ch.abacus.android.abaclik3.api.abaninja.calls.DownloadNinjaMasterDataRestSyncHandler.class);
      syncHandlers.add(CompaniesRestSyncHandlerNinja.class);
      syncHandlers.add(ch.abacus.android.abaclik3.api.abaninja.calls.NinjaItemsSyncHandler.class);
    }
    // The v3 REST handlers come first and their v4 counterparts below; each pair shares a simple
    // name but lives in a different package.
    syncHandlers.add(EnumeratorRestSyncHandler.class);
    syncHandlers.add(EnumeratorConstraintsRestSyncHandler.class);
    syncHandlers.add(EntryRestSyncHandler.class);
    syncHandlers.add(EntryCollectionRestSyncHandler.class);
    syncHandlers.add(SettingsRestSyncHandlerAbacus.class);
    syncHandlers.add(ExpenseRestSyncHandlerAbacus.class);
    syncHandlers.add(ActivityRestSyncHandlerAbacus.class);
    syncHandlers.add(InOutRestSyncHandlerAbacus.class);
    syncHandlers.add(AbsenceRestSyncHandlerAbacus.class);
    syncHandlers.add(TransactionsRestSyncHandlerAbacus.class);
    syncHandlers.add(GeozoneRestSyncHandlerAbacus.class);
    syncHandlers.add(GeozoneTriggerRestSyncHandlerAbacus.class);
    syncHandlers.add(ch.abacus.android.abaclik2.api.clik.v4.sync.handler.EnumeratorRestSyncHandler.class);
    syncHandlers.add(ch.abacus.android.abaclik2.api.clik.v4.sync.handler.EnumeratorConstraintsRestSyncHandler.class);
    syncHandlers.add(ch.abacus.android.abaclik2.api.clik.v4.sync.handler.EntryRestSyncHandler.class);
    syncHandlers.add(ch.abacus.android.abaclik2.api.clik.v4.sync.handler.EntryCollectionRestSyncHandler.class);
    syncHandlers.add(ch.abacus.android.abaclik3.api.abacus.v4.calls.SettingsRestSyncHandlerAbacus.class);
    syncHandlers.add(ch.abacus.android.abaclik3.api.abacus.v4.calls.ExpenseRestSyncHandlerAbacus.class);
    syncHandlers.add(ch.abacus.android.abaclik3.api.abacus.v4.calls.ActivityRestSyncHandlerAbacus.class);
    syncHandlers.add(ch.abacus.android.abaclik3.api.abacus.v4.calls.InOutRestSyncHandlerAbacus.class);
    syncHandlers.add(ch.abacus.android.abaclik3.api.abacus.v4.calls.AbsenceRestSyncHandlerAbacus.class);
    syncHandlers.add(ch.abacus.android.abaclik3.api.abacus.v4.calls.TransactionsRestSyncHandlerAbacus.class);
    syncHandlers.add(ch.abacus.android.abaclik3.api.abacus.v4.calls.GeozoneRestSyncHandlerAbacus.class);
    syncHandlers.add(ch.abacus.android.abaclik3.api.abacus.v4.calls.GeozoneTriggerRestSyncHandlerAbacus.class);

    // Callers that try to add or remove entries get an UnsupportedOperationException.
    KNOWN_SYNC_HANDLERS = Collections.unmodifiableList(syncHandlers);
  }

  /**
   * Package-private registry of the AbaNinja download handlers. The initial and download request
   * builders add all of them for AbaNinja accounts, and only when USE_LEGACY_HANDLERS is set.
   */
  final static List<Class<? extends SyncHandler>> NINJA_DOWNLOAD_HANDLERS;
  static {
    final List<Class<? extends SyncHandler>> syncHandlers = new ArrayList<>();
    syncHandlers.add(DownloadNinjaMasterDataRestSyncHandler.class);
    NINJA_DOWNLOAD_HANDLERS = Collections.unmodifiableList(syncHandlers);
  }

  /**
   * Prepares an 'initial' {@link SyncRequest}. For Abacus accounts it includes the default, PAD API, REST API and
   * REST API download sync handlers; for AbaNinja accounts the ninja download handlers.
   * @param systemAccount the system {@link Account} for which to prepare the initial sync
   * @param accountType the type of the account
   * @return a {@link SyncRequest} as described
   */
  public static SyncRequest createInitialSyncRequest(Account systemAccount, boolean active, AbaCliKAccount.Type accountType)
  {
    // The add helpers change this request in place and hand the same instance back, so their
    // return values are not reassigned here.
    final SyncRequest syncRequest = new SyncRequest(systemAccount);

    // Only ABACUS and ABANINJA have cases. Any other type returns the request with nothing added.
    switch (accountType) {
      case ABACUS:
        // Abacus handlers are added in this order: the defaults, the PAD API inbox handlers, the
        // REST upload operations, then the REST download operations for every enumeration.
        addAbacusDefaultSyncHandlers(syncRequest);

        if(USE_LEGACY_HANDLERS) {
          addAbacusPadApiSyncHandlers(syncRequest);
        }

        addAbacusRestApiSyncHandlers(syncRequest);
        addAbacusRestApiDownloadSyncHandlers(syncRequest);
        break;
      case ABANINJA:
        if(USE_LEGACY_HANDLERS) {
          // Raw Class loop over the Ninja handlers; it has the same effect as the addInvocations
          // call in createDownloadSyncRequest.
          for(Class clazz : NINJA_DOWNLOAD_HANDLERS) {
            syncRequest.addInvocation(clazz);
          }
        }
        break;
    }

    return syncRequest;
  }

  /**
   * Prepares a 'download' {@link SyncRequest}. For Abacus accounts it includes the default and the REST API download
   * sync handlers; for AbaNinja accounts the ninja download handlers.
   * @param systemAccount the system {@link Account} for which to prepare the download sync
   * @return a {@link SyncRequest} as described
   */
  public static SyncRequest createDownloadSyncRequest(Account systemAccount, AbaCliKAccount.Type accountType)
  {
    // Unlike the initial request, a download request leaves out the PAD API handlers and the REST
    // upload operations.
    final SyncRequest syncRequest = new SyncRequest(systemAccount);

    switch (accountType) {
      case ABACUS:
        addAbacusDefaultSyncHandlers(syncRequest);

        addAbacusRestApiDownloadSyncHandlers(syncRequest);
        break;
      case ABANINJA:
        if(USE_LEGACY_HANDLERS) {
          syncRequest.addInvocations(NINJA_DOWNLOAD_HANDLERS);
        }
        break;
    }

    return syncRequest;
  }

  /**
   * Prepares an 'upload' {@link SyncRequest}. For Abacus accounts it includes the default, PAD API and REST API sync
   * handlers; for AbaNinja accounts the automatic posting of expenses.
   * @param systemAccount the system {@link Account} for which to prepare the (partial) upload sync
   * @return a {@link SyncRequest} as described
   */
  public static SyncRequest createUploadSyncRequest(Account systemAccount, AbaCliKAccount.Type accountType)
  {
    // Not final, because the AbaNinja branch replaces it with whatever postExpenseAutomatically
    // returns.
    SyncRequest syncRequest = new SyncRequest(systemAccount);

    switch (accountType) {
      case ABACUS:
        addAbacusDefaultSyncHandlers(syncRequest);

        if(USE_LEGACY_HANDLERS) {
          addAbacusPadApiSyncHandlers(syncRequest);
        }

        addAbacusRestApiSyncHandlers(syncRequest);
        break;
      case ABANINJA:
        // For AbaNinja an upload is only the expense posting; no Ninja download handlers are
        // added.
        syncRequest = syncRequest.postExpenseAutomatically();
        break;
    }

    return syncRequest;
  }

  /**
   * Prepares a full sync request.
   * @param systemAccount the system {@link Account} for which to prepare the sync
   * @return a {@link SyncRequest} as described
   */
  public static SyncRequest createFullSyncRequest(Account systemAccount, AbaCliKAccount.Type accountType)
  {
    // For Abacus a full request is the union of the upload and download builders. For AbaNinja it
    // is the same as an upload.
    SyncRequest syncRequest = new SyncRequest(systemAccount);

    switch (accountType) {
      case ABACUS:
        addAbacusDefaultSyncHandlers(syncRequest);

        if(USE_LEGACY_HANDLERS) {
          addAbacusPadApiSyncHandlers(syncRequest);
        }

        addAbacusRestApiSyncHandlers(syncRequest);

        addAbacusRestApiDownloadSyncHandlers(syncRequest);
        break;
      case ABANINJA:
        syncRequest = syncRequest.postExpenseAutomatically();
        break;
    }

    return syncRequest;
  }

  /**
   * Shared first block of every Abacus request. The configuration download handler is added only
   * in legacy mode, then the external storage handler, then the settings fetch.
   */
  public static SyncRequest addAbacusDefaultSyncHandlers(SyncRequest syncRequest) {
    if(USE_LEGACY_HANDLERS) {
      syncRequest.addInvocation(ch.abacus.android.abaclik2.sync.impl.legacy.handler.AbaClikDownloadConfigurationsHandler.class);
    }
    syncRequest.addInvocation(AbaClikExternalStorageHandler.class);
    syncRequest.fetchAbacusSettings();

    return syncRequest;
  }

  /**
   * Adds the five inbox handlers. Every builder in this class calls this only when
   * USE_LEGACY_HANDLERS is set.
   */
  public static SyncRequest addAbacusPadApiSyncHandlers(SyncRequest syncRequest) {
    syncRequest.addInvocation(ch.abacus.android.abainbox.services.sync.InboxConfigSyncHandler.class);
    syncRequest.addInvocation(ch.abacus.android.abainbox.services.sync.InboxUploadSyncHandler.class);
    syncRequest.addInvocation(ch.abacus.android.abainbox.services.sync.InboxSyncMessagesHandler.class);
    syncRequest.addInvocation(ch.abacus.android.abainbox.services.sync.InboxSyncTasksHandler.class);
    syncRequest.addInvocation(ch.abacus.android.abainbox.services.sync.InboxSyncEssDossierDocumentsHandler.class);

    return syncRequest;
  }

  public static SyncRequest addAbacusRestApiSyncHandlers(SyncRequest syncRequest) {
    // Adds the entries sync, the four Abacus collection syncs (expenses, activities, in/out,
    // absences) and the geozone fetch. Each call passes null for its argument.
    syncRequest.syncEntries(null);

    syncRequest.syncAbacusExpenses(null);
    syncRequest.syncAbacusActivities(null);
    syncRequest.syncAbacusInOut(null);
    syncRequest.syncAbacusAbsences(null);

    syncRequest.fetchAbacusGeozones();

    return syncRequest;
  }

  public static SyncRequest addAbacusRestApiDownloadSyncHandlers(SyncRequest syncRequest) {

    // enumerations
    for(Enumerator.Type enumeration : Enumerator.Type.values()) {
      // Every Enumerator.Type gets a fetch and a constraints operation, the latter with a null
      // enumerator id. In onPerformSync, types the selected API version cannot map are logged and
      // skipped.
      syncRequest.fetchEnumeration(enumeration);
      syncRequest.fetchConstraintsOf(enumeration, null);
    }
    return syncRequest;
  }

  /**
   * Event posted on the EventBus when a sync ends with errors. It carries the request id from the
   * bundle, so a receiver can tell which request failed. As a non-static inner class, each
   * instance holds its enclosing AbacusAccountSync.
   */
  public class SyncMessage extends Message
  {
    public String requestId;
  }

  /**
   * Non-static because isCancelled reads the enclosing instance's syncThreadFlags. It carries the
   * request id and the flag key of the thread that runs the sync.
   */
  private class SyncHandlerExecutionContext extends BaseExecutionContext
  {
    /**
     * Held weakly, like the keys of syncThreadFlags, so a context object does not keep a finished
     * sync thread reachable.
     */
    private final WeakReference<Object> flagKeyRef;

    final String requestId;

    public SyncHandlerExecutionContext(final @NonNull AbaClikNotificationManager notificationManager,
        final @Nullable Object flagKey, final @NonNull String tag, final @Nullable String requestId)
    {
      super(notificationManager, tag);
      this.flagKeyRef = new WeakReference<>(flagKey);
      this.requestId = requestId;
    }

    public SyncHandlerExecutionContext(final @NonNull SyncHandlerExecutionContext parent,
        final @Nullable Object flagKey, final @NonNull String tag, final @Nullable String requestId)
    {
      // A child context logs under its own tag and passes its error descriptors up to the parent,
      // as BaseExecutionContext.addError shows.
      super(parent, tag);
      flagKeyRef = new WeakReference<>(flagKey);
      this.requestId = requestId;
    }

    @Override
    public boolean isCancelled()
    {
      final Object flagKey = flagKeyRef.get();
      // The lookup goes through the synchronized map, so it sees a removal made by onSyncCanceled
      // on another thread.
      final Integer syncThreadFlag = AbacusAccountSync.this.syncThreadFlags.get(flagKey);

      // Example: with {thread → 1}, 1 & 1 = 1 and the sync keeps running. After
      // onSyncCanceled(thread) removes the entry, get returns null and every context with that key
      // reports cancelled.
      return syncThreadFlag == null || (syncThreadFlag & SYNC_THREAD_RUN) == 0;
    }
  }

  // ~ members =======================================================================================

  public AbaClikApplicationProperties applicationProperties = KoinJavaComponent.get(AbaClikApplicationProperties.class);
  /**
   * Every dependency below is looked up in the Koin container when an instance is constructed, so
   * Koin must already be started at that point.
   */
  public CommunicationUtil communicationUtil = KoinJavaComponent.get(CommunicationUtil.class);
  public AbaCliKAccountManager abaCliKAccountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
  public AbaClikNotificationManager notificationManager = KoinJavaComponent.get(AbaClikNotificationManager.class);
  public DaoSession daoSession = KoinJavaComponent.get(DaoSession.class);
  ApiHelper apiHelper = KoinJavaComponent.get(ApiHelper.class);
  public EventBus eventBus = KoinJavaComponent.get(EventBus.class);

  /**
   * One enumeration mapper per API version. convertType returning null means the type has no
   * counterpart in that API; the fetch methods then log a warning and add no task.
   */
  DBToEnumeratorMapper dbToEnumeratorMapperV3 = KoinJavaComponent.get(DBToEnumeratorMapper.class);
  ch.abacus.android.abaclik2.api.clik.v4.sync.mapper.DBToEnumeratorMapper dbToEnumeratorMapperV4 = KoinJavaComponent.get(ch.abacus.android.abaclik2.api.clik.v4.sync.mapper.DBToEnumeratorMapper.class);

  private final Context context;
  private final boolean allowParallelSyncs;
  /**
   * Run flags per sync. The key is the running Thread when parallel syncs are allowed, otherwise
   * null, which all serial syncs share (WeakHashMap accepts one null key). Thread keys drop out
   * once the thread is collected. Synchronized because onPerformSync writes it while
   * onSyncCanceled removes from it.
   */
  private final Map<Object, Integer> syncThreadFlags = Collections.synchronizedMap(new WeakHashMap<Object, Integer>());


  public AbacusAccountSync(final @NonNull Context context, final boolean allowParallelSyncs)
  {
    this.context = context;
    // Chooses the flag key onPerformSync uses: per thread when true, the shared null key when
    // false.
    this.allowParallelSyncs = allowParallelSyncs;
  }


  public void onSyncCanceled()
  {
    // Cancels serial syncs, which are keyed by null. Syncs keyed by their thread are not touched.
    this.syncThreadFlags.remove(null);
  }

  public void onSyncCanceled(final @Nullable Thread thread)
  {
    // Removing the entry makes isCancelled true for every context with this key, so the next task
    // checks skip their handlers. Passing null behaves like the no-argument form.
    this.syncThreadFlags.remove(thread);
  }

  public void onPerformSync(final @NonNull Account systemAccount, final @Nullable Bundle extras, final @NonNull SyncResult syncResult)
  {
    // A null extras bundle is treated as empty, so the lookups below yield null strings and false
    // booleans instead of failing.
    final Bundle bundle = extras == null ? Bundle.EMPTY : extras;
    final String syncRequestId = bundle.getString(EXTRAS_SYNC_REQUEST_ID);

    // Set running flag for this sync thread
    final Object syncThreadKey = this.allowParallelSyncs ? Thread.currentThread() : null;
    // Setting the run bit before any context is created makes the first isCancelled check return
    // false, unless onSyncCanceled removes the entry in between.
    this.syncThreadFlags.put(syncThreadKey, SYNC_THREAD_RUN);

    // Root context of this run. Each per-task context is created as its child, so descriptors
    // reported there also land in this context's list, which later supplies the failure message
    // text.
    final SyncHandlerExecutionContext cx = new SyncHandlerExecutionContext(notificationManager, syncThreadKey, TAG, syncRequestId);
    final long sumTimestampStart = System.currentTimeMillis();

    // errors encountered while trying to sync
    final List<Status> errors = new ArrayList<>();

    final boolean manualSync = bundle.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL);
    // Example: a manual sync with no force extra gets forceUpdate = true, and an automatic one
    // gets false; an explicit extra wins in both cases.
    final boolean forceUpdate = bundle.getBoolean(EXTRA_FORCE_UPDATE, manualSync);    // defaults to the manual flag
    final AbaCliKAccount abaCliKAccount;

    // look up the Abaclik account of the system account
    try {
      // This lookup sits outside the try/finally below. A missing account therefore returns before
      // the runtime state is touched and before any start or end notification is sent.
      abaCliKAccount = abaCliKAccountManager.getBySystemAccount(systemAccount);
    }
    catch (final AccountNotFoundException e) {
      notificationManager.log(LogMessage.Level.ERROR, TAG, "Sync failed, missing account", e);
      return;
    }

    try {
      // Paired with the INACTIVE update in the finally block, which runs on every return inside
      // this try.
      this.abaCliKAccountManager.setRuntimeStateBySystemAccountName(
          systemAccount.name, BasicAccountManager.RuntimeState.ACTIVE
      );

      // notify start of sync
      AbacusSyncService.notifyChange(systemAccount, abaCliKAccount, null, syncRequestId, AbacusContentProvider.UriType.SYNC_STARTED);

      notificationManager.log(LogMessage.Level.VERBOSE, TAG, "Attempting sync for " + systemAccount + " ...", null);
      // Logged only to help diagnosis; the value plays no further part in the sync.
      notificationManager.log(LogMessage.Level.VERBOSE, TAG, "do_not_retry: " + bundle.getBoolean("do_not_retry", false), null);

      // monitor too frequent sync operations (only in test mode)
      if (this.applicationProperties.TEST_MODE) {
        // The same timestamp is passed for both arguments. Any failure while updating the stats is
        // only logged, so test-mode monitoring never stops a sync.
        final long ts = System.currentTimeMillis();
        try {
          // update the sync stats and report superfluous syncs
          final AbaCliKAccountManager.SyncStats syncStats = abaCliKAccountManager.updateSyncStats(systemAccount, ts, ts);
          if (syncStats.shouldReportIssue)
            notificationManager.log(LogMessage.Level.WARN, TAG, syncStats.totalExcessCount + " (+ " + syncStats.excessCountDelta + ") superfluous syncs on: " + systemAccount, null);
        }
        catch (final Exception e) {
          notificationManager.log(LogMessage.Level.ERROR, TAG, "failed to update sync stats", e);
        }
      }

      // bail out immediately if the Abaclik account record is missing
      if (abaCliKAccount == null) {
        // Raising numAuthExceptions makes syncResult.hasError() true, so the finally block reports
        // SYNC_FAILED for this run.
        syncResult.stats.numAuthExceptions++;
        notificationManager.log(LogMessage.Level.ERROR, TAG, "Sync failed; missing system account record", null);

        return;
      }

      // determine current sync state
      final AbaCliKAccountManager.SyncState syncState = abaCliKAccountManager.getSyncState(abaCliKAccount, null, manualSync ? AbaCliKAccountManager.FLAG_MANUAL : AbaCliKAccountManager.FLAG_GENERAL);

      // short-circuit on non-syncable accounts
      if (!syncState.syncable) {
        // These skips leave syncResult and errors untouched. The finally block then stores an
        // empty error list and reports SYNC_SUCCEEDED.
        notificationManager.log(LogMessage.Level.ERROR, TAG, "Account '" + abaCliKAccount.getName() + "' is not syncable", null);

        return;
      }

      // short-circuit on disabled sync
      if (!syncState.syncEnabled) {
        notificationManager.log(LogMessage.Level.ERROR, TAG, "Sync on Account '" + abaCliKAccount.getName() + "' is disabled", null);

        return;
      }

      // automatic sync: skip if up to date or not meant to be synced automatically
      if (!manualSync) {
        // check if already up to date
        if (syncState.upToDate) {
          // An automatic sync needs the account to be out of date and to allow automatic syncs. A
          // manual sync only needs it to be syncable and enabled.
          notificationManager.log(LogMessage.Level.VERBOSE, TAG, "auto sync: account '" + abaCliKAccount.getName() + "' is up to date, skipping sync", null);

          return;
        }

        // check that this sync shall be performed automatically
        if (!syncState.syncAutomatically()) {
          notificationManager.log(LogMessage.Level.ERROR, TAG, "auto sync: account '" + abaCliKAccount.getName() + "' shall not be synced automatically, skipping sync", null);

          return;
        }
      }
      else {
        // check if already up to date
        if (syncState.upToDate) {
          // A manual sync goes on even when the state says up to date; the log line only records
          // that fact.
          notificationManager.log(LogMessage.Level.VERBOSE, TAG, "manual sync: account '" + abaCliKAccount.getName() + "' is up to date, syncing regardless", null);
        }
      }

      // check for available APIs
      APIEntry selectedApi = null;
      // selectedApi stays null when no API can be found. In that case the request's operations are
      // not turned into tasks, though the graph is still executed.
      switch (abaCliKAccount.getTypeEnum()) {
        case ABACUS:
          try {
            // a managed account comes with its AMID only: its URL and client are the directory's, as the add-account
            // screen finds them
            if (abaCliKAccount.getUrl() == null) {
              try {
                final DirectoryClientResponse entry = communicationUtil.getClientEntry(context, abaCliKAccount.getVerificationCode());
                abaCliKAccount.setUrl(entry.url);
                abaCliKAccount.setMandant(Integer.valueOf(entry.client));
              }
              catch (Exception e) {
                // Wrapping every lookup failure in an IOException sends it to the same catch as a
                // failed discovery call.
                throw new IOException(e);
              }
              // Storing the URL and client number means the next sync finds a URL and skips the
              // directory lookup.
              abaCliKAccountManager.update(abaCliKAccount);
            }
            // getApiEntries returns null on a non-2xx reply, so the listing below checks for null,
            // and null is what setSupportedAPIs receives.
            final List<APIEntry> entries = getApiEntries(abaCliKAccount.getUrl());
            cx.log(LogMessage.Level.VERBOSE, "APIs:");
            if (entries != null) {
              for (APIEntry entry : entries) {
                cx.log(LogMessage.Level.VERBOSE, " * " + entry.getName() + ": " + entry.getVersion() + " @ " + entry.getUrl());
              }
            }
            cx.log(LogMessage.Level.VERBOSE, "----------");

            // store api list
            daoSession.runInTx(() -> {
              // The account is refreshed from the database inside the transaction, and
              // setSupportedAPIs reports whether the list differs. Only then is the row written
              // and ApiHelper notified, so an unchanged list causes no write.
              final boolean apisChanged;
              //noinspection ConstantConditions
              daoSession.refresh(abaCliKAccount);
              // only update the database with changed apis
              if (this.abaCliKAccountManager.setSupportedAPIs(abaCliKAccount, entries)) {
                // persist new api list
                daoSession.update(abaCliKAccount);
                apisChanged = true;
              }
              else {
                apisChanged = false;
              }
              // make api helper aware of changes
              if (apisChanged)
                this.apiHelper.onAPIsChanged(abaCliKAccount);
            });

            // get web service api version
            String apiName = ApiHelper.API_NAME_CLIK;
            // Maps each known server version of the clik API to its client support. Only the key
            // set is used, to choose the newest version the server also offers.
            Map<com.github.zafarkhaja.semver.Version, ?> clikApis = ApiHelper.SUPPORTED_APIS.get(apiName);
            // A missing entry becomes an empty map, so the keySet() call below never runs on null.
            if (clikApis == null)
              clikApis = Collections.emptyMap();
            //noinspection ConstantConditions
            selectedApi = SemVerMatcher.selectLatest(apiName, clikApis.keySet(), 0, abaCliKAccountManager.getSupportedAPIs(abaCliKAccount));
          }
          catch (IOException e) {
            // Discovery failures end up here with selectedApi still null.
            e.printStackTrace();

            // add error descriptor
            final ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo networkInfo;
            // The IO_ERROR is recorded only while the device reports an available, connected
            // network. A failure while offline therefore adds no error and does not mark the
            // account as failed.
            if (connectivityManager != null && ((networkInfo = connectivityManager.getActiveNetworkInfo()) != null && networkInfo.isAvailable() && networkInfo.isConnected())) {
              errors.add(new ErrorDescriptor(Status.Type.IO_ERROR, R.string.api_discovery_failed, e));
            }
          }
          break;
        case ABANINJA:
          // use the first supported API
          final List<APIEntry> abaninjaApiEntries = abaCliKAccountManager.getSupportedAPIs(abaCliKAccount);
          // AbaNinja accounts do no discovery; they take the first API stored on the account. A
          // null or empty list leaves selectedApi null.
          if (abaninjaApiEntries != null && abaninjaApiEntries.size() > 0) {
            selectedApi = abaninjaApiEntries.get(0);
          }
          break;
      }

      if (selectedApi != null) {
        AbaLog.Companion.v(getClass().getName(), "selected API: " + selectedApi.getName() + " : " + selectedApi.getVersion());
      }
      else {
        AbaLog.Companion.e(getClass().getName(), "no compatible API found");
      }

      // prepare common sync handler params
      final SyncHandler.Params commonParams = new SyncHandler.Params();
      // Read from the same extra as syncRequestId. The executor passes these params to the task
      // notifications, and the graph uses them to build each task's params.
      commonParams.requestId       = bundle.getString(EXTRAS_SYNC_REQUEST_ID);
      commonParams.systemAccount   = systemAccount;
      commonParams.abaclikAccount  = abaCliKAccount;
      commonParams.settings        = null;
      commonParams.manual = manualSync;
      commonParams.forceUpdate = forceUpdate;

      // create a task graph from the request
      final AbaClikSyncTaskGraph taskGraph = new AbaClikSyncTaskGraph(cx, KNOWN_SYNC_HANDLERS, context, commonParams, null);
      // The caller's SyncRequest arrives as JSON under EXTRAS_SYNC_REQUESTS; the builders above
      // create it before the sync is requested.
      final String syncRequestJson = bundle.getString(EXTRAS_SYNC_REQUESTS);

      // reconstruct the sync request sent from the caller ...
      final SyncRequest syncRequest = SyncRequest.fromJSON(syncRequestJson);
      // Returning here still runs the finally block. The account goes back to INACTIVE, and the
      // end notification reflects only what syncResult holds so far.
      if (syncRequest == null || syncRequest.isEmpty()) {
        AbaLog.Companion.e(TAG, "sync request was null or empty, skipping the sync ...");

        return;
      }

      // ... to a sequence of task graph operations
      final Set<SyncRequest.Operation> syncOperations = syncRequest.getOperations();
      // Each branch below adds zero or more tasks to the graph. The helpers that pick a handler by
      // API version assume selectedApi is non-null, which this check guarantees.
      if (syncOperations != null && selectedApi != null) {
        for (SyncRequest.Operation operation : syncOperations) {

          // Each operation is logged as JSON before it is translated.
          AbaLog.Companion.v(TAG, SyncRequest.GSON.toJson(operation));

          switch (operation.getType()) {
            case SYNC_ENTRIES: {
              syncEntries(abaCliKAccount, operation, taskGraph, selectedApi);
              break;
            }
            case SYNC_ENTRY_COLLECTIONS: {
              syncEntryCollections(abaCliKAccount, operation, taskGraph, selectedApi);
              break;
            }
            case FETCH_ENUMERATION:
              fetchEnumeration(abaCliKAccount, cx, operation, taskGraph, selectedApi);
              break;
            case FETCH_ENUMERATOR_CONSTRAINTS:
              fetchEnumeratorConstraints(abaCliKAccount, cx, operation, taskGraph, selectedApi);
              break;
            case SYNC_ABACUS_DATA:
              syncAbacusData(abaCliKAccount, operation, taskGraph, selectedApi);
              break;
            case SYNC_NINJA_DATA:
              syncNinjaData(operation, taskGraph);
              break;
            case INVOKE_HANDLER_DIRECTLY:
              invokeHandlerDirectly(cx, operation, taskGraph);
              break;
            default:
              // An unknown operation type adds no task. It is logged at ERROR on cx, which raises
              // that context's error count but adds nothing to errors.
              cx.log(LogMessage.Level.ERROR, "unimplemented operation: " + operation.getType());
          }
        }
      }

      // iterate/build and execute sync graph
      taskGraph.execute(forceUpdate, new TaskGraph.TaskExecutor<SyncHandler>()
      {
        // Executor state shared by every task in this run. The directory entry and amid are
        // resolved once in beforeExecution, and the legacy session is opened by the first legacy
        // task.
        private String amid;
        private CommunicationState legacySession;
        private DirectoryClientResponse directoryEntry;

        @Override
        public void beforeExecution()
        {
          cx.log(LogMessage.Level.VERBOSE, "========== handler execution started");

          // skip the directory lookup for Abaninja accounts
          if (abaCliKAccount.getTypeEnum() == AbaCliKAccount.Type.ABANINJA) return;

          // The verification code serves as the amid for the directory lookup and is copied into
          // each task's account info.
          amid = abaCliKAccount.getVerificationCode();

          try {
            // Tries each directory URL in turn through Failover. Exceptions are only printed, so a
            // total failure shows up as a null entry in the check below.
            directoryEntry = Failover.callWithFailover(context, abaCliKAccountManager.getAbaSkyDirectoryUrls(), (url) -> communicationUtil.getClientEntry(url, amid));
          }
          catch (Exception e) {
            e.printStackTrace();
          }

          // A missing entry or an empty URL adds InvalidAmId. From then on every execute call
          // returns at once, so no Abacus handler runs without a directory entry.
          if (directoryEntry == null || StringUtils.isNullOrEmpty(directoryEntry.url)) {
            errors.add(AuthenticationStatus.InvalidAmId);
          }
        }

        @Override
        public void execute(final @NonNull Task<SyncHandler> task)
        {
          // short-circuit if errors have occurred so far
          if (!errors.isEmpty()) {
            // This return comes before the try, so a skipped task gets no result merge and no
            // per-task notification.
            return;
          }

          // Fresh per-task result, merged into the sync-wide syncResult in the finally block
          // below.
          final SyncResult result = new SyncResult();
          // The handler's simple name becomes the log tag of this task's child context.
          final String taskName = task.handlerClass.getSimpleName();

          try {
            // The task graph builds this task's params; the account info is filled in on them
            // below.
            final SyncHandler.Params params = taskGraph.createParams(task);

            // prepare the account info
            if(abaCliKAccount.getTypeEnum() == AbaCliKAccount.Type.ABACUS) {
              params.accountInfo = new AccountInfo();
              // directoryEntry is non-null here when beforeExecution ran first, because a null
              // entry adds an error and the check at the top of execute returns.
              params.accountInfo.directoryEntry = directoryEntry;
              params.accountInfo.amid = amid;
              params.accountInfo.url = directoryEntry.url;
              // The API URL is derived from the directory URL by RequestBuilder, and the client
              // string is parsed as the mandant number.
              params.accountInfo.apiUrl = RequestBuilder.buildApiUri(params.accountInfo.url);
              params.accountInfo.mandant =  Integer.valueOf(directoryEntry.client);
              params.accountInfo.description =  directoryEntry.description;
            } else if(abaCliKAccount.getTypeEnum() == AbaCliKAccount.Type.ABANINJA) {
              params.accountInfo = new AccountInfo();
              // AbaNinja tasks get no directory entry or amid. The site URL comes from the account
              // and the API URL from the manager's Ninja API URL.
              params.accountInfo.url = abaCliKAccount.getUrl();
              params.accountInfo.apiUrl = RequestBuilder.buildApiUri(abaCliKAccountManager.getNinjaApiUrl());
              params.accountInfo.description =  "description";
            }

            // The child context shares the sync's flag key, so cancelling the sync cancels the
            // task, and its error descriptors also reach cx.
            final SyncHandlerExecutionContext syncHandlerExecutionContext = new SyncHandlerExecutionContext(
                cx, syncThreadKey, taskName, syncRequestId
            );
            // Returning here still runs the finally block, which merges an empty result and, for
            // named tasks, sends SYNC_SUCCEEDED.
            if (syncHandlerExecutionContext.isCancelled())
              return;

            syncHandlerExecutionContext.log(LogMessage.Level.VERBOSE, " - invoking " + Task.toString(task));

            // notify start of handler sync
            if(task.name != null) {
              // Only tasks with a name get start and end notifications of their own.
              AbacusSyncService.notifyChange(commonParams.systemAccount, commonParams.abaclikAccount, task.name, commonParams.requestId, AbacusContentProvider.UriType.SYNC_STARTED);
            }

            try {
              final long syncStartTs = System.currentTimeMillis();

              // The branches are tried in this order: legacy handlers, then RestSyncHandler, then
              // RestSyncHandlerNinja. A class matching none of them throws, and the catch below
              // records that as an error.
              if (USE_LEGACY_HANDLERS && LegacySyncHandler.class.isAssignableFrom(task.handlerClass)) {
                if (this.legacySession == null) {
                  // The legacy session is opened once, by the first legacy task of this run. Later
                  // legacy tasks reuse it, and afterExecution closes it.
                  syncHandlerExecutionContext.log(LogMessage.Level.VERBOSE, "creating legacy session ...");

                  // create and verify communication state
                  this.legacySession = communicationUtil.newCommunicationState(context, params.systemAccount.name);

                  // A null authentication status counts as Unknown, so it fails the Success check
                  // like any other non-success status.
                  final AuthenticationStatus authenticationStatus = this.legacySession.session.authenticationStatus == null ? AuthenticationStatus.Unknown : this.legacySession.session.authenticationStatus;
                  if (authenticationStatus != AuthenticationStatus.Success) {
                    // Recording the failed status makes every later task return at the errors
                    // check.
                    errors.add(authenticationStatus);
                    return;
                  }
                }

                // invoke legacy sync handler
                ((LegacySyncHandler) taskGraph.getHandlerInstance(task.handlerClass)).onPerformSync(
                    this.legacySession, params.extras, result, syncHandlerExecutionContext
                );
              }
              else if (RestSyncHandler.class.isAssignableFrom(task.handlerClass)) {
                // invoke rest sync handler: Here params has been updated with RequestBuilder url and directoryEntry
                ((RestSyncHandler) taskGraph.getHandlerInstance(task.handlerClass)).onPerformSync(
                    AbacusAccountSync.this.context, params, result, syncHandlerExecutionContext
                );
              } else if (RestSyncHandlerNinja.class.isAssignableFrom(task.handlerClass)) {
                // invoke rest sync ninja handler: Here params has been updated with Ninja RequestBuilder url
                ((RestSyncHandlerNinja) taskGraph.getHandlerInstance(task.handlerClass)).onPerformSync(
                    AbacusAccountSync.this.context, params, result, syncHandlerExecutionContext
                );
              }
              else {
                // Reached for a handler class that extends none of the three supported base types.
                throw new IllegalArgumentException("unimplemented sync handler type: " + task.handlerClass);
              }

              final long syncEndTs = System.currentTimeMillis();
              // The duration is logged only when the handler returns normally.
              syncHandlerExecutionContext.log(LogMessage.Level.VERBOSE, String.format(Locale.US, "duration: %4d ms", syncEndTs - syncStartTs));
            }
            catch (Exception e) {
              e.printStackTrace();
              // A ClassCastException is logged and not added to errors, so it neither stops later
              // tasks nor counts toward the sync's failure.
              if(e instanceof ClassCastException) {
                AbaLog.Companion.e("AbacusAccountSync", "!! ignoring PROXY error !!");
              } else {
                // Any other exception becomes a descriptor in errors, which skips all later tasks.
                errors.add(notificationManager.getErrorDescriptor(e));
              }
            }

            // collect error and sync results
            result.stats.numParseExceptions += syncHandlerExecutionContext.getErrorCount();
            // The child's plain error count goes into parse exceptions and its IOException count
            // into IO exceptions. Its descriptors are then copied into the shared errors list.
            result.stats.numIoExceptions += syncHandlerExecutionContext.getIoExceptionCount();
            errors.addAll(syncHandlerExecutionContext.getErrorDescriptors());
          }
          catch (Exception e) {
            // Catches failures outside the handler call, such as building params or account info.
            errors.add(notificationManager.getErrorDescriptor(e));
          }
          finally {
            // Runs on every path through the try, including cancellation and the authentication
            // return, so every started task is merged into syncResult.
            accumulateSyncState(syncResult, result);

            if(task.name != null) {
              // A task counts as failed based on its own SyncResult counters and flags, not on the
              // shared errors list.
              AbacusSyncService.notifyChange(commonParams.systemAccount, commonParams.abaclikAccount, task.name, commonParams.requestId, result.hasError() ? AbacusContentProvider.UriType.SYNC_FAILED : AbacusContentProvider.UriType.SYNC_SUCCEEDED);
            }
          }
        }

        @Override
        public void afterExecution()
        {
          if (this.legacySession != null) {
            // Closes the shared legacy session once, after all tasks, and only if some legacy task
            // opened it.
            communicationUtil.callServerClose(this.legacySession);
          }
          cx.log(LogMessage.Level.VERBOSE, "========== handler execution ended");
        }
      });

      // Maps each collected Status type onto the platform counters. Example: one IO_ERROR from
      // discovery plus one DATABASE_ERROR gives numIoExceptions + 1 and databaseError = true, and
      // hasError() turns true.
      for (final Status errorDescriptor : errors) {
        switch (errorDescriptor.getType()) {
          case NO_ERROR:
            break;
          case CONFIGURATION_ERROR:
          case AUTHENTICATION_ERROR:
            syncResult.stats.numAuthExceptions++;
            break;
          case DATABASE_ERROR:
            syncResult.databaseError = true;
            break;
          default:
            syncResult.stats.numIoExceptions++;
            break;
        }
      }

      // hasError() also covers counters merged from the tasks, not just the mapping above.
      if (syncResult.hasError()) {
        notificationManager.log(LogMessage.Level.WARN, TAG, "sync finished with errors", null);
        // send event to inform the user about the sync failure
        final SyncMessage message = new SyncMessage();
        message.level = LogMessage.Level.ERROR;
        message.title = this.context.getString(R.string.error_sync_failed);
        message.requestId = cx.requestId;

        // Only descriptors reported through addError on cx or one of its child contexts are in
        // this list. Status values added straight to errors do not appear in the message.
        final List<Status> currentErrorDescriptors = cx.getErrorDescriptors();
        if (!currentErrorDescriptors.isEmpty()) {
          final StringBuilder sb = new StringBuilder();
          AbaClikNotificationManager.printErrorDescriptors(this.context, sb, currentErrorDescriptors, 1);
          message.message = sb.toString();
        }

        // Posted on the EventBus for receivers to show the failure to the user.
        eventBus.post(message);
      }
      else {
        notificationManager.log(LogMessage.Level.VERBOSE, TAG, "sync finished", null);
      }
    }
    finally {
      // Runs for every return after the account lookup, including the early skips, so the duration
      // log, account status and INACTIVE state are always written.
      final long sumTimeSpan = System.currentTimeMillis() - sumTimestampStart;
      notificationManager.log(LogMessage.Level.VERBOSE, TAG, String.format(Locale.US, "total duration: %4d ms", sumTimeSpan), null);

      // Stores whatever errors were collected; an early skip stores an empty list.
      abaCliKAccountManager.setAccountStatus(systemAccount.name, errors);
      this.abaCliKAccountManager.setRuntimeStateBySystemAccountName(
          systemAccount.name, BasicAccountManager.RuntimeState.INACTIVE
      );

      // notify end of sync
      AbacusSyncService.notifyChange(systemAccount, abaCliKAccount, null, syncRequestId, syncResult.hasError() ? AbacusContentProvider.UriType.SYNC_FAILED : AbacusContentProvider.UriType.SYNC_SUCCEEDED);
    }
  }

  /**
   * AbaNinja and other types add nothing. For Abacus, a hex-encoded parcel under "itemFilter" is
   * decoded, with a default ItemFilter used when none decodes. It is narrowed to this account, and
   * each item type it covers is then handled: activities become abacus data tasks, the listed
   * other types add nothing, and an unknown type throws.
   */
  private void syncEntries(AbaCliKAccount abaCliKAccount, SyncRequest.Operation operation, AbaClikSyncTaskGraph taskGraph, APIEntry selectedApi)
  {
    switch(abaCliKAccount.getTypeEnum()) {
      case ABANINJA:
        break;
      case ABACUS:
        final ItemFilter filter = ParcelableUtils.parcelableFromHexString(operation.getParams().get("itemFilter"), ItemFilter.class.getClassLoader());
        // The filter is cloned before inAccount, so the decoded or default instance is never
        // changed.
        final ItemFilter itemFilter = (filter == null ? new ItemFilter() : filter).clone().inAccount(abaCliKAccount.getId());
        for (final Item.Type type : ItemFilter.getTypeSet(itemFilter)) {
          final ItemFilter typeFilter = itemFilter.clone().withType(type);

          switch (type) {
            case EXPENSE:
            case INVOICE:
            case IN_OUT:
            case ABSENCE:
            case TRIP_EXPENSE:
            case TRIP_DAY_SEPARATOR:
            case TRIP_DAY_SUMMARY:
            // These item types add no task in this path.
            case DEEPBOX:
              break;
            case ACTIVITY:
              try {
                // sync activities through the collection-based abacus data operation
                final SyncRequest syncRequest = new SyncRequest(this.abaCliKAccountManager.getSystemAccount(abaCliKAccount));

                for (final SyncRequest.Operation activityOperation : syncRequest.syncAbacusActivities(null).getOperations()) {
                  syncAbacusData(abaCliKAccount, activityOperation, taskGraph, selectedApi);
                }
              }
              catch (AccountNotFoundException e) {
                // When the system account cannot be found, activities are skipped; the failure is
                // only printed and logged, and is not added to errors.
                e.printStackTrace();
                AbaLog.Companion.e("AbacusAccountSync", "account not found!");
              }
              break;
            default:
              // Nothing in the operation loop catches this exception. It leaves onPerformSync
              // after the finally block has run.
              throw new IllegalArgumentException("unimplemented entry type: " + type);
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Reads "entryCollectionType" from the operation's params and adds the collection handler that
   * matches the API version. Only TRIP is handled; a missing type adds nothing, and any other
   * value throws.
   */
  private void syncEntryCollections(AbaCliKAccount abaCliKAccount, SyncRequest.Operation operation, AbaClikSyncTaskGraph taskGraph, APIEntry selectedApi)
  {
    switch(abaCliKAccount.getTypeEnum()) {
      case ABANINJA:
        break;
      case ABACUS:
        final String collectionTypeParam = operation.getParams().get("entryCollectionType");
        // valueOf throws IllegalArgumentException for a name the enum does not define.
        final SyncRequest.Operation.EntryCollectionType collectionType = collectionTypeParam != null ? SyncRequest.Operation.EntryCollectionType.valueOf(collectionTypeParam) : null;

        // An empty result means the API matches neither version and falls through to the
        // IllegalStateException below.
        final String compatibleAbacusApi = getCompatibleAbacusApi(selectedApi);
        if (compatibleAbacusApi.equals(ApiHelper.CLIK_API_VERSION_3)) {
          final Map<String, String> extras = new HashMap<>();
          if (collectionType != null) {
            switch (collectionType) {
              case TRIP:
                // The extra carries the collection type in the form of that API version's
                // generated model, so the v3 and v4 branches differ only in those types and in the
                // handler class.
                extras.put(EntryCollectionRestSyncHandler.EXTRA_ENTRY_COLLECTION_TYPE, EntryCollectionType.TRIP.getValue());
                taskGraph.add(operation.getType().name(), EntryCollectionRestSyncHandler.class, extras, true);
                break;
              default:
                throw new IllegalArgumentException("unimplemented entry collection type: " + collectionType);
            }

          }
        }
        else if (compatibleAbacusApi.equals(ApiHelper.CLIK_API_VERSION_4)) {
          final Map<String, String> extras = new HashMap<>();
          if (collectionType != null) {
            switch (collectionType) {
              case TRIP:
                extras.put(ch.abacus.android.abaclik2.api.clik.v4.sync.handler.EntryCollectionRestSyncHandler.EXTRA_ENTRY_COLLECTION_TYPE, ch.abacus.api.gen.clik.v4.client.retrofit2.model.EntryCollectionType.TRIP.getValue());
                taskGraph.add(operation.getType().name(), ch.abacus.android.abaclik2.api.clik.v4.sync.handler.EntryCollectionRestSyncHandler.class, extras, true);
                break;
              default:
                throw new IllegalArgumentException("unimplemented entry collection type: " + collectionType);
            }

          }
        }
        else {
          throw new IllegalStateException("active API not supported: " + selectedApi);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Reads the enumeration name, parent id and date range from the operation's params. Under either
   * API version, it adds the enumerator, transactions or geozone handler that the type calls for.
   */
  private void fetchEnumeration(AbaCliKAccount abaCliKAccount, SyncHandlerExecutionContext syncContext, SyncRequest.Operation operation, AbaClikSyncTaskGraph taskGraph, APIEntry selectedApi)
  {
    switch(abaCliKAccount.getTypeEnum()) {
      case ABANINJA:
        break;
      case ABACUS:
        final String enumeration = operation.getParams().get("enumeration");
        final String parentId = operation.getParams().get("parentId");
        final String dateFrom = operation.getParams().get("dateFrom");
        final String dateTo = operation.getParams().get("dateTo");

        // The warning skips the operation without adding anything to errors.
        if (enumeration == null) {
          syncContext.log(LogMessage.Level.WARN, "enumeration is null, skipping");
          break;
        }

        final String compatibleAbacusApi = getCompatibleAbacusApi(selectedApi);
        if (compatibleAbacusApi.equals(ApiHelper.CLIK_API_VERSION_3)) {
          // The name must match an Enumerator.Type constant, otherwise valueOf throws.
          final Enumerator.Type enumType = Enumerator.Type.valueOf(enumeration);

          // Under v3, types without a case here, such as MCG, fall out of the switch with nothing
          // added.
          switch (enumType) {
            case PROJECT:
            case EXPENSE_TYPE:
            case TRIP_EXPENSE_TYPE:
            case ACTIVITY_TYPE:
            case ABSENCE_TYPE:
            case WORK_PACKAGE:
            case USERFIELD_DEFINITION:
            case CURRENCY:
            case TARIFF:
            case COUNTRY:
            case CREDIT_CARD:
              // The extras hold the API's own enumeration value plus the parent id and date range,
              // any of which may be null.
              final Map<String, String> extras = new HashMap<>();
              final EnumerationType enumerationType = this.dbToEnumeratorMapperV3.convertType(enumType);
              if (enumerationType == null) {
                syncContext.log(LogMessage.Level.WARN, "enumeration \"" + enumType + "\" not mapped, skipping");
                // This break leaves only the switch, so the method ends without a task for the
                // unmapped type.
                break;
              }
              extras.put("enumeration", enumerationType.getValue());
              extras.put("parentId", parentId);
              extras.put("dateFrom", dateFrom);
              extras.put("dateTo", dateTo);
              taskGraph.add(operation.getType().name(), EnumeratorRestSyncHandler.class, extras, true);
              break;
            // Card statements are fetched by the transactions handler instead of the enumerator
            // handler and carry no enumeration extra.
            case CARD_STATEMENT:
              final Map<String, String> operationParams = new HashMap<>();
              operationParams.put("parentId", operation.getParams().get("parentId"));
              operationParams.put("dateFrom", operation.getParams().get("dateFrom"));
              operationParams.put("dateTo", operation.getParams().get("dateTo"));
              taskGraph.add(operation.getType().name(), TransactionsRestSyncHandlerAbacus.class, operationParams, true);
              break;
            // Geozones and their triggers take only the date range; no parent id is passed.
            case GEOZONE:
              final Map<String, String> geozoneParams = new HashMap<>();
              geozoneParams.put("dateFrom", operation.getParams().get("dateFrom"));
              geozoneParams.put("dateTo", operation.getParams().get("dateTo"));
              taskGraph.add(operation.getType().name(), GeozoneRestSyncHandlerAbacus.class, geozoneParams, true);
              break;
            case GEOZONE_TRIGGER:
              final Map<String, String> geozoneTriggerParams = new HashMap<>();
              geozoneTriggerParams.put("dateFrom", operation.getParams().get("dateFrom"));
              geozoneTriggerParams.put("dateTo", operation.getParams().get("dateTo"));
              taskGraph.add(operation.getType().name(), GeozoneTriggerRestSyncHandlerAbacus.class, geozoneTriggerParams, true);
              break;
          }
        }
        else if (compatibleAbacusApi.equals(ApiHelper.CLIK_API_VERSION_4)) {
          final Enumerator.Type enumType = Enumerator.Type.valueOf(enumeration);

          switch (enumType) {
            case PROJECT:
            case EXPENSE_TYPE:
            case TRIP_EXPENSE_TYPE:
            case ACTIVITY_TYPE:
            case ABSENCE_TYPE:
            case WORK_PACKAGE:
            case USERFIELD_DEFINITION:
            case CURRENCY:
            case TARIFF:
            case COUNTRY:
            case CREDIT_CARD:
            // MCG has a case only under v4, so it is fetched only when the v4 API is selected.
            case MCG:
              final Map<String, String> extras = new HashMap<>();
              final ch.abacus.api.gen.clik.v4.client.retrofit2.model.EnumerationType enumerationType = this.dbToEnumeratorMapperV4.convertType(enumType);
              if (enumerationType == null) {
                syncContext.log(LogMessage.Level.WARN, "enumeration \"" + enumType + "\" not mapped, skipping");
                break;
              }
              extras.put("enumeration", enumerationType.getValue());
              extras.put("parentId", parentId);
              extras.put("dateFrom", dateFrom);
              extras.put("dateTo", dateTo);
              taskGraph.add(operation.getType().name(), ch.abacus.android.abaclik2.api.clik.v4.sync.handler.EnumeratorRestSyncHandler.class, extras, true);
              break;
            case CARD_STATEMENT:
              final Map<String, String> operationParams = new HashMap<>();
              operationParams.put("parentId", operation.getParams().get("parentId"));
              operationParams.put("dateFrom", operation.getParams().get("dateFrom"));
              operationParams.put("dateTo", operation.getParams().get("dateTo"));
              taskGraph.add(operation.getType().name(), ch.abacus.android.abaclik3.api.abacus.v4.calls.TransactionsRestSyncHandlerAbacus.class, operationParams, true);
              break;
            case GEOZONE:
              final Map<String, String> geozoneParams = new HashMap<>();
              geozoneParams.put("dateFrom", operation.getParams().get("dateFrom"));
              geozoneParams.put("dateTo", operation.getParams().get("dateTo"));
              taskGraph.add(operation.getType().name(), ch.abacus.android.abaclik3.api.abacus.v4.calls.GeozoneRestSyncHandlerAbacus.class, geozoneParams, true);
              break;
            case GEOZONE_TRIGGER:
              final Map<String, String> geozoneTriggerParams = new HashMap<>();
              geozoneTriggerParams.put("dateFrom", operation.getParams().get("dateFrom"));
              geozoneTriggerParams.put("dateTo", operation.getParams().get("dateTo"));
              taskGraph.add(operation.getType().name(), ch.abacus.android.abaclik3.api.abacus.v4.calls.GeozoneTriggerRestSyncHandlerAbacus.class, geozoneTriggerParams, true);
              break;
          }
        }
        else {
          throw new IllegalStateException("active API not supported: " + selectedApi);
        }

        break;
      default:
        break;
    }

  }

  /**
   * The v3 match is checked first, then v4. Returning "" lets callers compare with equals and
   * reach their unsupported-API branch without a null check. selectedApi must be non-null; the
   * operation loop only calls in when it is.
   */
  private String getCompatibleAbacusApi(APIEntry selectedApi)
  {
    if (SemVerMatcher.isCompatibleWith(ApiHelper.CLIK_API_VERSION_3, selectedApi.getVersion(), 2)) {
      return ApiHelper.CLIK_API_VERSION_3;
    }
    else if (SemVerMatcher.isCompatibleWith(ApiHelper.CLIK_API_VERSION_4, selectedApi.getVersion(), 2)) {
      return ApiHelper.CLIK_API_VERSION_4;

    }
    return "";
  }

  /**
   * Same flow as fetchEnumeration, for the constraints of one enumeration. The enumerator id is
   * passed on as read, which is null for operations from addAbacusRestApiDownloadSyncHandlers.
   */
  private void fetchEnumeratorConstraints(AbaCliKAccount abaCliKAccount, SyncHandlerExecutionContext syncContext, SyncRequest.Operation operation, AbaClikSyncTaskGraph taskGraph, APIEntry selectedApi)
  {
    switch(abaCliKAccount.getTypeEnum()) {
      case ABANINJA:
        break;
      case ABACUS:
        final String enumeration = operation.getParams().get("enumeration");
        final String enumeratorId = operation.getParams().get("enumeratorId");

        if (enumeration == null) {
          syncContext.log(LogMessage.Level.WARN, "enumeration is null, skipping");
          break;
        }

        final String compatibleAbacusApi = getCompatibleAbacusApi(selectedApi);
        if (compatibleAbacusApi.equals(ApiHelper.CLIK_API_VERSION_3)) {
          final Enumerator.Type enumType = Enumerator.Type.valueOf(enumeration);
          // Constraints use the same mappers as the enumeration fetch, so a type that cannot be
          // fetched gets no constraints either.
          final EnumerationType enumerationType = this.dbToEnumeratorMapperV3.convertType(enumType);
          if (enumerationType == null) {
            syncContext.log(LogMessage.Level.WARN, "enumeration \"" + enumType + "\" not mapped, skipping");
            break;
          }
          final Map<String, String> extras = new HashMap<>();
          extras.put("enumeration", enumerationType.getValue());
          extras.put("enumeratorId", enumeratorId);
          taskGraph.add(operation.getType().name(), EnumeratorConstraintsRestSyncHandler.class, extras, true);

        }
        else if (compatibleAbacusApi.equals(ApiHelper.CLIK_API_VERSION_4)) {
          final Enumerator.Type enumType = Enumerator.Type.valueOf(enumeration);
          final ch.abacus.api.gen.clik.v4.client.retrofit2.model.EnumerationType enumerationType = this.dbToEnumeratorMapperV4.convertType(enumType);
          if (enumerationType == null) {
            syncContext.log(LogMessage.Level.WARN, "enumeration \"" + enumType + "\" not mapped, skipping");
            break;
          }
          final Map<String, String> extras = new HashMap<>();
          extras.put("enumeration", enumerationType.getValue());
          extras.put("enumeratorId", enumeratorId);
          taskGraph.add(operation.getType().name(), ch.abacus.android.abaclik2.api.clik.v4.sync.handler.EnumeratorConstraintsRestSyncHandler.class, extras, true);
        }
        else {
          throw new IllegalStateException("active API not supported: " + selectedApi);
        }

        break;
      default:
        break;
    }
  }

  /**
   * Reads "abacusType" as an AbacusCollection. The four item collections pass itemId and the date
   * range to their version-specific handler. Settings use empty extras, and a null type adds
   * nothing.
   */
  private void syncAbacusData(AbaCliKAccount abaCliKAccount, SyncRequest.Operation operation, AbaClikSyncTaskGraph taskGraph, APIEntry selectedApi)
  {
    switch (abaCliKAccount.getTypeEnum()) {
      case ABANINJA:
        break;
      case ABACUS:
        final String abacusType = operation.getParams().get("abacusType");
        final SyncRequest.Operation.AbacusCollection abacusCollection = abacusType != null ? SyncRequest.Operation.AbacusCollection.valueOf(abacusType) : null;

        // Computed once for every branch below. The four item collections throw when it is empty.
        final String compatibleAbacusApi = getCompatibleAbacusApi(selectedApi);
        if (abacusCollection != null) {
          switch (abacusCollection) {
            case SYNC_EXPENSES:
              final Map<String, String> expenseExtras = new HashMap<>();
              expenseExtras.put("itemId", operation.getParams().get("itemId"));
              expenseExtras.put("dateFrom", operation.getParams().get("dateFrom"));
              expenseExtras.put("dateTo", operation.getParams().get("dateTo"));
              if (compatibleAbacusApi.equals(ApiHelper.CLIK_API_VERSION_3)) {
                taskGraph.add(operation.getType().name(), ExpenseRestSyncHandlerAbacus.class, expenseExtras, true);
              }
              else if (compatibleAbacusApi.equals(ApiHelper.CLIK_API_VERSION_4)) {
                taskGraph.add(operation.getType().name(), ch.abacus.android.abaclik3.api.abacus.v4.calls.ExpenseRestSyncHandlerAbacus.class, expenseExtras, true);
              }
              else {
                throw new IllegalStateException("active API not supported: " + selectedApi);
              }
              break;
            case SYNC_ACTIVITIES:
              final Map<String, String> activityExtras = new HashMap<>();
              activityExtras.put("itemId", operation.getParams().get("itemId"));
              activityExtras.put("dateFrom", operation.getParams().get("dateFrom"));
              activityExtras.put("dateTo", operation.getParams().get("dateTo"));
              if (compatibleAbacusApi.equals(ApiHelper.CLIK_API_VERSION_3)) {
                taskGraph.add(operation.getType().name(), ActivityRestSyncHandlerAbacus.class, activityExtras, true);
              }
              else if (compatibleAbacusApi.equals(ApiHelper.CLIK_API_VERSION_4)) {
                taskGraph.add(operation.getType().name(), ch.abacus.android.abaclik3.api.abacus.v4.calls.ActivityRestSyncHandlerAbacus.class, activityExtras, true);
              }
              else {
                throw new IllegalStateException("active API not supported: " + selectedApi);
              }
              break;
            case SYNC_INOUT:
              final Map<String, String> inoutExtras = new HashMap<>();
              inoutExtras.put("itemId", operation.getParams().get("itemId"));
              inoutExtras.put("dateFrom", operation.getParams().get("dateFrom"));
              inoutExtras.put("dateTo", operation.getParams().get("dateTo"));
              if (compatibleAbacusApi.equals(ApiHelper.CLIK_API_VERSION_3)) {
                taskGraph.add(operation.getType().name(), InOutRestSyncHandlerAbacus.class, inoutExtras, true);
              }
              else if (compatibleAbacusApi.equals(ApiHelper.CLIK_API_VERSION_4)) {
                taskGraph.add(operation.getType().name(), ch.abacus.android.abaclik3.api.abacus.v4.calls.InOutRestSyncHandlerAbacus.class, inoutExtras, true);
              }
              else {
                throw new IllegalStateException("active API not supported: " + selectedApi);
              }
              break;
            case SYNC_ABSENCES:
              final Map<String, String> absenceExtras = new HashMap<>();
              absenceExtras.put("itemId", operation.getParams().get("itemId"));
              absenceExtras.put("dateFrom", operation.getParams().get("dateFrom"));
              absenceExtras.put("dateTo", operation.getParams().get("dateTo"));
              if (compatibleAbacusApi.equals(ApiHelper.CLIK_API_VERSION_3)) {
                taskGraph.add(operation.getType().name(), AbsenceRestSyncHandlerAbacus.class, absenceExtras, true);
              }
              else if (compatibleAbacusApi.equals(ApiHelper.CLIK_API_VERSION_4)) {
                taskGraph.add(operation.getType().name(), ch.abacus.android.abaclik3.api.abacus.v4.calls.AbsenceRestSyncHandlerAbacus.class, absenceExtras, true);
              }
              else {
                throw new IllegalStateException("active API not supported: " + selectedApi);
              }
              break;
            case DOWNLOAD_SETTINGS:
              final Map<String, String> settingsExtras = new HashMap<>();
              // The settings branch has no unsupported-API case, so with neither version matched
              // it adds no task and does not throw.
              if (compatibleAbacusApi.equals(ApiHelper.CLIK_API_VERSION_3)) {
                taskGraph.add(operation.getType().name(), SettingsRestSyncHandlerAbacus.class, settingsExtras, true);
              }
              else if (compatibleAbacusApi.equals(ApiHelper.CLIK_API_VERSION_4)) {
                taskGraph.add(operation.getType().name(), ch.abacus.android.abaclik3.api.abacus.v4.calls.SettingsRestSyncHandlerAbacus.class, settingsExtras, true);
              }
              break;
            default:
              throw new IllegalArgumentException("unimplemented abacus collection type: " + abacusCollection);
          }

        }
        break;
    }
  }

  /**
   * Unlike the Abacus methods, this does not check the account type. Any SYNC_NINJA_DATA operation
   * adds its Ninja handler.
   */
  private void syncNinjaData(SyncRequest.Operation operation, AbaClikSyncTaskGraph taskGraph)
  {
    final String ninjaType = operation.getParams().get("ninjaType");
    final SyncRequest.Operation.NinjaCollection ninjaCollection = ninjaType != null ? SyncRequest.Operation.NinjaCollection.valueOf(ninjaType) : null;
    if (ninjaCollection != null) {

      switch (ninjaCollection) {

        case SYNC_INOUT:
          // In/out and activities share NinjaItemsSyncHandler and differ only in the "itemFilter"
          // extra. The double-brace form creates an anonymous HashMap subclass that keeps a
          // reference to this AbacusAccountSync.
          final Map<String, String> inOutParams = new HashMap<String, String>(){{
            put("itemFilter", "itemInOut");
          }};
          taskGraph.add(operation.getType().name(), NinjaItemsSyncHandler.class, inOutParams, true);
          break;
        case DOWNLOAD_ADDRESSES:
          // The download handlers need no extras, so each gets an empty immutable map.
          taskGraph.add(operation.getType().name(), AddressRestSyncHandlerNinja.class, Collections.emptyMap(), true);
          break;
        case DOWNLOAD_CREDIT_CARDS:
          taskGraph.add(operation.getType().name(), CreditCardsRestSyncHandlerNinja.class, Collections.emptyMap(), true);
          break;
        case DOWNLOAD_BASE_INFO:
          taskGraph.add(operation.getType().name(), BaseInfoRestSyncHandlerNinja.class, Collections.emptyMap(), true);
          break;
        case DOWNLOAD_PRODUCT_SERVICES:
          taskGraph.add(operation.getType().name(), ProductServicesRestSyncHandlerNinja.class, Collections.emptyMap(), true);
          break;
        case UPLOAD_EXPENSES:
          final Map<String, String> postExpenseParams = new HashMap<>();
          // Uploading passes on only the item id; it may be null if the operation has none.
          postExpenseParams.put("itemId", operation.getParams().get("itemId"));
          taskGraph.add(operation.getType().name(), ExpenseUploadItemsHandlerNinja.class, postExpenseParams, true);
          break;
        case DOWNLOAD_TRANSACTIONS:
          taskGraph.add(operation.getType().name(), TransactionsRestSyncHandlerNinja.class, Collections.emptyMap(), true);
          break;
        case DOWNLOAD_ACTIVITY_TYPES:
          taskGraph.add(operation.getType().name(), ActivityTypeRestSyncHandlerNinja.class, Collections.emptyMap(), true);
          break;
        case SYNC_ACTIVITIES:
          final Map<String, String> activityParams = new HashMap<String, String>(){{
            put("itemFilter", "itemActivity");
          }};
          taskGraph.add(operation.getType().name(), NinjaItemsSyncHandler.class, activityParams, true);
          break;
        default:
          throw new IllegalArgumentException("unimplemented ninja collection type: " + ninjaCollection);
      }
    }
  }

  /**
   * Adds a handler named in the operation's params. The class is loaded by its name under
   * "handlerClass", and its extras are read from the JSON string under "handlerExtras".
   */
  private void invokeHandlerDirectly(SyncHandlerExecutionContext syncContext, SyncRequest.Operation operation, AbaClikSyncTaskGraph taskGraph)
  {
    try {
      final Class syncHandlerClass = Class.forName(operation.getParams().get("handlerClass"));
      final String extraSerialized = operation.getParams().get("handlerExtras");
      // Gson returns null for a null JSON string, which is replaced by an empty map below, so the
      // graph never gets null extras.
      Map<String, String> handlerExtras = SyncRequest.GSON.fromJson(extraSerialized, new TypeToken<Map<String, String>>() {}.getType());
      if (handlerExtras == null)
        handlerExtras = Collections.emptyMap();
      taskGraph.add(operation.getType().name(), syncHandlerClass, handlerExtras, true);
    }
    catch (ClassNotFoundException e) {
      e.printStackTrace();
      // Logging at ERROR with the exception raises cx's error count and adds a descriptor to cx.
      // That descriptor feeds the failure message text but is not added to errors.
      syncContext.log(LogMessage.Level.ERROR, "handler invocation failed", e);
    }
  }

  /**
   * Calls the discovery endpoint under baseUrl synchronously on the calling thread. It returns the
   * body on a 2xx reply, which may itself be null, and null on any other status. Transport
   * failures come out of execute() as IOException.
   */
  public static List<APIEntry> getApiEntries(String baseUrl) throws IOException
  {
    // try a REST v1 service
    final Call<List<APIEntry>> listAPIs = ApiClientFactory.getApiDiscoveryApi(baseUrl, "api/discovery/v1/", null).listAPIs(null);
    final Response<List<APIEntry>> response = listAPIs.execute();

    if (response.isSuccessful()) {
      // if successful, return the api list
      return response.body();
    }
    else {
      // else log the error
      AbaLog.Companion.e(TAG, "API discovery failed: HTTP " + response.code());
    }

    return null;
  }

  private static void accumulateSyncState(SyncResult total, SyncResult taskResult)
  {
    // Negative counters in taskResult are treated as zero, so merging never lowers a total. Boolean
    // flags are OR-ed, so any task setting one sets it for the whole sync.
    total.stats.numAuthExceptions     += Math.max(0, taskResult.stats.numAuthExceptions);
    // Example: a total of 2 IO exceptions merged with a task value of -1 stays 2, while a task
    // value of 3 gives 5.
    total.stats.numIoExceptions       += Math.max(0, taskResult.stats.numIoExceptions);
    total.stats.numParseExceptions    += Math.max(0, taskResult.stats.numParseExceptions);
    total.stats.numConflictDetectedExceptions +=  Math.max(0, taskResult.stats.numConflictDetectedExceptions);

    // Row counters are summed the same way, so the system SyncResult reports totals across every
    // task of the run.
    total.stats.numInserts            += Math.max(0, taskResult.stats.numInserts);
    total.stats.numUpdates            += Math.max(0, taskResult.stats.numUpdates);
    total.stats.numDeletes            += Math.max(0, taskResult.stats.numDeletes);
    total.stats.numEntries            += Math.max(0, taskResult.stats.numEntries);
    total.stats.numSkippedEntries     += Math.max(0, taskResult.stats.numSkippedEntries);
    total.tooManyDeletions    |= taskResult.tooManyDeletions;
    total.tooManyRetries      |= taskResult.tooManyRetries;
    total.databaseError       |= taskResult.databaseError;
    total.fullSyncRequested   |= taskResult.fullSyncRequested;
    total.partialSyncUnavailable |= taskResult.partialSyncUnavailable;

    total.moreRecordsToGet |= taskResult.moreRecordsToGet;
  }

  /**
   * Execution context with step-indented logging. A stack of start times gives each step's
   * duration, and error counts and descriptors are collected along the way. A child context shares
   * its parent's notification manager, and its descriptors are pushed one level up.
   */
  public static abstract class BaseExecutionContext implements ExecutionContext
  {

    // ~ members =====================================================================================

    private final AbaClikNotificationManager notificationManager;
    /**
     * getErrorDescriptors hands this list out directly, so callers see later additions and can
     * change it.
     */
    private final List<Status> errorDescriptors = new ArrayList<>();
    /**
     * errorCount counts ERROR-level logs without an IOException plus incrementErrorCounter
     * amounts; ioExceptionCount counts ERROR-level logs carrying an IOException.
     */
    private int errorCount = 0, ioExceptionCount = 0;
    private final BaseExecutionContext parent;
    /**
     * One start time per open step. Its size is the current depth and sets the log indentation.
     */
    private final Stack<Long> startTimes = new Stack<>();
    private final String tag;


    public BaseExecutionContext(final @NonNull AbaClikNotificationManager notificationManager, final @NonNull String tag)
    {
      // A root context has no parent, so its descriptors go nowhere else.
      this.parent = null;
      this.notificationManager = notificationManager;
      this.tag = tag;
    }

    public BaseExecutionContext(final @NonNull BaseExecutionContext parent, final @NonNull String tag)
    {
      this.parent = parent;
      // A child starts with its own empty step stack and zero counts; only the notification
      // manager comes from the parent.
      this.notificationManager = parent.notificationManager;
      this.tag = tag;
    }


    public int getErrorCount()
    {
      return errorCount;
    }

    public int getIoExceptionCount()
    {
      return ioExceptionCount;
    }

    public List<Status> getErrorDescriptors()
    {
      return this.errorDescriptors;
    }

    public void incrementErrorCounter(final int amount)
    {
      // Negative amounts are ignored: incrementErrorCounter(-3) leaves the count unchanged.
      errorCount += Math.max(0, amount);
    }


    @Override
    public int beginStep(final @NonNull String message)
    {
      // The opening line is logged before the push, so it uses the outer indentation. Example: at
      // depth 0, "msg {" has no indent, then depth becomes 1 and 1 is returned.
      log(LogMessage.Level.VERBOSE, String.format(Locale.US, "%s {", message));
      this.startTimes.push(System.currentTimeMillis());

      return this.startTimes.size();
    }

    @Override
    public int endStepAt()
    {
      // Requires an open step; on an empty stack, peek throws EmptyStackException.
      final long startTime = this.startTimes.peek();
      final long endTime = System.currentTimeMillis();
      // The duration is logged before the pop, so it is indented inside the step, while the
      // closing brace after the pop is at the outer level.
      log(LogMessage.Level.VERBOSE, String.format(Locale.US, "duration: %4d ms", endTime - startTime));
      this.startTimes.pop();
      log(LogMessage.Level.VERBOSE, "}");

      return this.startTimes.size();
    }

    @Override
    public int depth()
    {
      return this.startTimes.size();
    }

    @Override
    public int endStepAt(int depth)
    {
      // Closes steps until the depth drops below the given value. Pass a depth from beginStep: if
      // begin calls returned 1 and then 2, endStepAt(1) pops twice and returns 0.
      while (this.startTimes.size() >= depth) {
        endStepAt();
      }

      return this.startTimes.size();
    }

    @Override
    public <T> T step(final @NonNull String msg, @NonNull final Step<T> step) throws Exception
    {
      beginStep(msg);
      try {
        // The step gets this context before it runs. The finally block closes the step even when
        // execute throws, which keeps the stack balanced.
        step.executionContext = this;
        return step.execute();
      }
      finally {
        endStepAt();
      }
    }

    @Override
    public void log(final @NonNull LogMessage.Level level, final @NonNull String message, final @Nullable Throwable e)
    {
      final StringBuilder indentAndMsg = new StringBuilder();
      // Four spaces of indentation per open step.
      for (int i = 0; i < this.startTimes.size(); ++i) {
        indentAndMsg.append("    ");
      }
      indentAndMsg.append(message);

      this.notificationManager.log(level, this.tag, indentAndMsg.toString(), e);
      // ERROR and above is counted. An IOException goes to the IO count; any other throwable, or
      // none, goes to the plain error count. A descriptor is added only when a throwable is given.
      if (level.getLevel() >= LogMessage.Level.ERROR.getLevel()) {
        if (e instanceof IOException)
          this.ioExceptionCount++;
        else
          this.errorCount++;

        if (e != null) {
          // addError logs the descriptor again at ERROR, so an error logged with a throwable
          // produces two log entries.
          this.addError(this.notificationManager.getErrorDescriptor(e));
        }
      }
    }

    @Override
    public void log(final @NonNull LogMessage.Level level, final @NonNull String message)
    {
      log(level, message, null);
    }


    /**
     * Progress updates are ignored by this context.
     */
    @Override
    public void notifyProgressChanged(final int progress, final int max)
    {
    }

    /**
     * Extra labels are ignored as well.
     */
    @Override
    public void setExtraText(final @Nullable String label, final @Nullable String unit)
    {
    }

    @Override
    public void addError(final @NonNull ErrorDescriptor errorDescriptor)
    {
      // The descriptor is logged, stored locally and copied into the direct parent's list only; a
      // grandparent does not receive it.
      this.notificationManager.log(LogMessage.Level.ERROR, this.tag, errorDescriptor);
      this.errorDescriptors.add(errorDescriptor);
      if (this.parent != null) {
        this.parent.errorDescriptors.add(errorDescriptor);
      }
    }

    @Override
    public void addError(final @NonNull String errorMessage)
    {
      // Wraps the text in a plain Exception inside an ERROR-type descriptor, which then follows
      // the same path as any other descriptor.
      this.addError(new ErrorDescriptor(Status.Type.ERROR, 0, new Exception(errorMessage)));
    }
  }

}
