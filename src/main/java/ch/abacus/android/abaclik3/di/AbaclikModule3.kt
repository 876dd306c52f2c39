/*
 * Declares the Koin module that wires the app's shared services. Singles are built once per
 * container and reused, factories build a fresh object on every request, and the named account
 * scope takes its definitions from AbaclikScopeDefinitions. Most entries delegate construction to
 * definition objects passed as the definition argument, while the v3 and v4 sync mappers and
 * validators are built inline with no-argument constructors. Resolving Account for the first time
 * also writes the protocol, server host, folder suffix and service token into global settings, so
 * code that reads those settings depends on Account having been resolved earlier.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik3.BuildConfig
import ch.abacus.android.abaclik2.api.clik.v3.EntryValidatorV3
import ch.abacus.android.abaclik2.api.clik.v3.sync.mapper.DBToEntryMapper
import ch.abacus.android.abaclik2.api.clik.v3.sync.mapper.DBToEnumeratorMapper
import ch.abacus.android.abaclik2.api.clik.v3.sync.mapper.EntryToDBMapper
import ch.abacus.android.abaclik2.api.clik.v3.sync.mapper.EnumeratorToDBMapper
import ch.abacus.android.abaclik2.api.clik.v4.EntryValidatorV4
import ch.abacus.android.abaclik2.display.DisplayManager
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager
import ch.abacus.android.abaclik3.api.abaninja.calls.NinjaItemsSyncHandler
import ch.abacus.android.abaclik3.base.PrivacySettingsManager
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.deepbox.FabDeepBoxHandler
import ch.abacus.android.abaclik3.libs.helpers.Account
import ch.abacus.android.abaclik3.libs.helpers.DocScanner
import ch.abacus.android.abaclik3.libs.helpers.PermissionsHelper
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import ch.abacus.android.abaclik3.libs.helpers.propertyConstraints.PropertyConstraintManager
import ch.abacus.android.abaclik3.libs.ui.AbaEnumerators
import ch.abacus.android.abaclik3.libs.ui.OfflineBanner
import ch.abacus.android.abaclik3.location.LocationHandler
import ch.abacus.android.abaclik3.modules.absences.AbsencesManager
import ch.abacus.android.abaclik3.modules.attachments.AttachmentsHelper
import ch.abacus.android.abaclik3.modules.expenses.ExpensesManager
import ch.abacus.android.abaclik3.modules.expenses.TaxRatesManager
import ch.abacus.android.abaclik3.modules.fabFavorites.FabFavoritesHandler
import ch.abacus.android.abaclik3.utils.AbaNetworkHelper

import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

val abaclikModule3 = module {

    // This body runs once, on the first resolution of Account, and does the global Ninja client
    // configuration as a side effect; the last expression, the new Account, is the value Koin
    // keeps.
    single<Account> {
        // If using a staging server, we need to ignore SSL and certificates validation
        if (BuildConfig.FLAVOR == FLAVOR_SPONTE) {
            setupSslAndCertificatesWorkaround()
        }

        // Select folder depending on flavor
        if (BuildConfig.FLAVOR == FLAVOR_SPONTE) {
            AbaninjaSettings.folderSuffix = AbaninjaSettings.FOLDER_SUFFIX_BETA
        } else {
            AbaninjaSettings.folderSuffix = AbaninjaSettings.FOLDER_SUFFIX_VENIA
        }

        if (BuildConfig.DEBUG) {
            AbaninjaSettings.protocol = AbaninjaProtocol.HTTP
            AbaninjaSettings.prodServer = BuildConfig.AUTH_URL.substringAfter("://")
        } else {
            AbaninjaSettings.protocol = AbaninjaProtocol.HTTPS
            AbaninjaSettings.prodServer = BuildConfig.AUTH_URL.substringAfter("https://")
        }

        // Token used for the Ninja client authentification
        ABANINJA_SERVICE_TOKEN = BuildConfig.SERVICE_TOKEN_OTHERS

        // Create user object
        Account()
    }

    // As a single, ExpensesManager is one shared instance, so its state is seen by every place
    // that injects it.
    single<ExpensesManager>(definition = ExpensesManagerFactory)

    scope(named("account_scope"), AbaclikScopeDefinitions)

    single<AbsencesManager>(definition = AbsencesManagerFactory)

    single<TaxRatesManager>(definition = TaxRatesManagerDefinition)

    single<AbaEnumerators>(definition = AbaEnumeratorsDefinition)

    // Factories such as AttachmentsHelper, DocScanner and OfflineBanner return a new instance for
    // each get or inject call, so callers never share their state.
    factory(definition = AttachmentsHelperDefinition)

    factory(definition = DocScannerDefinition)

    factory(definition = OfflineBannerDefinition)

    single<RefreshDataManager>(definition = RefreshDataManagerDefinition)

    single<PropertyConstraintManager>(definition = PropertyConstraintManagerDefinition)

    single<DBHelper>(definition = DBHelperDefinition)

    single {
        EntryToDBMapper()
    }

    single {
        DBToEnumeratorMapper()
    }

    single {
        EnumeratorToDBMapper()
    }

    single {
        DBToEntryMapper()
    }

    single {
        EntryValidatorV3()
    }


    // These v4 mappers have the same simple names as the imported v3 ones, so they are written
    // fully qualified. Koin keys each single by its inferred class, which lets both generations be
    // registered side by side.
    single {
        ch.abacus.android.abaclik2.api.clik.v4.sync.mapper.EntryToDBMapper()
    }

    single {
        ch.abacus.android.abaclik2.api.clik.v4.sync.mapper.DBToEnumeratorMapper()
    }

    single {
        ch.abacus.android.abaclik2.api.clik.v4.sync.mapper.EnumeratorToDBMapper()
    }

    single {
        ch.abacus.android.abaclik2.api.clik.v4.sync.mapper.DBToEntryMapper()
    }

    single {
        EntryValidatorV4()
    }

    single<NinjaItemsSyncHandler>(definition = NinjaItemsSyncHandlerFactory)

    factory(definition = FabFavoritesHandlerFactory)

    factory(definition = FabDeepBoxHandlerFactory)

    factory(definition = DisplayManagerFactory)

    factory(definition = PermissionsHelperFactory)

    single<LocationHandler>(definition = LocationHandlerFactory)

    single<AbaNetworkHelper>(definition = AbaNetworkHelperFactory)

    single<PrivacySettingsManager>(definition = PrivacySettingsManagerFactory)
}
