/*
 * Mirrors AbaNetworkHelperLookup for DeepBoxFileManager: each invocation asks Koin again instead
 * of caching the instance.
 */
package ch.abacus.android.abaclik3.deepbox.viewmodels

import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxFileManager
import org.koin.core.KoinComponent
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

internal class DeepBoxFileManagerLookup constructor(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> DefinitionParameters)?
) : () -> DeepBoxFileManager {

    override operator fun invoke(): DeepBoxFileManager {
        val koin = component.getKoin()
        // The qualifier and the parameters factory may be null and are passed through unchanged.
        return koin._scopeRegistry.rootScope.get(DeepBoxFileManager::class, qualifier, parameters)
    }
}
