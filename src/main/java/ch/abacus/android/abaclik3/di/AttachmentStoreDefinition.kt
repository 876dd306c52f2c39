/*
 * Koin definition that creates an AttachmentStore wired to the scope's DaoSession and EventBus,
 * and does not use the definition parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abainbox.store.AttachmentStore
import org.greenrobot.eventbus.EventBus
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AttachmentStoreDefinition : (Scope, DefinitionParameters) -> AttachmentStore {
    /**
     * The object holds no state, so dependencies are resolved anew on each invocation.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        AttachmentStore(scope.get<DaoSession>(), scope.get<EventBus>())
}
