/*
 * Gives Koin a definition function that builds an EnumeratorMapper with its no-argument
 * constructor and ignores the scope and parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.activity.transfer.EnumeratorMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Helper Definition for EnumeratorMapper
 */
internal object EnumeratorMapperDefinition : (Scope, DefinitionParameters) -> EnumeratorMapper {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): EnumeratorMapper {
        // Each call to invoke builds a new instance with no dependencies.
        return EnumeratorMapper()
    }
}
