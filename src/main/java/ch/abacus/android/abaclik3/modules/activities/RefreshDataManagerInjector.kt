/*
 * Resolves RefreshDataManager from Koin's root scope each time it is called, so activities can
 * hold this function and fetch the manager lazily when first needed.
 */
package ch.abacus.android.abaclik3.modules.activities

import android.content.ComponentCallbacks
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class RefreshDataManagerInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> DefinitionParameters)?
) : Function0<RefreshDataManager> {

    override operator fun invoke(): RefreshDataManager {
        // A missing definition or failing parameters surface as a Koin exception from this call.
        return callbacks.getKoin()._scopeRegistry.rootScope.get(clazz = RefreshDataManager::class, qualifier = qualifier, parameters = function)
    }
}
