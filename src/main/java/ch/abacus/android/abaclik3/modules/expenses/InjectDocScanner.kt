/*
 * Resolves a DocScanner from the stored Koin component on every invoke, passing the saved
 * qualifier and parameters, so the Koin definition controls instance sharing.
 */
package ch.abacus.android.abaclik3.modules.expenses

import ch.abacus.android.abaclik3.libs.helpers.DocScanner
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class InjectDocScanner(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<Any> {
    override operator fun invoke(): Any = component.get<DocScanner>(qualifier, parameters)
}
