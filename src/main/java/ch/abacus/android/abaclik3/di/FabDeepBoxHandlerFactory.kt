/*
 * Koin definition that creates a FabDeepBoxHandler with no constructor arguments whenever it is
 * invoked. The scope and parameters go unused.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik3.deepbox.FabDeepBoxHandler
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FabDeepBoxHandlerFactory : (Scope, DefinitionParameters) -> FabDeepBoxHandler {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): FabDeepBoxHandler = FabDeepBoxHandler()
}
