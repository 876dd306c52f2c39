/*
 * Resolves a DeepBoxDocTypeHandler from the component's Koin root scope each time it is invoked,
 * using the stored optional qualifier and parameter supplier.
 */
package ch.abacus.android.abaclik3.deepbox.views

import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxDocTypeHandler
import org.koin.core.KoinComponent
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

internal class DeepBoxNewItemDialogDocTypeHandlerProvider(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> DefinitionParameters)?): Function0<DeepBoxDocTypeHandler?> {
  /**
   * Nothing is cached here, so every call runs the lookup again.
   */
  override fun invoke(): DeepBoxDocTypeHandler? = component.getKoin()._scopeRegistry.rootScope.get<DeepBoxDocTypeHandler>(DeepBoxDocTypeHandler::class, qualifier, parameters)
}
