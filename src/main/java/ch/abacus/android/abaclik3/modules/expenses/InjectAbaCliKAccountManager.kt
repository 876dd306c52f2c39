/*
 * Resolves an AbaCliKAccountManager from the stored Koin component on each invoke, passing the
 * saved qualifier and parameters, so the Koin definition decides whether callers share one
 * instance.
 */
package ch.abacus.android.abaclik3.modules.expenses

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class InjectAbaCliKAccountManager(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<Any> {
    override operator fun invoke(): Any = component.get<AbaCliKAccountManager>(qualifier, parameters)
}
