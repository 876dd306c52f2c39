/*
 * Resolves the AbaCliKAccountManager from Koin's root scope on demand, as a no-argument function
 * that can back a lazy property for an Android component.
 */
package ch.abacus.android.abaclik3.modules.activities

import android.content.ComponentCallbacks
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class AccountManagerInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> DefinitionParameters)?
) : Function0<AbaCliKAccountManager> {

    override operator fun invoke(): AbaCliKAccountManager {
        // Each call repeats the lookup; the Koin definition decides whether the same instance
        // comes back, and a missing definition makes Koin throw.
        return callbacks.getKoin()._scopeRegistry.rootScope.get(clazz = AbaCliKAccountManager::class, qualifier = qualifier, parameters = function)
    }
}
