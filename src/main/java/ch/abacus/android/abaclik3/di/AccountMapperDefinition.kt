/*
 * Supplies Koin with an AccountMapper made by its no-argument constructor.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.activity.transfer.AccountMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object AccountMapperDefinition : Function2<Scope, DefinitionParameters, AccountMapper> {
    /**
     * Nothing is resolved from the scope, and the parameters are ignored.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = AccountMapper()
}
