/*
 * Supplies Koin with an AbacusAuthenticator built from the scope's Context.
 */
package ch.abacus.android.abaclik3.di

import android.content.Context
import ch.abacus.android.abaclik2.sync.AbacusAuthenticator
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object AbacusAuthenticatorDefinition : Function2<Scope, DefinitionParameters, AbacusAuthenticator> {
    /**
     * The Context is the only input, and the DefinitionParameters go unused.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        AbacusAuthenticator(scope.get(Context::class))
}
