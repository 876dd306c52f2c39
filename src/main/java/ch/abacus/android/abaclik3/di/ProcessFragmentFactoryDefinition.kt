/*
 * Koin definition that returns a ProcessFragmentFactory built with no arguments, and reads neither
 * the scope nor the parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abainbox.activities.peng.ProcessFragmentFactory
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ProcessFragmentFactoryDefinition : (Scope, DefinitionParameters) -> ProcessFragmentFactory {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ProcessFragmentFactory {
        return ProcessFragmentFactory()
    }
}
