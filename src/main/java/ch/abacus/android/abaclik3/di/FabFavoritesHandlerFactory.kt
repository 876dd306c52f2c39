/*
 * Koin definition that creates a FabFavoritesHandler with no arguments on each invocation. Neither
 * the scope nor the definition parameters are read.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik3.modules.fabFavorites.FabFavoritesHandler
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FabFavoritesHandlerFactory : (Scope, DefinitionParameters) -> FabFavoritesHandler {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): FabFavoritesHandler = FabFavoritesHandler()
}
