/*
 * Builds the AbaCliKPreferenceManager for Koin by taking the Android Context from the resolving
 * scope and passing it to ApplicationModule.getAbaCliKPreferenceManagerInstance.
 */
package ch.abacus.android.abaclik3.di

import android.content.Context

import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PreferenceManagerDefinition : Function2<Scope, DefinitionParameters, AbaCliKPreferenceManager> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AbaCliKPreferenceManager {
        // Both nulls mean no qualifier and no parameters, so the unnamed Context binding is used,
        // and resolution fails if none is registered.
        return ApplicationModule.getAbaCliKPreferenceManagerInstance(scope.get<Context>(null, null))
    }
}
