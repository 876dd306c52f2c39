/*
 * Resolves a TaxRatesManager from the stored Koin component on each invoke, passing the saved
 * qualifier and parameters, so the Koin definition controls sharing.
 */
package ch.abacus.android.abaclik3.modules.expenses

import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class InjectTaxRatesManager(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<Any> {
    override operator fun invoke(): Any = component.get<TaxRatesManager>(qualifier, parameters)
}
