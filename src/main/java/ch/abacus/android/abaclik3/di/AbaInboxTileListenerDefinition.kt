/*
 * Gives Koin a definition function that builds an AbaInboxTileListener with its no-argument
 * constructor and ignores the scope and parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abainbox.dashboard.AbaInboxTileListener
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Helper Definition for AbaInboxTileListener
 */
internal object AbaInboxTileListenerDefinition : (Scope, DefinitionParameters) -> AbaInboxTileListener {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AbaInboxTileListener {
        // Each call to invoke builds a new instance, and no other bindings are looked up.
        return AbaInboxTileListener()
    }
}
