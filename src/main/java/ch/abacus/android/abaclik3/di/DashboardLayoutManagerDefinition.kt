/*
 * Gives Koin a definition function that builds a DashboardLayoutManager with its no-argument
 * constructor and ignores the scope and parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.dashboard.DashboardLayoutManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Helper Definition for DashboardLayoutManager
 */
internal object DashboardLayoutManagerDefinition : (Scope, DefinitionParameters) -> DashboardLayoutManager {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): DashboardLayoutManager {
        // Each call to invoke builds a new instance, and no other bindings are looked up.
        return DashboardLayoutManager()
    }
}
