/*
 * Gives Koin a definition function that builds an EnumeratorLoader with its no-argument
 * constructor and ignores the scope and parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.activity.transfer.EnumeratorLoader
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Helper Definition for EnumeratorLoader
 */
internal object EnumeratorLoaderDefinition : (Scope, DefinitionParameters) -> EnumeratorLoader {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): EnumeratorLoader {
        // Each call to invoke builds a new instance with no dependencies.
        return EnumeratorLoader()
    }
}
