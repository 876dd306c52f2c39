/*
 * Supplies AppConfigUtils from the Koin root scope each time it is invoked, so a component can
 * defer the lookup until first use.
 */
package ch.abacus.android.abaclik3.modules.activities

import android.content.ComponentCallbacks
import ch.abacus.android.abaclik2.util.AppConfigUtils
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class AppConfigUtilsInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> DefinitionParameters)?
) : Function0<AppConfigUtils> {

    override operator fun invoke(): AppConfigUtils {
        // A null qualifier selects the unnamed definition, and a null parameter function passes no
        // definition parameters.
        return callbacks.getKoin()._scopeRegistry.rootScope.get(clazz = AppConfigUtils::class, qualifier = qualifier, parameters = function)
    }
}
