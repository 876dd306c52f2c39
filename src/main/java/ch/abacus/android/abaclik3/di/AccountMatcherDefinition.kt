/*
 * Koin definition that constructs an AccountMatcher with no arguments. It uses neither the scope
 * nor the definition parameters passed to invoke.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.activity.transfer.AccountMatcher
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AccountMatcherDefinition : Lambda<AccountMatcher>(2), Function2<Scope, DefinitionParameters, AccountMatcher> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AccountMatcher {
        return AccountMatcher()
    }
}
