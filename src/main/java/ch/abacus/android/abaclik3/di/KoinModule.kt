package ch.abacus.android.abaclik3.di

import android.accounts.AccountManager
import android.content.Context

import androidx.sqlite.db.SupportSQLiteDatabase

import ch.abacus.android.abaclik2.activity.item.tasks.MailReport
import ch.abacus.android.abaclik2.activity.transfer.AccountLoader
import ch.abacus.android.abaclik2.activity.transfer.AccountMapper
import ch.abacus.android.abaclik2.activity.transfer.AccountMatcher
import ch.abacus.android.abaclik2.activity.transfer.AccountSelectionHelper
import ch.abacus.android.abaclik2.activity.transfer.AttachmentMapper
import ch.abacus.android.abaclik2.activity.transfer.EnumeratorLoader
import ch.abacus.android.abaclik2.activity.transfer.EnumeratorMapper
import ch.abacus.android.abaclik2.activity.transfer.EnumeratorMatcher
import ch.abacus.android.abaclik2.activity.transfer.GeoObjectMapper
import ch.abacus.android.abaclik2.activity.transfer.ItemLoader
import ch.abacus.android.abaclik2.activity.transfer.ItemMapper
import ch.abacus.android.abaclik2.activity.transfer.PaymentMediumLoader
import ch.abacus.android.abaclik2.activity.transfer.PaymentMediumMapper
import ch.abacus.android.abaclik2.activity.transfer.PaymentMediumMatcher
import ch.abacus.android.abaclik2.api.clik.ApiHelper
import ch.abacus.android.abaclik2.application.AbaClikApplicationProperties
import ch.abacus.android.abaclik2.dashboard.AbaCliKTileListener
import ch.abacus.android.abaclik2.dashboard.AbaCliKTileProvider
import ch.abacus.android.abaclik2.dashboard.DashboardLayoutManager
import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abaclik2.display.DisplayPrefs
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager
import ch.abacus.android.abaclik2.manager.AbaClikContactManager
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager
import ch.abacus.android.abaclik2.manager.ApprovalManager
import ch.abacus.android.abaclik2.manager.EnumeratorHelper
import ch.abacus.android.abaclik2.manager.EnumeratorManager
import ch.abacus.android.abaclik2.manager.ItemHelper
import ch.abacus.android.abaclik2.manager.ItemManager
import ch.abacus.android.abaclik2.manager.PaymentMediumManager
import ch.abacus.android.abaclik2.persistence.FileStore
import ch.abacus.android.abaclik2.restriction.RestrictionProcessor
import ch.abacus.android.abaclik2.restriction.RestrictionStore
import ch.abacus.android.abaclik2.restriction.mapper.RestrictedAccountMapper
import ch.abacus.android.abaclik2.restriction.mapper.RestrictedAccountsMapper
import ch.abacus.android.abaclik2.signing.PdfSigner
import ch.abacus.android.abaclik2.signing.client.SigningRestClient
import ch.abacus.android.abaclik2.signing.client.api.SignatureApi
import ch.abacus.android.abaclik2.signing.client.api.StorageApi
import ch.abacus.android.abaclik2.sync.AbacusAuthenticator
import ch.abacus.android.abaclik2.util.AppConfigUtils
import ch.abacus.android.abaclik2.util.ItemActionUtils
import ch.abacus.android.abaclik2.util.ItemSyncUtils
import ch.abacus.android.abaclik2.util.android.NetworkUtils
import ch.abacus.android.abaclik3.base.GodModeDetector
import ch.abacus.android.abaclik3.base.VersionHistory
import ch.abacus.android.abaclik3.deepbox.account.DeepBoxAccountManager
import ch.abacus.android.abaclik3.modules.inbox.InboxItemHandler
import ch.abacus.android.abainbox.activities.peng.ProcessFragmentFactory
import ch.abacus.android.abainbox.activities.peng.datarecord.ProcessViewBuilder
import ch.abacus.android.abainbox.dashboard.AbaInboxTileListener
import ch.abacus.android.abainbox.dashboard.AbaInboxTileProvider
import ch.abacus.android.abainbox.store.AddressStore
import ch.abacus.android.abainbox.store.ApprovalOutboxItemStore
import ch.abacus.android.abainbox.store.ApprovalStore
import ch.abacus.android.abainbox.store.AttachmentStore
import ch.abacus.android.abainbox.store.CachedProcessDataStore
import ch.abacus.android.abainbox.store.MessageStore
import ch.abacus.android.abainbox.store.MessagingFileStore
import ch.abacus.android.abainbox.store.MessagingOutboxItemStore
import ch.abacus.android.abainbox.store.ProcessDefinitionStore
import ch.abacus.android.abainbox.store.ProcessFileStore
import ch.abacus.android.abainbox.store.ProcessInstanceStore
import ch.abacus.android.abainbox.store.ProcessOutboxItemStore
import ch.abacus.android.abainbox.store.ProcessReportFileStore
import ch.abacus.android.abainbox.store.TaskStore
import ch.abacus.android.abainbox.util.CommunicationUtil
import ch.abacus.android.abainbox.util.RequestBuilder
import ch.abacus.android.abainbox.util.UuidGenerator
import ch.abacus.android.abainbox.util.UuidNormalizer
import ch.abacus.android.lib.application.BaseApplicationProperties
import ch.abacus.android.lib.https.IgnoreHttpsCertificateHackInstaller
import ch.abacus.android.lib.https.IgnoreHttpsHostnameHackInstaller
import ch.abacus.android.lib.lock.AppLock
import ch.abacus.android.lib.lock.AppLockConfig
import ch.abacus.android.lib.lock.AppLockState
import ch.abacus.android.lib.manager.notification.NotificationManager
import ch.abacus.android.lib.manager.task.TaskManager
import ch.abacus.android.rest.rest.RestClient

