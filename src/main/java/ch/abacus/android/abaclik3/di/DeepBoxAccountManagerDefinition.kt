/*
 * Creates the DeepBoxAccountManager for Koin and hands its constructor the Context resolved from
 * the requesting scope. Resolution fails if no Context definition is visible there, and the
 * definition parameters are unused.
 */
package ch.abacus.android.abaclik3.di

import android.content.Context
import ch.abacus.android.abaclik3.deepbox.account.DeepBoxAccountManager
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DeepBoxAccountManagerDefinition : Lambda<DeepBoxAccountManager>(2), Function2<Scope, DefinitionParameters, DeepBoxAccountManager> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): DeepBoxAccountManager {
        return DeepBoxAccountManager(scope.get(clazz = Context::class, qualifier = null, parameters = null))
    }
}
