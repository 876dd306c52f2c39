/*
 * Gives Koin a definition function that builds an ItemLoader with its no-argument constructor and
 * ignores the scope and parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.activity.transfer.ItemLoader
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Helper Definition for ItemLoader
 */
internal object ItemLoaderDefinition : (Scope, DefinitionParameters) -> ItemLoader {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ItemLoader {
        // Each call to invoke builds a new instance.
        return ItemLoader()
    }
}
