/*
 * Builds a DeepBoxNetworkStatus for Koin, taking the Context from the resolving scope, so that
 * scope must be able to supply Context.
 */
package ch.abacus.android.abaclik3.di

import android.content.Context

import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxNetworkStatus

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DeepBoxNetworkStatusFactory : Function2<Scope, DefinitionParameters, DeepBoxNetworkStatus> {
    override fun invoke(scope: Scope, params: DefinitionParameters): DeepBoxNetworkStatus {
        return DeepBoxNetworkStatus(scope.get(Context::class))
    }
}
