/*
 * Supplies Koin with a NetworkUtils made by its no-argument constructor.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.util.android.NetworkUtils
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object NetworkUtilsDefinition : Function2<Scope, DefinitionParameters, NetworkUtils> {
    /**
     * Takes nothing from the scope or from the parameters.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = NetworkUtils()
}
