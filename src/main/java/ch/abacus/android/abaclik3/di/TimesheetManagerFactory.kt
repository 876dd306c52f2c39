/*
 * Koin definition that builds a TimesheetManager from one scope-resolved dependency.
 * AbaclikScopeDefinitions registers it as a scoped definition, one per scope.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik3.modules.timesheets.TimesheetManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TimesheetManagerFactory : (Scope, DefinitionParameters) -> TimesheetManager {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): TimesheetManager = TimesheetManager(scope.get())
}
