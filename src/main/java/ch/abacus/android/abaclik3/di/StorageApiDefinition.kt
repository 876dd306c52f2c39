/*
 * Koin definition that returns a new StorageApi from its no-argument constructor; the scope and
 * the parameters go unused.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.signing.client.api.StorageApi
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object StorageApiDefinition : (Scope, DefinitionParameters) -> StorageApi {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        StorageApi()
}
