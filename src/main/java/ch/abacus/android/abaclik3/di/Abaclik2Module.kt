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

/**
 * Only the two dossier stores are factories, so every get returns a fresh DossierDocumentStore or
 * DossierStore. Every other entry is one shared instance per Koin container. Every constructor
 * here takes no arguments.
 */
internal val abaclik2Module: Module.() -> Unit = {
    single { BarcodeParser() }
    single { DataImportHelper() }
    single { MyDataTimeout() }
    single { ZoneMapper() }
    single { ZoneManager() }
    single { ZoneMatcher() }
    single { ZoneTriggerManager() }
    single { ZoneTriggerMapper() }
    single { ZoneLoader() }
    single { DossierFileStore() }
    factory { DossierDocumentStore() }
    factory { DossierStore() }
    single { TripManager() }
    single { TripActionUtils() }
    single { TripDayManager() }
    single { TripItemManager() }
}
