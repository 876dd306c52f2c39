/*
 * Supplies Koin with a SigningRestClient that is given the Gson resolved from the scope.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.signing.client.SigningRestClient
import com.google.gson.Gson
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SigningRestClientDefinition : Function2<Scope, DefinitionParameters, SigningRestClient> {
    /**
     * Gson is its only dependency, and the definition parameters go unused.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        SigningRestClient(scope.get(Gson::class))
}
