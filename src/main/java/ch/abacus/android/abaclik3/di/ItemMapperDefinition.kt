/*
 * Gives Koin a definition function that builds an ItemMapper with its no-argument constructor and
 * ignores the scope and parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.activity.transfer.ItemMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Helper Definition for ItemMapper
 */
internal object ItemMapperDefinition : (Scope, DefinitionParameters) -> ItemMapper {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ItemMapper {
        // Each call to invoke builds a new instance.
        return ItemMapper()
    }
}
