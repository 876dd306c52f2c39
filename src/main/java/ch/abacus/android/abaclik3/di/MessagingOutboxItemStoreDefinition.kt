/*
 * Koin definition that constructs a MessagingOutboxItemStore from the DaoSession and EventBus
 * resolved in the scope, and ignores definition parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abainbox.store.MessagingOutboxItemStore
import org.greenrobot.eventbus.EventBus
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MessagingOutboxItemStoreDefinition : (Scope, DefinitionParameters) -> MessagingOutboxItemStore {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MessagingOutboxItemStore {
        // Koin throws here if either type has no definition reachable from the scope.
        return MessagingOutboxItemStore(scope.get<DaoSession>(), scope.get<EventBus>())
    }
}
