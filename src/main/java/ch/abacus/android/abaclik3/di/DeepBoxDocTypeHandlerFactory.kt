/*
 * Builds a DeepBoxDocTypeHandler for Koin with no dependencies, so the scope and definition
 * parameters are both ignored.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxDocTypeHandler

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DeepBoxDocTypeHandlerFactory : Function2<Scope, DefinitionParameters, DeepBoxDocTypeHandler> {
    override fun invoke(scope: Scope, params: DefinitionParameters): DeepBoxDocTypeHandler {
        return DeepBoxDocTypeHandler()
    }
}
