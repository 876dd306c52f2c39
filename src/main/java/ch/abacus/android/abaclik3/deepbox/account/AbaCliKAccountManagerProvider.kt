/*
 * Returns the AbaCliKAccountManager held in the Koin root scope. The lookup happens only when the
 * object is invoked, so it can be passed to anything that expects a no-argument function, such as
 * lazy.
 */
package ch.abacus.android.abaclik3.deepbox.account

import android.content.ComponentCallbacks
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

private class AbaCliKAccountManagerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: ParametersDefinition?
) : Function0<AbaCliKAccountManager> {
    /**
     * Each call repeats the root-scope lookup, passing the qualifier and parameter definition
     * through unchanged.
     */
    override fun invoke(): AbaCliKAccountManager = callbacks.getKoin()._scopeRegistry.rootScope.get(
        AbaCliKAccountManager::class, qualifier, function
    )
}
