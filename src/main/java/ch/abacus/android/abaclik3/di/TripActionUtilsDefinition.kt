package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.util.TripActionUtils
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Supplies a Koin factory that builds a TripActionUtils with its no-argument constructor, ignoring
 * the scope and the definition parameters.
 */
internal object TripActionUtilsDefinition : Function2<Scope, DefinitionParameters, TripActionUtils> {
    override operator fun invoke(scope: Scope, params: DefinitionParameters): TripActionUtils =
            TripActionUtils()
}
