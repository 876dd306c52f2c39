package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.activity.transfer.ZoneMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Supplies a Koin factory that builds a ZoneMapper with its no-argument constructor, ignoring the
 * scope and the definition parameters.
 */
internal object ZoneMapperDefinition : Function2<Scope, DefinitionParameters, ZoneMapper> {
    override operator fun invoke(scope: Scope, params: DefinitionParameters): ZoneMapper =
            ZoneMapper()
}
