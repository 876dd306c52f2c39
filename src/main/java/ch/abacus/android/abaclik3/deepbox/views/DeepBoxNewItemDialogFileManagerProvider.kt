/*
 * Supplies a DeepBoxFileManager on demand by asking the component's Koin root scope, forwarding
 * the optional qualifier and definition parameters.
 */
package ch.abacus.android.abaclik3.deepbox.views

import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxFileManager
import org.koin.core.KoinComponent
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

internal class DeepBoxNewItemDialogFileManagerProvider(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> DefinitionParameters)?): Function0<DeepBoxFileManager?> {
  /**
   * Each invoke repeats the lookup, and a null qualifier is passed through as is.
   */
  override fun invoke(): DeepBoxFileManager? = component.getKoin()._scopeRegistry.rootScope.get<DeepBoxFileManager>(DeepBoxFileManager::class, qualifier, parameters)
}
