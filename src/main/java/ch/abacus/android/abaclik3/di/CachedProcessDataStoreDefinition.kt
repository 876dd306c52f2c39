/*
 * Koin definition that constructs a CachedProcessDataStore from the DaoSession and EventBus
 * resolved in the given scope, and leaves the parameters unused.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abainbox.store.CachedProcessDataStore
import org.greenrobot.eventbus.EventBus
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CachedProcessDataStoreDefinition : (Scope, DefinitionParameters) -> CachedProcessDataStore {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CachedProcessDataStore {
        // Koin throws on either get if that type has no definition within reach of this scope.
        return CachedProcessDataStore(scope.get<DaoSession>(), scope.get<EventBus>())
    }
}
