/*
 * Acts as a deferred getter for the database helper, resolving it from the Koin root scope on
 * every invocation.
 */
package ch.abacus.android.abaclik3.libs.ui

import ch.abacus.android.abaclik3.db.DBHelper
import org.koin.core.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class DBHelperProvider(private val component:KoinComponent, private val qualifier: Qualifier?, private val parameters:ParametersDefinition?): () -> DBHelper {
    /**
     * The nullable qualifier and parameters are forwarded unchanged, so null selects the
     * unqualified definition without parameters.
     */
    override fun invoke(): DBHelper = component.getKoin()._scopeRegistry.rootScope.get(DBHelper::class, qualifier, parameters)
}
