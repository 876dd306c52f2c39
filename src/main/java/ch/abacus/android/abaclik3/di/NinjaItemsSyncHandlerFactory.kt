/*
 * Koin definition that creates a NinjaItemsSyncHandler with no dependencies every time Koin
 * invokes it. The scope and parameters are both ignored.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik3.api.abaninja.calls.NinjaItemsSyncHandler
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NinjaItemsSyncHandlerFactory : (Scope, DefinitionParameters) -> NinjaItemsSyncHandler {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): NinjaItemsSyncHandler = NinjaItemsSyncHandler()
}
