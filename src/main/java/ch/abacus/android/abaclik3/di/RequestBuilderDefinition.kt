/*
 * Supplies Koin with a RequestBuilder made by its no-argument constructor.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abainbox.util.RequestBuilder
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object RequestBuilderDefinition : Function2<Scope, DefinitionParameters, RequestBuilder> {
    /**
     * Nothing is resolved from the scope, and the parameters are ignored.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = RequestBuilder()
}
