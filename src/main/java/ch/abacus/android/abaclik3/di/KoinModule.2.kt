/*
 * Declares the app's Koin modules: three are empty, and abaclik2Module registers each definition
 * object as a single, so Koin builds each type once, when it is first requested, and hands that
 * same instance to every later caller.
 */
package ch.abacus.android.abaclik3.di

import org.koin.core.module.Module
import org.koin.dsl.module

val applicationModule: Module = module {
}

val abaclikModule3: Module = module {
}

val deepBoxModule: Module = module {
}

/**
 * Registration order here does not matter, because each definition resolves its dependencies
 * through the scope only when its instance is first requested.
 */
val abaclik2Module: Module = module {
    single(definition = BarcodeParserDefinition)
    single(definition = DataImportHelperDefinition)
    single(definition = MyDataTimeoutDefinition)
    single(definition = ZoneMapperDefinition)
    single(definition = ZoneManagerDefinition)
    single(definition = ZoneMatcherDefinition)
    single(definition = ZoneTriggerManagerDefinition)
    single(definition = ZoneTriggerMapperDefinition)
    single(definition = ZoneLoaderDefinition)
    single(definition = DossierFileStoreDefinition)
    single(definition = DossierDocumentStoreDefinition)
    single(definition = DossierStoreDefinition)
    single(definition = TripManagerDefinition)
    single(definition = TripActionUtilsDefinition)
    single(definition = TripDayManagerDefinition)
    single(definition = TripItemManagerDefinition)
}

const val ACCOUNT_SCOPE = "account_scope"
