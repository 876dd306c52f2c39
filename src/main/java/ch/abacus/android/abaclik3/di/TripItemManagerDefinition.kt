package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.manager.TripItemManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Supplies a Koin factory that creates a TripItemManager through its no-argument constructor,
 * leaving the scope and the definition parameters unused.
 */
internal object TripItemManagerDefinition : Function2<Scope, DefinitionParameters, TripItemManager> {
    override operator fun invoke(scope: Scope, params: DefinitionParameters): TripItemManager =
            TripItemManager()
}
