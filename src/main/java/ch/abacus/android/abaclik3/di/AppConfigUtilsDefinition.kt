/*
 * Supplies Koin with an AppConfigUtils made by its no-argument constructor.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.util.AppConfigUtils
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object AppConfigUtilsDefinition : Function2<Scope, DefinitionParameters, AppConfigUtils> {
    /**
     * Takes nothing from the scope or from the parameters.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = AppConfigUtils()
}
