/*
 * Resolves the property constraint manager from Koin's root scope on demand, using a fixed
 * qualifier and parameter definition.
 */
package ch.abacus.android.abaclik3.libs.ui

import ch.abacus.android.abaclik3.libs.helpers.propertyConstraints.PropertyConstraintManager
import org.koin.core.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class PropertyConstraintManagerProvider(private val component:KoinComponent, private val qualifier: Qualifier?, private val parameters:ParametersDefinition?): () -> PropertyConstraintManager {
    /**
     * Implementing the function type lets this provider be passed wherever a supplier of the
     * constraint manager is expected.
     */
    override fun invoke(): PropertyConstraintManager = component.getKoin()._scopeRegistry.rootScope.get(PropertyConstraintManager::class, qualifier, parameters)
}
