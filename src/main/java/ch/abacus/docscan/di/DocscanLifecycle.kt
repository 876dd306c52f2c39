package ch.abacus.docscan.di

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

val modules = listOf(databaseModule, homographyModule, pipelineModule)

/**
 * Initialize global koin application
 */
fun initializeKoin(application: Application) {
    // allow injecting of android context
    startKoin {
        androidContext(application)
        modules(modules)
    }
}

/**
 * Stops the global koin application
 */
fun shutdownKoin() {
    // Must run before initializeKoin is called again; starting a second global Koin while one runs
    // throws.
    stopKoin()
}
