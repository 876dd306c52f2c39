/*
 * Koin definition that builds a TaxRatesManager from the Context registered in the scope, ignoring
 * definition parameters.
 */
package ch.abacus.android.abaclik3.di

import android.content.Context
import ch.abacus.android.abaclik3.modules.expenses.TaxRatesManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val TaxRatesManagerDefinition: (Scope, DefinitionParameters) -> TaxRatesManager

    get() = { scope, _ ->
        val context = scope.get<Context>()
        TaxRatesManager(context)
    }
