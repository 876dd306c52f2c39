/*
 * Koin definition that creates an AppLockConfig with its default constructor.
 * AppLockStateDefinition resolves this type from the scope to build its state object.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.lib.lock.AppLockConfig
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AppLockConfigDefinition : Lambda<AppLockConfig>(2), Function2<Scope, DefinitionParameters, AppLockConfig> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AppLockConfig {
        return AppLockConfig()
    }
}
