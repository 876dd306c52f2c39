/*
 * Returns the AbaNetworkHelper held in the Koin root scope. The lookup happens only when invoke is
 * called.
 */
package ch.abacus.android.abaclik3.deepbox.account

import android.content.ComponentCallbacks
import ch.abacus.android.abaclik3.utils.AbaNetworkHelper
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

private class AbaNetworkHelperProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: ParametersDefinition?
) : Function0<AbaNetworkHelper?> {
    /**
     * The result type is nullable, so callers have to handle a null helper.
     */
    override fun invoke(): AbaNetworkHelper? =
        callbacks.getKoin()._scopeRegistry.rootScope.get(AbaNetworkHelper::class, qualifier, function)
}
