package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.manager.TripDayManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Supplies a Koin factory that builds a TripDayManager with its no-argument constructor, ignoring
 * the scope and the definition parameters.
 */
internal object TripDayManagerDefinition : Function2<Scope, DefinitionParameters, TripDayManager> {
    override operator fun invoke(scope: Scope, params: DefinitionParameters): TripDayManager =
            TripDayManager()
}
