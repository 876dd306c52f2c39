/*
 * Hands out the item manager from the Koin root scope each time this function object is invoked.
 */
package ch.abacus.android.abaclik3.libs.ui

import ch.abacus.android.abaclik2.manager.ItemManager
import org.koin.core.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ItemManagerProvider(private val component:KoinComponent, private val qualifier: Qualifier?, private val parameters:ParametersDefinition?): () -> ItemManager {
    /**
     * If Koin has no matching definition, the failure surfaces here at call time, not at
     * construction.
     */
    override fun invoke(): ItemManager = component.getKoin()._scopeRegistry.rootScope.get(ItemManager::class, qualifier, parameters)
}
