/*
 * Lets a DeepBoxDocTypeHandler be passed around as a plain zero-argument function, deferring the
 * Koin lookup until the function is called.
 */
package ch.abacus.android.abaclik3.deepbox

import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxDocTypeHandler
import org.koin.core.KoinComponent
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class DeepBoxDocTypeHandlerInjector(
    private val injector: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> DefinitionParameters)?
) : () -> DeepBoxDocTypeHandler {
    /**
     * A null parameters supplier means the definition gets no injection parameters.
     */
    override operator fun invoke(): DeepBoxDocTypeHandler = injector.getKoin().get(qualifier, parameters)
}
