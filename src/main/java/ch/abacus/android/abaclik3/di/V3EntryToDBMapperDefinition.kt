/*
 * Koin definition that builds a new v3 sync EntryToDBMapper with no arguments and ignores its
 * definition parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.api.clik.v3.sync.mapper.EntryToDBMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The v3 package path keeps this type apart from the v4 EntryToDBMapper.
 */
internal val V3EntryToDBMapperDefinition: Scope.(parametersHolder: DefinitionParameters) -> ch.abacus.android.abaclik2.api.clik.v3.sync.mapper.EntryToDBMapper = {
    ch.abacus.android.abaclik2.api.clik.v3.sync.mapper.EntryToDBMapper()
}
