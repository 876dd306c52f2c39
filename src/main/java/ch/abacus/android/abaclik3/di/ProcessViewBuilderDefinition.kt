/*
 * Koin definition that returns a ProcessViewBuilder from its no-argument constructor, and uses
 * neither the scope nor the definition parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abainbox.activities.peng.datarecord.ProcessViewBuilder
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ProcessViewBuilderDefinition : (Scope, DefinitionParameters) -> ProcessViewBuilder {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ProcessViewBuilder {
        return ProcessViewBuilder()
    }
}
