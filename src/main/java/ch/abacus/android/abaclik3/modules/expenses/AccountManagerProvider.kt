/*
 * Acts as a function that fetches an AbaCliKAccountManager from Koin's root scope. Koin is reached
 * through the given component, and the stored qualifier and parameters are used. The lookup
 * repeats on every call.
 */
package ch.abacus.android.abaclik3.modules.expenses

import android.content.ComponentCallbacks

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class AccountManagerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) :
    () -> AbaCliKAccountManager {
    override operator fun invoke():AbaCliKAccountManager =
        callbacks.getKoin()._scopeRegistry.rootScope.get(AbaCliKAccountManager::class, qualifier, parameters)
}
