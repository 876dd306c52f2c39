/*
 * Gives Koin a definition function that builds an ItemSyncUtils with its no-argument constructor
 * and ignores the scope and parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.util.ItemSyncUtils
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Helper Definition for ItemSyncUtils
 */
internal object ItemSyncUtilsDefinition : (Scope, DefinitionParameters) -> ItemSyncUtils {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ItemSyncUtils {
        // Each call to invoke builds a new instance.
        return ItemSyncUtils()
    }
}
