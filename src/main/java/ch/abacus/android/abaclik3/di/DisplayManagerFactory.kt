/*
 * Koin definition that builds a DisplayManager whose type is fixed to INOUT.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.display.DisplayManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DisplayManagerFactory : (Scope, DefinitionParameters) -> DisplayManager {
  /**
   * Each of the six remaining constructor arguments is resolved from the scope by its inferred
   * parameter type, so every one needs a definition reachable from this scope.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters): DisplayManager =
      DisplayManager(
          DisplayManager.Type.INOUT,
          scope.get(),
          scope.get(),
          scope.get(),
          scope.get(),
          scope.get(),
          scope.get()
      )
}
