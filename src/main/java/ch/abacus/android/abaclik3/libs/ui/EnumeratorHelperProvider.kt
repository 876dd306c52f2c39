/*
 * Wraps Koin lookup of the enumerator helper in a no-argument function, so callers can obtain it
 * lazily from the root scope.
 */
package ch.abacus.android.abaclik3.libs.ui

import ch.abacus.android.abaclik2.manager.EnumeratorHelper
import org.koin.core.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class EnumeratorHelperProvider(private val component:KoinComponent, private val qualifier: Qualifier?, private val parameters:ParametersDefinition?): () -> EnumeratorHelper {
    /**
     * Nothing is cached here: each invoke repeats the lookup, and reuse of the instance depends on
     * how Koin defines it.
     */
    override fun invoke(): EnumeratorHelper = component.getKoin()._scopeRegistry.rootScope.get(EnumeratorHelper::class, qualifier, parameters)
}
