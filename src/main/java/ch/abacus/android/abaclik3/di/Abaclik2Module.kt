package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.activity.transfer.DataImportHelper
import ch.abacus.android.abaclik2.activity.transfer.ZoneLoader
import ch.abacus.android.abaclik2.activity.transfer.ZoneMapper
import ch.abacus.android.abaclik2.activity.transfer.ZoneMatcher
import ch.abacus.android.abaclik2.activity.transfer.ZoneTriggerMapper
import ch.abacus.android.abaclik2.barcode.BarcodeParser
import ch.abacus.android.abaclik2.manager.TripDayManager
import ch.abacus.android.abaclik2.manager.TripItemManager
import ch.abacus.android.abaclik2.manager.TripManager
import ch.abacus.android.abaclik2.manager.ZoneManager
import ch.abacus.android.abaclik2.manager.ZoneTriggerManager
import ch.abacus.android.abaclik2.util.TripActionUtils
import ch.abacus.android.abainbox.activities.mydata.MyDataTimeout
import ch.abacus.android.abainbox.store.DossierDocumentStore
import ch.abacus.android.abainbox.store.DossierFileStore
import ch.abacus.android.abainbox.store.DossierStore
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Only the two dossier stores are factories, so every get returns a fresh DossierDocumentStore or
 * DossierStore. Every other entry is one shared instance per Koin container. Every constructor
 * here takes no arguments but the
 * zone trigger manager and the dossier stores, which take theirs from the container.
 */
internal val abaclik2Module: Module = module {
    single { BarcodeParser() }
    single { DataImportHelper() }
    single { MyDataTimeout() }
    single { ZoneMapper() }
    single { ZoneManager() }
    single { ZoneMatcher() }
    single(definition = ZoneTriggerManagerDefinition)
    single { ZoneTriggerMapper() }
    single { ZoneLoader() }
    single(definition = DossierFileStoreDefinition)
    factory(definition = DossierDocumentStoreDefinition)
    factory(definition = DossierStoreDefinition)
    single { TripManager() }
    single { TripActionUtils() }
    single { TripDayManager() }
    single { TripItemManager() }
}
