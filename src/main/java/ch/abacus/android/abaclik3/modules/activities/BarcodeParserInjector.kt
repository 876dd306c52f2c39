/*
 * Lazy-injection helper returning the BarcodeParser from Koin's root scope, optionally picked by
 * qualifier and built with caller-supplied parameters.
 */
package ch.abacus.android.abaclik3.modules.activities

import android.content.ComponentCallbacks
import ch.abacus.android.abaclik2.barcode.BarcodeParser
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class BarcodeParserInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> DefinitionParameters)?
) : Function0<BarcodeParser> {

    override operator fun invoke(): BarcodeParser {
        // Nothing is cached here; the Koin definition decides whether repeated calls share one
        // instance.
        return callbacks.getKoin()._scopeRegistry.rootScope.get(clazz = BarcodeParser::class, qualifier = qualifier, parameters = function)
    }
}
