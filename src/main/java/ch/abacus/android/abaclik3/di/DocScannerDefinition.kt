/*
 * Koin definition that builds a DocScanner for the Activity passed as the first definition
 * parameter.
 */
package ch.abacus.android.abaclik3.di

import android.app.Activity
import ch.abacus.android.abaclik3.libs.helpers.DocScanner
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Callers must pass the Activity when resolving it.
 */
internal val DocScannerDefinition: (Scope, DefinitionParameters) -> DocScanner

    get() = { _, params ->
        val activity = params.component1<Activity>()
        DocScanner(activity)
    }
