/*
 * Declares the app's Koin dependency graph as one module. It registers each type either as a
 * single or as a factory: the container builds a single once, on first request, and hands that
 * instance to every later caller, and it builds a fresh factory instance on each request. Many
 * entries call a no-argument constructor inline, and the rest pass a named definition object that
 * holds the construction logic. Nothing is built until the module is loaded into a started Koin
 * application. Entries that call androidContext() also need that application to have been given an
 * Android context.
 */
package ch.abacus.android.abaclik3.di

import android.accounts.AccountManager
import android.content.Context

import androidx.sqlite.db.SupportSQLiteDatabase

import ch.abacus.android.abaclik3.BuildConfig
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
import ch.abacus.android.lib.manager.preference.AndroidPreferenceManager
import ch.abacus.android.lib.manager.task.TaskManager
import ch.abacus.android.rest.rest.RestClient

import com.fasterxml.jackson.databind.ObjectMapper
import com.google.gson.Gson

import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Singles here are created lazily, so the order of declarations doesn't set the order of
 * construction. Each instance is built when it is first resolved, and any dependency it asks for
 * is resolved at that moment.
 */
val applicationModule = module {
    // The default bus, which the classes that call EventBus.getDefault() directly share too.
    single(definition = EventBusDefinition)
    single(definition = TaskManagerDefinition)
    single(definition = NotificationManagerDefinition)
    single(definition = AbaClikNotificationManagerDefinition)
    single(definition = GsonDefinition)
    single(definition = UuidGeneratorDefinition)
    single(definition = UuidNormalizerDefinition)
    // As a factory, each injection point gets its own task store instance rather than sharing one.
    factory(definition = TaskStoreFactory)
    single {
        // Version name, version code and build user are constants generated at build time. This
        // shared object therefore carries the same values for the whole life of the process.
        BaseApplicationProperties(BuildConfig.VERSION_NAME,
            BuildConfig.VERSION_CODE,
            BuildConfig.BUILD_USER)
    }
    // Also bound to the library type, through which the app lock reads its preference.
    single(definition = PreferenceManagerDefinition) bind AndroidPreferenceManager::class
    single {
        VersionHistory()
    }
    single {
        AbaClikApplicationProperties()
    }
    single {
        AppLock()
    }
    single(definition = AppLockStateDefinition)
    single {
        AppLockConfig()
    }
    single(definition = GodModeDetectorDefinition)
    single {
        MailReport()
    }

    single {
        // Looked up once through the Android context and then shared. The cast to a non-null type
        // makes resolution throw if the system returns no account service.
        androidContext().getSystemService(Context.ACCOUNT_SERVICE) as AccountManager
    }
    single(definition = RestrictionStoreDefinition)
    single(definition = RestrictionProcessorDefinition)
    single(definition = AbaCliKAccountManagerDefinition)
    single(definition = DeepBoxAccountManagerDefinition)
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
    // Registered as a factory, so each caller gets a new AppConfigUtils and no state is shared
    // between callers through this entry.
    factory {
        AppConfigUtils()
    }

    single(definition = SupportSQLiteDatabaseDefinition)
    // The explicit type argument registers the result under DaoSession, so callers resolve it by
    // that type whatever concrete class the definition returns.
    single<DaoSession>(definition = DaoSessionDefinition)

    single {
        IgnoreHttpsHostnameHackInstaller()
    }
    single {
        IgnoreHttpsCertificateHackInstaller()
    }
    single(definition = ApiHelperDefinition)
    single {
        RequestBuilder()
    }
    single {
        NetworkUtils()
    }
    // Both the signing REST client and the authenticator are factories, so every injection builds
    // a new instance. The REST client on the next lines, by contrast, is one shared single.
    factory(definition = SigningRestClientDefinition)
    factory(definition = AbacusAuthenticatorDefinition)
    single(definition = RestClientDefinition)
    single(definition = ItemManagerDefinition)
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
    // A default Jackson ObjectMapper, shared app-wide, registered alongside the Gson single above.
    // Callers pick the JSON library by the type they inject.
    single {
        ObjectMapper()
    }

    // The inbox item handler and the dashboard tile providers, listeners and layout manager are
    // all factories, so each dashboard or screen that injects them gets its own instance.
    factory(definition = InboxItemHandlerDefinition)
    factory(definition = AbaInboxTileProviderDefinition)
    factory {
        AbaInboxTileListener()
    }
    factory(definition = AbaCliKTileProviderDefinition)
    factory(definition = AbaCliKTileListenerDefinition)
    factory(definition = DashboardLayoutManagerDefinition)
    single(definition = EnumeratorHelperDefinition)
    // The enumerator mapper, matcher, loader and manager are shared singles built from no-argument
    // constructors, in the same pattern as the account and item groups above.
    single { EnumeratorMapper() }
    single { EnumeratorMatcher() }
    single { EnumeratorLoader() }
    single { EnumeratorManager() }

    // The file store and process file store are shared singles. The attachment, report and
    // process-related stores below are factories, built anew for each injection.
    single(definition = FileStoreDefinition)
    single(definition = ProcessFileStoreDefinition)
    // The PDF signer and both signing API objects are singles, so all signing work shares one
    // instance of each.
    single { PdfSigner() }
    single { SignatureApi() }
    single { StorageApi() }
    factory(definition = AttachmentStoreDefinition)
    factory {
        ProcessFragmentFactory()
    }
    factory(definition = ProcessReportFileStoreDefinition)
    factory(definition = ProcessDefinitionStoreDefinition)
    factory(definition = ProcessInstanceStoreDefinition)
    factory(definition = ProcessOutboxItemStoreDefinition)
    factory(definition = CachedProcessDataStoreDefinition)
    factory(definition = ProcessViewBuilderDefinition)
    factory(definition = ApprovalOutboxItemStoreDefinition)
    factory(definition = MessagingOutboxItemStoreDefinition)
    factory(definition = MessageStoreDefinition)
    // Although the definition's name ends in Factory, it is registered with single. Every caller
    // therefore shares one messaging file store, and the same applies to the contact manager on
    // the next line.
    single(definition = MessagingFileStoreFactory)
    single(definition = AbaClikContactManagerFactory)
    single {
        GeoObjectMapper()
    }
    single {
        ApprovalManager()
    }
    // Registered as a single despite the Factory suffix in the definition's name, so the address
    // store is shared.
    single(definition = AddressStoreFactory)
    // These three entries are registered with factory, so communication util, approval store and
    // display prefs are rebuilt on every injection.
    factory(definition = CommunicationUtilFactory)
    factory(definition = ApprovalStoreFactory)
    factory(definition = DisplayPrefsFactory)
    single { PaymentMediumMatcher() }
    single { PaymentMediumLoader() }
    // The payment medium manager goes through a definition object, while its matcher, loader and
    // mapper are plain no-argument singles. All four are shared instances.
    single(definition = PaymentMediumManagerFactory)
    single { PaymentMediumMapper() }
}
