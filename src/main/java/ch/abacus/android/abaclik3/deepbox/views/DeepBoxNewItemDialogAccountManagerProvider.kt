/*
 * Resolves an AbaCliKAccountManager from the given component's Koin root scope, passing on the
 * stored qualifier and parameter supplier.
 */
package ch.abacus.android.abaclik3.deepbox.views

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import org.koin.core.KoinComponent
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

internal class DeepBoxNewItemDialogAccountManagerProvider(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> DefinitionParameters)?): Function0<AbaCliKAccountManager?> {
  /**
   * The root scope is queried on every call, and no result is cached here.
   */
  override fun invoke(): AbaCliKAccountManager? = component.getKoin()._scopeRegistry.rootScope.get<AbaCliKAccountManager>(AbaCliKAccountManager::class, qualifier, parameters)
}
