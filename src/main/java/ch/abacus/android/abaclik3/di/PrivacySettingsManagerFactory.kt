/*
 * Koin definition that builds a PrivacySettingsManager from a single dependency looked up by type
 * in the scope. It never reads the definition parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik3.base.PrivacySettingsManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PrivacySettingsManagerFactory : (Scope, DefinitionParameters) -> PrivacySettingsManager {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): PrivacySettingsManager =
      PrivacySettingsManager(scope.get())
}
