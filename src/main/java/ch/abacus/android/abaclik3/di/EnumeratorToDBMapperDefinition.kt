/*
 * Koin definition that builds a new v3 sync EnumeratorToDBMapper with no arguments and ignores its
 * definition parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.api.clik.v3.sync.mapper.EnumeratorToDBMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The type is written with its full v3 package path.
 */
internal val EnumeratorToDBMapperDefinition: Scope.(parametersHolder: DefinitionParameters) -> ch.abacus.android.abaclik2.api.clik.v3.sync.mapper.EnumeratorToDBMapper = {
    ch.abacus.android.abaclik2.api.clik.v3.sync.mapper.EnumeratorToDBMapper()
}
