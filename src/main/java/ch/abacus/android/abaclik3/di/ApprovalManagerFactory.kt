/*
 * Builds an ApprovalManager for Koin with no dependencies; the scope and definition parameters are
 * both ignored.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.manager.ApprovalManager

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ApprovalManagerFactory : Function2<Scope, DefinitionParameters, ApprovalManager> {
    override fun invoke(scope: Scope, params: DefinitionParameters) = ApprovalManager()
}
