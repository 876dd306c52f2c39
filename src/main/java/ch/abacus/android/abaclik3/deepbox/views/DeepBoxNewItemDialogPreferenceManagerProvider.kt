/*
 * Resolves an AbaCliKPreferenceManager from the component's Koin root scope when invoked, so the
 * lookup is deferred until first needed.
 */
package ch.abacus.android.abaclik3.deepbox.views

import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager
import org.koin.core.KoinComponent
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

internal class DeepBoxNewItemDialogPreferenceManagerProvider(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> DefinitionParameters)?): Function0<AbaCliKPreferenceManager?> {
  /**
   * The lookup is repeated on every call, forwarding the optional qualifier and parameters.
   */
  override fun invoke(): AbaCliKPreferenceManager? = component.getKoin()._scopeRegistry.rootScope.get<AbaCliKPreferenceManager>(AbaCliKPreferenceManager::class, qualifier, parameters)
}
