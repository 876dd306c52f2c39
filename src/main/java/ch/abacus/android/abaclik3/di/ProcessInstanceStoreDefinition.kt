/*
 * Koin definition that builds a ProcessInstanceStore from the DaoSession and EventBus in the
 * scope, and ignores definition parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abainbox.store.ProcessInstanceStore
import org.greenrobot.eventbus.EventBus
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ProcessInstanceStoreDefinition : (Scope, DefinitionParameters) -> ProcessInstanceStore {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ProcessInstanceStore {
        // Koin throws here if either dependency has no definition reachable from the scope.
        return ProcessInstanceStore(scope.get<DaoSession>(), scope.get<EventBus>())
    }
}
