/*
 * Defers a Koin lookup behind a no-argument function, so each invoke asks Koin again using the
 * stored qualifier and parameters.
 */
package ch.abacus.android.abaclik3.deepbox.views

import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxDocTypeHandler
import org.koin.core.KoinComponent
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the [DeepBoxDocTypeHandler] from the root Koin scope on invocation.
 */
class DeepBoxDocTypeHandlerProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> DefinitionParameters)?
) : Function0<Any?> {
    override fun invoke(): Any? {
        // The result is typed Any?, so callers must cast it back to the handler type.
        return component.getKoin().get<DeepBoxDocTypeHandler>(qualifier, parameters)
    }
}
