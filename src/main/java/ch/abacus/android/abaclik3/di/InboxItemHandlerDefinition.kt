/*
 * Gives Koin a definition function that builds an InboxItemHandler from eight collaborators, each
 * resolved from the scope passed to invoke, and ignores the definition parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik3.modules.inbox.InboxItemHandler
import ch.abacus.android.abainbox.store.MessageStore
import ch.abacus.android.abainbox.store.MessagingOutboxItemStore
import ch.abacus.android.abainbox.store.ProcessInstanceStore
import ch.abacus.android.abainbox.store.TaskStore
import ch.abacus.android.abainbox.util.RequestBuilder
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object InboxItemHandlerDefinition : (Scope, DefinitionParameters) -> InboxItemHandler {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): InboxItemHandler {
        // The eight arguments are passed by position, so their order must match the
        // InboxItemHandler constructor. If any of these types has no binding in the scope, the
        // whole resolution fails. Each dependency is fetched again on every call to invoke.
        return InboxItemHandler(
            scope.get<MessageStore>(),
            scope.get<TaskStore>(),
            scope.get<MessagingOutboxItemStore>(),
            scope.get<ProcessInstanceStore>(),
            scope.get<RequestBuilder>(),
            scope.get<AbaCliKAccountManager>(),
            scope.get<Gson>(),
            scope.get<EventBus>()
        )
    }
}
