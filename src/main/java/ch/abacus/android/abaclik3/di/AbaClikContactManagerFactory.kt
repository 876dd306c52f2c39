/*
 * Builds an AbaClikContactManager for Koin, taking the Application instance from the resolving
 * scope, so that scope must be able to supply Application.
 */
package ch.abacus.android.abaclik3.di

import android.app.Application

import ch.abacus.android.abaclik2.manager.AbaClikContactManager

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AbaClikContactManagerFactory : Function2<Scope, DefinitionParameters, AbaClikContactManager> {
    override fun invoke(scope: Scope, params: DefinitionParameters) = AbaClikContactManager(scope.get(Application::class))
}
