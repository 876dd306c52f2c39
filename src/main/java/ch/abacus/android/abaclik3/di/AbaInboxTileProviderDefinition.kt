/*
 * Gives Koin a definition function that builds an AbaInboxTileProvider with its no-argument
 * constructor and ignores the scope and parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abainbox.dashboard.AbaInboxTileProvider
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Helper Definition for AbaInboxTileProvider
 */
internal object AbaInboxTileProviderDefinition : (Scope, DefinitionParameters) -> AbaInboxTileProvider {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AbaInboxTileProvider {
        // Each call to invoke builds a new instance, and no other bindings are looked up.
        return AbaInboxTileProvider()
    }
}
