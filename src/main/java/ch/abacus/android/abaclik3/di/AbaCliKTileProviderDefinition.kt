/*
 * Gives Koin a definition function that builds an AbaCliKTileProvider with its no-argument
 * constructor and ignores the scope and parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.dashboard.AbaCliKTileProvider
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Helper Definition for AbaCliKTileProvider
 */
internal object AbaCliKTileProviderDefinition : (Scope, DefinitionParameters) -> AbaCliKTileProvider {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AbaCliKTileProvider {
        // Each call to invoke builds a new instance, and no other bindings are looked up.
        return AbaCliKTileProvider()
    }
}
