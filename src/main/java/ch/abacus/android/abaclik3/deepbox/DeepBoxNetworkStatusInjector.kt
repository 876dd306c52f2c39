/*
 * Supplies a DeepBoxNetworkStatus on demand by asking the Koin container of the given component,
 * with the stored qualifier and parameters.
 */
package ch.abacus.android.abaclik3.deepbox

import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxNetworkStatus
import org.koin.core.KoinComponent
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class DeepBoxNetworkStatusInjector(
    private val injector: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> DefinitionParameters)?
) : () -> DeepBoxNetworkStatus {
    override operator fun invoke(): DeepBoxNetworkStatus = injector.getKoin().get(qualifier, parameters)
}
