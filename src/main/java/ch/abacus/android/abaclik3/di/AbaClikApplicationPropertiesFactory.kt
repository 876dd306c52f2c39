/*
 * Builds the application properties for Koin as a two-argument function, so this object can be
 * passed directly as a definition; both arguments are ignored.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.application.AbaClikApplicationProperties
import ch.abacus.android.lib.application.BaseApplicationProperties

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AbaClikApplicationPropertiesFactory : Function2<Scope, DefinitionParameters, BaseApplicationProperties> {
    /**
     * The declared return type exposes the new instance only as BaseApplicationProperties.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): BaseApplicationProperties = AbaClikApplicationProperties()
}
