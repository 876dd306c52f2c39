/*
 * Koin definition that creates a DBToEntryMapper with no dependencies each time Koin invokes it.
 * The scope and parameters are both ignored.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.api.clik.v4.sync.mapper.DBToEntryMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DBToEntryMapperFactory : (Scope, DefinitionParameters) -> DBToEntryMapper {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): DBToEntryMapper = DBToEntryMapper()
}
