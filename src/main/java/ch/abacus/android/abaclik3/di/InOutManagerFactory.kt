/*
 * Koin definition that builds an InOutManager from one scope-resolved dependency.
 * AbaclikScopeDefinitions registers it as a scoped definition.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik3.modules.inout.InOutManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object InOutManagerFactory : (Scope, DefinitionParameters) -> InOutManager {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): InOutManager = InOutManager(scope.get())
}
