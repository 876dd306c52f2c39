/*
 * Supplies a Koin factory for DossierDocumentStore that resolves its DaoSession and EventBus from
 * the scope, so both must be registered in a loaded module before the first request.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abainbox.store.DossierDocumentStore
import org.greenrobot.eventbus.EventBus
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DossierDocumentStoreDefinition : Function2<Scope, DefinitionParameters,
        DossierDocumentStore> {
    override operator fun invoke(scope: Scope, params: DefinitionParameters): DossierDocumentStore =
            DossierDocumentStore(scope.get<DaoSession>(), scope.get<EventBus>())
}
