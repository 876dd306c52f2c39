/*
 * Koin definition that creates an EnumeratorToDBMapper with no dependencies on every invocation.
 * Neither the scope nor the parameters are used.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.api.clik.v4.sync.mapper.EnumeratorToDBMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object EnumeratorToDBMapperFactory : (Scope, DefinitionParameters) -> EnumeratorToDBMapper {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): EnumeratorToDBMapper = EnumeratorToDBMapper()
}
