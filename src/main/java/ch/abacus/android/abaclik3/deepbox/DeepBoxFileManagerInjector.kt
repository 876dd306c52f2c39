/*
 * Defers resolving a DeepBoxFileManager from Koin until invoke, so holders can take a function
 * instead of the manager itself.
 */
package ch.abacus.android.abaclik3.deepbox

import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxFileManager
import org.koin.core.KoinComponent
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class DeepBoxFileManagerInjector(
    private val injector: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> DefinitionParameters)?
) : () -> DeepBoxFileManager {
    /**
     * A null qualifier selects the unqualified definition for this type.
     */
    override operator fun invoke(): DeepBoxFileManager = injector.getKoin().get(qualifier, parameters)
}
