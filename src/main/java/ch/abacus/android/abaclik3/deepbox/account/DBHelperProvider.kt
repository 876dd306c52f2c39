/*
 * Returns the DBHelper held in the Koin root scope. The lookup happens only when invoke is called.
 */
package ch.abacus.android.abaclik3.deepbox.account

import android.content.ComponentCallbacks
import ch.abacus.android.abaclik3.db.DBHelper
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

private class DBHelperProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: ParametersDefinition?
) : Function0<DBHelper> {
    /**
     * The qualifier and parameter definition pass through unchanged, and each call looks the
     * helper up again.
     */
    override fun invoke(): DBHelper =
        callbacks.getKoin()._scopeRegistry.rootScope.get(DBHelper::class, qualifier, function)
}
