/*
 * Function object that resolves a DBHelper from Koin each time it is invoked, using the qualifier
 * and optional parameter supplier it was built with.
 */
package ch.abacus.android.abaclik3.deepbox

import ch.abacus.android.abaclik3.db.DBHelper
import org.koin.core.KoinComponent
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class DBHelperInjector(
    private val injector: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> DefinitionParameters)?
) : () -> DBHelper {
    override operator fun invoke(): DBHelper = injector.getKoin().get(qualifier, parameters)
}
