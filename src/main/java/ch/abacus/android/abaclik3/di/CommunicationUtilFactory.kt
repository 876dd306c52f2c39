/*
 * Builds a CommunicationUtil for Koin, taking the Context from the resolving scope; the definition
 * parameters are not used.
 */
package ch.abacus.android.abaclik3.di

import android.content.Context

import ch.abacus.android.abainbox.util.CommunicationUtil

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CommunicationUtilFactory : Function2<Scope, DefinitionParameters, CommunicationUtil> {
    override fun invoke(scope: Scope, params: DefinitionParameters) = CommunicationUtil(scope.get(Context::class))
}
