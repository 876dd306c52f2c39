/*
 * Looks up a RefreshDataManager in the Koin root scope on every invoke call, with the given
 * qualifier and parameters, so the instance is only fetched when a caller actually asks for it.
 */
package ch.abacus.android.abaclik3.libs.ui

import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import kotlin.jvm.functions.Function0
import org.koin.core.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class PaymentChangeDialogRefreshDataManagerProvider (
        private val component: KoinComponent,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?
) : Function0<RefreshDataManager> {
    override fun invoke(): RefreshDataManager = component.getKoin()._scopeRegistry.rootScope.get(RefreshDataManager::class, qualifier, parameters)
}
