/*
 * Koin definition that returns a new SignatureApi from its no-argument constructor; the scope and
 * the parameters go unused.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.signing.client.api.SignatureApi
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SignatureApiDefinition : (Scope, DefinitionParameters) -> SignatureApi {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        SignatureApi()
}
