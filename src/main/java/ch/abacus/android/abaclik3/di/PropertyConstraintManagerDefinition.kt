/*
 * Koin definition that builds a new PropertyConstraintManager with no arguments and ignores the
 * parameters passed to it.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik3.libs.helpers.propertyConstraints.PropertyConstraintManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val PropertyConstraintManagerDefinition: Scope.(parametersHolder: DefinitionParameters) -> PropertyConstraintManager = {
    PropertyConstraintManager()
}
