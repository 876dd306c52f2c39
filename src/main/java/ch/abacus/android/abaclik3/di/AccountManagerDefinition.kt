/*
 * Supplies the platform AccountManager to Koin by resolving a Context from the scope and passing
 * it to AccountManager.get. A Context definition must therefore be reachable from the same scope.
 */
package ch.abacus.android.abaclik3.di

import android.accounts.AccountManager
import android.content.Context
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AccountManagerDefinition : Lambda<AccountManager>(2), Function2<Scope, DefinitionParameters, AccountManager> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AccountManager {
        return AccountManager.get(scope.get(clazz = Context::class, qualifier = null, parameters = null))
    }
}
