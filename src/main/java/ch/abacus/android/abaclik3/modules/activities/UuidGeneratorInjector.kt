/*
 * Returns the UuidGenerator registered in Koin's root scope whenever invoked, with the qualifier
 * and parameter supplier fixed when the injector is created.
 */
package ch.abacus.android.abaclik3.modules.activities

import android.content.ComponentCallbacks
import ch.abacus.android.abainbox.util.UuidGenerator
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class UuidGeneratorInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> DefinitionParameters)?
) : Function0<UuidGenerator> {

    override operator fun invoke(): UuidGenerator {
        // Nothing is cached here, so repeated calls repeat the lookup.
        return callbacks.getKoin()._scopeRegistry.rootScope.get(clazz = UuidGenerator::class, qualifier = qualifier, parameters = function)
    }
}
