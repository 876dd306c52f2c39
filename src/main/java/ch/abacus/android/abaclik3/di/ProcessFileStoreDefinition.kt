/*
 * Koin definition that creates a ProcessFileStore from the Android Context resolved in the scope.
 */
package ch.abacus.android.abaclik3.di

import android.content.Context
import ch.abacus.android.abainbox.store.ProcessFileStore
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ProcessFileStoreDefinition : (Scope, DefinitionParameters) -> ProcessFileStore {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ProcessFileStore {
        // Only the Context is looked up, and the definition parameters are ignored.
        return ProcessFileStore(scope.get<Context>())
    }
}
