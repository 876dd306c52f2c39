/*
 * Builds an AppLockState from the AppLockConfig resolved from the same scope. The AppLockConfig
 * definition must be reachable from that scope, and the definition parameters are ignored.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.lib.lock.AppLockConfig
import ch.abacus.android.lib.lock.AppLockState
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AppLockStateDefinition : Lambda<AppLockState>(2), Function2<Scope, DefinitionParameters, AppLockState> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AppLockState {
        return AppLockState(scope.get(clazz = AppLockConfig::class, qualifier = null, parameters = null))
    }
}
