/*
 * Koin definition that creates a FileStore from the Android Context found in the scope, and reads
 * no definition parameters.
 */
package ch.abacus.android.abaclik3.di

import android.content.Context
import ch.abacus.android.abaclik2.persistence.FileStore
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FileStoreDefinition : (Scope, DefinitionParameters) -> FileStore {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        FileStore(scope.get<Context>())
}
