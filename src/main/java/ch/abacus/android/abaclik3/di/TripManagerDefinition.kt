package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.manager.TripManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Supplies a Koin factory that builds a TripManager with its no-argument constructor, ignoring the
 * scope and the definition parameters.
 */
internal object TripManagerDefinition : Function2<Scope, DefinitionParameters, TripManager> {
    override operator fun invoke(scope: Scope, params: DefinitionParameters): TripManager =
            TripManager()
}
