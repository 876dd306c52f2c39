/*
 * Koin definition that builds a new v3 sync DBToEnumeratorMapper with no arguments and ignores its
 * definition parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.api.clik.v3.sync.mapper.DBToEnumeratorMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The type is written with its full v3 package path.
 */
internal val DBToEnumeratorMapperDefinition: Scope.(parametersHolder: DefinitionParameters) -> ch.abacus.android.abaclik2.api.clik.v3.sync.mapper.DBToEnumeratorMapper = {
    ch.abacus.android.abaclik2.api.clik.v3.sync.mapper.DBToEnumeratorMapper()
}
