/*
 * Koin definition that builds an ExpensesManager, supplying its one constructor argument by type
 * lookup in the scope and ignoring parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik3.modules.expenses.ExpensesManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ExpensesManagerFactory : (Scope, DefinitionParameters) -> ExpensesManager {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): ExpensesManager =
      ExpensesManager(scope.get())
}
