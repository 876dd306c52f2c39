/*
 * Supplies the account manager on demand by resolving it from Koin each time the function is
 * invoked, passing along the stored qualifier and parameters.
 */
package ch.abacus.android.abaclik3.libs.ui

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import org.koin.core.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class AccountManagerProvider(private val component:KoinComponent, private val qualifier: Qualifier?, private val parameters:ParametersDefinition?): () -> AbaCliKAccountManager {
    /**
     * Always resolves from the root scope, not any other scope, and only at call time, so the
     * definition must be registered by then.
     */
    override fun invoke(): AbaCliKAccountManager = component.getKoin()._scopeRegistry.rootScope.get(AbaCliKAccountManager::class, qualifier, parameters)
}
