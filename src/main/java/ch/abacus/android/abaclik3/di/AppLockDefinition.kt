/*
 * Koin definition for AppLock that calls the no-argument constructor. It ignores both the scope
 * and the definition parameters it receives.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.lib.lock.AppLock
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AppLockDefinition : Lambda<AppLock>(2), Function2<Scope, DefinitionParameters, AppLock> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AppLock {
        return AppLock()
    }
}
