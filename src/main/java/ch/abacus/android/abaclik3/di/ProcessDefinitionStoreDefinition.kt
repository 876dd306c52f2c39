/*
 * Koin definition for a ProcessDefinitionStore, built from the DaoSession and EventBus that the
 * scope resolves; the parameters are not used.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abainbox.store.ProcessDefinitionStore
import org.greenrobot.eventbus.EventBus
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ProcessDefinitionStoreDefinition : (Scope, DefinitionParameters) -> ProcessDefinitionStore {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ProcessDefinitionStore {
        // Koin throws here if either dependency is missing from the graph visible to this scope.
        return ProcessDefinitionStore(scope.get<DaoSession>(), scope.get<EventBus>())
    }
}
