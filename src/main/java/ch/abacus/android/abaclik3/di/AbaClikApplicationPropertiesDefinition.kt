/*
 * Koin definition that creates a new application properties object with the no-argument
 * constructor. It reads neither the scope nor the passed parameters, so nothing else must be
 * registered first.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.application.AbaClikApplicationProperties
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AbaClikApplicationPropertiesDefinition : Lambda<AbaClikApplicationProperties>(2), Function2<Scope, DefinitionParameters, AbaClikApplicationProperties> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AbaClikApplicationProperties {
        return AbaClikApplicationProperties()
    }
}
