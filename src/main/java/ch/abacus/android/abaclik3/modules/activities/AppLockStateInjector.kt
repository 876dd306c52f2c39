/*
 * Looks up AppLockState in Koin's root scope whenever invoked, using the component's Koin instance
 * and the qualifier and parameters given at construction.
 */
package ch.abacus.android.abaclik3.modules.activities

import android.content.ComponentCallbacks
import ch.abacus.android.lib.lock.AppLockState
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class AppLockStateInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> DefinitionParameters)?
) : Function0<AppLockState> {

    override operator fun invoke(): AppLockState {
        // The lookup goes straight to the root scope, so only definitions registered there are
        // reachable.
        return callbacks.getKoin()._scopeRegistry.rootScope.get(clazz = AppLockState::class, qualifier = qualifier, parameters = function)
    }
}
