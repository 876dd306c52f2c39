/*
 * Koin definition that builds a MessageStore from the scope's DaoSession and EventBus, and ignores
 * the passed parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abainbox.store.MessageStore
import org.greenrobot.eventbus.EventBus
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MessageStoreDefinition : (Scope, DefinitionParameters) -> MessageStore {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MessageStore {
        // Arguments follow the constructor's order: session first, then bus.
        return MessageStore(scope.get<DaoSession>(), scope.get<EventBus>())
    }
}