import com.fasterxml.jackson.databind.ObjectMapper
import com.google.gson.Gson

import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * Koin builds a single once per container on first resolution and hands that same instance to
 * every later get(); a factory builds a new instance on every get(). Declaration order here does
 * not matter, because each get() is resolved lazily by its parameter type when the definition is
 * first used.
 */
val applicationModule = module {
    // This bus is constructed directly rather than taken from EventBus.getDefault(), so only
    // objects that obtain it through this module share subscribers and posted events with each
    // other.
    single {
        EventBus()
    }
    single {
        TaskManager()
    }
    single {
        // androidContext() throws if the Koin container was started without an Android context, so
        // every definition using it depends on that startup setup.
        NotificationManager(androidContext(), get())
    }
    single {
        AbaClikNotificationManager(androidContext())
    }
    single {
        // One Gson and, further down, one ObjectMapper are shared by every consumer. Any
        // configuration change made on either reaches every user of it.
        Gson()
    }
    single {
        UuidGenerator()
    }
    single {
        UuidNormalizer()
    }
    factory {
        // A factory, so each injection site gets its own TaskStore and no state is shared between
        // them.
        TaskStore()
    }
    single {
        // These values are compiled in from BuildConfig and stay fixed for the life of the
        // process.
        BaseApplicationProperties(BuildConfig.VERSION_NAME,
            BuildConfig.VERSION_CODE,
            BuildConfig.BUILD_USER)
    }
    single {
        AbaCliKPreferenceManager()
    }
    single {
        VersionHistory()
    }
    single {
        AbaClikApplicationProperties()
    }
    single {
        AppLock()
    }
    single {
        AppLockState()
    }
    single {
        AppLockConfig()
    }
    single {
        GodModeDetector()
    }
    single {
        MailReport()
    }

    single {
        // getSystemService returns a platform object; if it were null, the non-null cast would
        // throw when this definition is first resolved, not at startup.
        androidContext().getSystemService(Context.ACCOUNT_SERVICE) as AccountManager
    }
    single {
        RestrictionStore()
    }
    single {
        RestrictionProcessor()
    }
    single {
        AbaCliKAccountManager()
    }
    single {
        DeepBoxAccountManager()
    }
    single {
        AccountMatcher()
    }
    single {
        AccountLoader()
    }
    single {
        RestrictedAccountsMapper()
    }
    single {
        AccountSelectionHelper()
    }
    single {
        RestrictedAccountMapper()
    }
    single {
        AccountMapper()
    }
    factory {
        AppConfigUtils()
    }

    // The explicit type parameter registers this under SupportSQLiteDatabase, so consumers must
    // request that exact type for get() to find it.
    single<SupportSQLiteDatabase> {
        DatabaseProvider.getDatabase(androidContext())
    }
    // Registered under DaoSession in the same way. Being a single, the session is opened on first
    // use and then reused by every consumer.
    single<DaoSession> {
        DatabaseProvider.getDatabaseSession(androidContext())
    }

    single {
        IgnoreHttpsHostnameHackInstaller()
    }
    single {
        IgnoreHttpsCertificateHackInstaller()
    }
    single {
        ApiHelper()
    }
    single {
        RequestBuilder()
    }
    single {
        NetworkUtils()
    }
    factory {
        SigningRestClient()
    }
    factory {
        AbacusAuthenticator()
    }
    single {
        // Each get() is matched to the constructor parameter type in turn. If two parameters share
        // a type, they receive the same registered instance.
        RestClient(get(),
            get(),
            get(),
            get())
    }
    single {
        ItemManager()
    }
    single {
        ItemLoader()
    }
    single {
        ItemMapper()
    }
    single {
        ItemSyncUtils()
    }
    single {
        ItemHelper()
    }
    single {
        AttachmentMapper()
    }
    single {
        ItemActionUtils()
    }
    single {
        ObjectMapper()
    }

    factory {
        InboxItemHandler()
    }
    factory {
        AbaInboxTileProvider(get())
    }
    factory {
        AbaInboxTileListener()
    }
    factory {
        AbaCliKTileProvider(get())
    }
    factory {
        AbaCliKTileListener(get())
    }
    factory {
        // A new layout manager is built on every request, but its four dependencies are resolved
        // by type and may themselves be shared singles.
        DashboardLayoutManager(get(), get(), get(), get())
    }
    single { EnumeratorHelper() }
    single { EnumeratorMapper() }
    single { EnumeratorMatcher() }
    single { EnumeratorLoader() }
    single { EnumeratorManager() }

    single { FileStore() }
    single { ProcessFileStore() }
    single { PdfSigner() }
    single { SignatureApi() }
    single { StorageApi() }
    factory {
        // The store itself is rebuilt per injection, while its constructor argument is whatever
        // the container holds for that type, so a shared single passed in here is still shared
        // across stores.
        AttachmentStore(get())
    }
    factory {
        ProcessFragmentFactory()
    }
    factory {
        ProcessReportFileStore(get())
    }
    factory {
        ProcessDefinitionStore(get())
    }
    factory {
        ProcessInstanceStore(get())
    }
    factory {
        ProcessOutboxItemStore(get())
    }
    factory {
        CachedProcessDataStore(get())
    }
    factory {
        ProcessViewBuilder(get())
    }
    factory {
        ApprovalOutboxItemStore(get())
    }
    factory {
        MessagingOutboxItemStore(get())
    }
    factory {
        MessageStore(get())
    }
    single {
        MessagingFileStore()
    }
    single {
        AbaClikContactManager()
    }
    single {
        GeoObjectMapper()
    }
    single {
        ApprovalManager()
    }
    single {
        AddressStore()
    }
    factory {
        CommunicationUtil()
    }
    factory {
        ApprovalStore(get())
    }
    factory { DisplayPrefs(get(), get()) }
    single { PaymentMediumMatcher() }
    single { PaymentMediumLoader() }
    single { PaymentMediumManager() }
    single { PaymentMediumMapper() }
}
