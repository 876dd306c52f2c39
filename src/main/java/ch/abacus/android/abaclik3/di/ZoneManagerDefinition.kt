package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.manager.ZoneManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Supplies a Koin factory that builds a ZoneManager with its no-argument constructor, ignoring the
 * scope and the definition parameters.
 */
internal object ZoneManagerDefinition : Function2<Scope, DefinitionParameters, ZoneManager> {
    override operator fun invoke(scope: Scope, params: DefinitionParameters): ZoneManager =
            ZoneManager()
}
