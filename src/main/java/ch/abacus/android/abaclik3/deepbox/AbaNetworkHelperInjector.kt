/*
 * Wraps a Koin lookup in a function object, so calling it fetches an AbaNetworkHelper with the
 * stored qualifier and parameters.
 */
package ch.abacus.android.abaclik3.deepbox

import ch.abacus.android.abaclik3.utils.AbaNetworkHelper
import org.koin.core.KoinComponent
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class AbaNetworkHelperInjector(
    private val injector: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> DefinitionParameters)?
) : () -> AbaNetworkHelper {
    /**
     * Resolves on every call; Koin must already be started.
     */
    override operator fun invoke(): AbaNetworkHelper = injector.getKoin().get(qualifier, parameters)
}
