/*
 * Provides an AbaNetworkHelper by resolving it from the wrapped component's Koin root scope
 * whenever the function is called.
 */
package ch.abacus.android.abaclik3.deepbox.views

import ch.abacus.android.abaclik3.utils.AbaNetworkHelper
import org.koin.core.KoinComponent
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

internal class DeepBoxNewItemDialogNetworkHelperProvider(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> DefinitionParameters)?): Function0<AbaNetworkHelper?> {
  /**
   * The qualifier and the parameter supplier may both be null and are passed on unchanged.
   */
  override fun invoke(): AbaNetworkHelper? = component.getKoin()._scopeRegistry.rootScope.get<AbaNetworkHelper>(AbaNetworkHelper::class, qualifier, parameters)
}
