package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.activity.transfer.ZoneLoader
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Supplies a Koin factory that builds a ZoneLoader with its no-argument constructor, ignoring the
 * scope and the definition parameters.
 */
internal object ZoneLoaderDefinition : Function2<Scope, DefinitionParameters, ZoneLoader> {
    override operator fun invoke(scope: Scope, params: DefinitionParameters): ZoneLoader =
            ZoneLoader()
}
