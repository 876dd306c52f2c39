/*
 * Supplies a Koin factory for DossierFileStore that pulls the Android Context from the scope; the
 * definition parameters passed in are ignored.
 */
package ch.abacus.android.abaclik3.di

import android.content.Context
import ch.abacus.android.abainbox.store.DossierFileStore
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DossierFileStoreDefinition : Function2<Scope, DefinitionParameters, DossierFileStore> {
    override operator fun invoke(scope: Scope, params: DefinitionParameters): DossierFileStore =
            DossierFileStore(scope.get<Context>())
}
