/*
 * Gives Koin a definition function that builds an ItemActionUtils with its no-argument constructor
 * and ignores the scope and parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.util.ItemActionUtils
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Helper Definition for ItemActionUtils
 */
internal object ItemActionUtilsDefinition : (Scope, DefinitionParameters) -> ItemActionUtils {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ItemActionUtils {
        // Each call to invoke builds a new instance with no dependencies.
        return ItemActionUtils()
    }
}
