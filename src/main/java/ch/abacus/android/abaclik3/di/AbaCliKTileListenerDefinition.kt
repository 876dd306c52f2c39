/*
 * Gives Koin a definition function that builds an AbaCliKTileListener with its no-argument
 * constructor and ignores the scope and parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.dashboard.AbaCliKTileListener
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Helper Definition for AbaCliKTileListener
 */
internal object AbaCliKTileListenerDefinition : (Scope, DefinitionParameters) -> AbaCliKTileListener {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AbaCliKTileListener {
        // Each call to invoke builds a new instance, and no other bindings are looked up.
        return AbaCliKTileListener()
    }
}
