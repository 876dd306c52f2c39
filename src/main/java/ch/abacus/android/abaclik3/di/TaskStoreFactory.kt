/*
 * Builds a TaskStore for Koin from the DaoSession and EventBus resolved in the same scope, so both
 * must be resolvable there first.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abainbox.store.TaskStore

import org.greenrobot.eventbus.EventBus
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TaskStoreFactory : Function2<Scope, DefinitionParameters, TaskStore> {
    /**
     * Each call constructs a new store; the definition parameters are not used.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters) = TaskStore(scope.get(DaoSession::class), scope.get(EventBus::class))
}
