/*
 * Gives Koin a definition function that builds an ItemHelper with its no-argument constructor and
 * ignores the scope and parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.manager.ItemHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Helper Definition for ItemHelper
 */
internal object ItemHelperDefinition : (Scope, DefinitionParameters) -> ItemHelper {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ItemHelper {
        // Each call to invoke builds a new instance.
        return ItemHelper()
    }
}
