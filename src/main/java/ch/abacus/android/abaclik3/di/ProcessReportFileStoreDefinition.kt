/*
 * Koin definition that builds a ProcessReportFileStore from the Android Context resolved in the
 * scope.
 */
package ch.abacus.android.abaclik3.di

import android.content.Context
import ch.abacus.android.abainbox.store.ProcessReportFileStore
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ProcessReportFileStoreDefinition : (Scope, DefinitionParameters) -> ProcessReportFileStore {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ProcessReportFileStore {
        // The definition parameters go unused, since only the Context is needed.
        return ProcessReportFileStore(scope.get<Context>())
    }
}
