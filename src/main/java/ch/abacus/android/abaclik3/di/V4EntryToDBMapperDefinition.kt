package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.api.clik.v4.sync.mapper.EntryToDBMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Entries v4
 */
internal val V4EntryToDBMapperDefinition: Scope.(parametersHolder: DefinitionParameters) -> ch.abacus.android.abaclik2.api.clik.v4.sync.mapper.EntryToDBMapper = {
    ch.abacus.android.abaclik2.api.clik.v4.sync.mapper.EntryToDBMapper()
}
