/*
 * Resolves a FabDeepBoxHandler through the component's Koin instance on each call, passing along
 * the stored qualifier and optional parameter supplier.
 */
package ch.abacus.android.abaclik3.deepbox

import org.koin.core.KoinComponent
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class FabDeepBoxHandlerInjector(
    private val injector: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> DefinitionParameters)?
) : () -> FabDeepBoxHandler {
    override operator fun invoke(): FabDeepBoxHandler = injector.getKoin().get(qualifier, parameters)
}
