/*
 * Gives access to the refresh data manager by resolving it from Koin's root scope whenever the
 * function is called.
 */
package ch.abacus.android.abaclik3.libs.ui

import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import org.koin.core.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class RefreshDataManagerProvider(private val component:KoinComponent, private val qualifier: Qualifier?, private val parameters:ParametersDefinition?): () -> RefreshDataManager {
    /**
     * The resolution is repeated on every call, so holding this provider does not pin a particular
     * instance itself.
     */
    override fun invoke(): RefreshDataManager = component.getKoin()._scopeRegistry.rootScope.get(RefreshDataManager::class, qualifier, parameters)
}
