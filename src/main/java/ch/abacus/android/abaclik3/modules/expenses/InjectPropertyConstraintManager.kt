/*
 * Resolves a PropertyConstraintManager from the stored Koin component on every invoke, using the
 * saved qualifier and parameters, so the Koin definition decides whether one instance is shared.
 */
package ch.abacus.android.abaclik3.modules.expenses

import ch.abacus.android.abaclik3.libs.helpers.propertyConstraints.PropertyConstraintManager
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class InjectPropertyConstraintManager(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<Any> {
    override operator fun invoke(): Any = component.get<PropertyConstraintManager>(qualifier, parameters)
}
