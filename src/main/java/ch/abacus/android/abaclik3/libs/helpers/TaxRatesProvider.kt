package ch.abacus.android.abaclik3.libs.helpers

import ch.abacus.android.abaclik3.modules.expenses.TaxRatesManager
import org.koin.core.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

// Resolves the tax rates manager from the root scope of the component's Koin instance
internal val taxRatesOf = { component: KoinComponent,
                            qualifier: Qualifier?,
                            parameters: ParametersDefinition? ->
    {
        // This yields a function, so the manager is looked up in the root scope only when it is
        // invoked.
        component.getKoin()._scopeRegistry.rootScope.get<TaxRatesManager>(
            TaxRatesManager::class,
            qualifier,
            parameters
        )
    }
}
