/*
 * Koin definition that builds a ProcessOutboxItemStore from the DaoSession and EventBus resolved
 * in the scope, and ignores definition parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abainbox.store.ProcessOutboxItemStore
import org.greenrobot.eventbus.EventBus
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ProcessOutboxItemStoreDefinition : (Scope, DefinitionParameters) -> ProcessOutboxItemStore {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ProcessOutboxItemStore {
        // Koin throws here if either dependency has no definition reachable from the scope.
        return ProcessOutboxItemStore(scope.get<DaoSession>(), scope.get<EventBus>())
    }
}
