/*
 * Provides the DBHelper from Koin's root scope as a function object, so activities can obtain the
 * database helper lazily rather than at construction.
 */
package ch.abacus.android.abaclik3.modules.activities

import android.content.ComponentCallbacks
import ch.abacus.android.abaclik3.db.DBHelper
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class DBHelperInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> DefinitionParameters)?
) : Function0<DBHelper> {

    override operator fun invoke(): DBHelper {
        // If no matching definition exists, Koin throws at this call, not when the injector is
        // built.
        return callbacks.getKoin()._scopeRegistry.rootScope.get(clazz = DBHelper::class, qualifier = qualifier, parameters = function)
    }
}
