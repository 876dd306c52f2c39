/*
 * Gives Koin a definition function that builds an EnumeratorMatcher with its no-argument
 * constructor and ignores the scope and parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.activity.transfer.EnumeratorMatcher
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Helper Definition for EnumeratorMatcher
 */
internal object EnumeratorMatcherDefinition : (Scope, DefinitionParameters) -> EnumeratorMatcher {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): EnumeratorMatcher {
        // Each call to invoke builds a new instance, and no other bindings are looked up.
        return EnumeratorMatcher()
    }
}
