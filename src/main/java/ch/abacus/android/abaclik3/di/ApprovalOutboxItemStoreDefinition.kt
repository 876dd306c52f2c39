/*
 * Koin definition that builds an ApprovalOutboxItemStore from the DaoSession and EventBus it
 * resolves in the given scope, and ignores any definition parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abainbox.store.ApprovalOutboxItemStore
import org.greenrobot.eventbus.EventBus
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ApprovalOutboxItemStoreDefinition : (Scope, DefinitionParameters) -> ApprovalOutboxItemStore {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ApprovalOutboxItemStore {
        // Koin throws here if either dependency has no definition reachable from this scope.
        return ApprovalOutboxItemStore(scope.get<DaoSession>(), scope.get<EventBus>())
    }
}
