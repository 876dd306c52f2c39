/*
 * Supplies a Koin factory for DossierStore that resolves its DaoSession and EventBus from the
 * scope at creation time; the definition parameters go unused.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abainbox.store.DossierStore
import org.greenrobot.eventbus.EventBus
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DossierStoreDefinition : Function2<Scope, DefinitionParameters, DossierStore> {
    override operator fun invoke(scope: Scope, params: DefinitionParameters): DossierStore =
            DossierStore(scope.get<DaoSession>(), scope.get<EventBus>())
}
