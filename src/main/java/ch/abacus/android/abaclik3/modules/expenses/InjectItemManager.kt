/*
 * Each invoke asks the stored Koin component for an ItemManager with the saved qualifier and
 * parameters, so instance sharing follows the Koin definition.
 */
package ch.abacus.android.abaclik3.modules.expenses

import ch.abacus.android.abaclik2.manager.ItemManager
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class InjectItemManager(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<Any> {
    override operator fun invoke(): Any = component.get<ItemManager>(qualifier, parameters)
}
