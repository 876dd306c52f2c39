/*
 * Koin definition that creates an EntryValidatorV4 with no constructor arguments each time it
 * runs. The scope and parameters are ignored.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.api.clik.v4.EntryValidatorV4
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object EntryValidatorV4Factory : (Scope, DefinitionParameters) -> EntryValidatorV4 {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): EntryValidatorV4 = EntryValidatorV4()
}
