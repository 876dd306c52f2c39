/*
 * Resolves a DBHelper from the Koin root scope each time it is invoked, passing on the optional
 * qualifier and parameters, so it fits anywhere a () -> DBHelper is expected.
 */
package ch.abacus.android.abaclik3.libs.ui

import ch.abacus.android.abaclik3.db.DBHelper
import kotlin.jvm.functions.Function0
import org.koin.core.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class PaymentChangeDialogDbHelperProvider (
        private val component: KoinComponent,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?
) : Function0<DBHelper> {
    override fun invoke(): DBHelper = component.getKoin()._scopeRegistry.rootScope.get(DBHelper::class, qualifier, parameters)
}
