/*
 * Returns the DeepBoxAccountManager held in the Koin root scope, resolving it only when invoke is
 * called.
 */
package ch.abacus.android.abaclik3.deepbox.account

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

private class DeepBoxAccountManagerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: ParametersDefinition?
) : Function0<DeepBoxAccountManager> {
    /**
     * Each invocation repeats the lookup, so nothing is cached here.
     */
    override fun invoke(): DeepBoxAccountManager =
        callbacks.getKoin()._scopeRegistry.rootScope.get(
            DeepBoxAccountManager::class,
            qualifier,
            function
        )
}
