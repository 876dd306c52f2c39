/*
 * Gives Koin a definition function that builds an EnumeratorManager with its no-argument
 * constructor and ignores the scope and parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.manager.EnumeratorManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Helper Definition for EnumeratorManager
 */
internal object EnumeratorManagerDefinition : (Scope, DefinitionParameters) -> EnumeratorManager {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): EnumeratorManager {
        // Each call to invoke builds a new instance with no dependencies.
        return EnumeratorManager()
    }
}
