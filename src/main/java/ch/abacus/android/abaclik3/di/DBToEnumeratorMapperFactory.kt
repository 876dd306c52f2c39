/*
 * Koin definition that creates a DBToEnumeratorMapper without dependencies on every invocation.
 * Neither the scope nor the definition parameters are consulted.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.api.clik.v4.sync.mapper.DBToEnumeratorMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DBToEnumeratorMapperFactory : (Scope, DefinitionParameters) -> DBToEnumeratorMapper {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): DBToEnumeratorMapper = DBToEnumeratorMapper()
}
