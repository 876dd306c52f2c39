/*
 * Koin definition that builds a new Account with no arguments and ignores its definition
 * parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik3.libs.helpers.Account
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val AccountDefinition: Scope.(definition: DefinitionParameters) -> Account = {
    Account()
}
