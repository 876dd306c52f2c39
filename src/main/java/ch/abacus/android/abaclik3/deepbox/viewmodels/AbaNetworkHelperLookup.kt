/*
 * Acts as a zero-argument function that asks Koin for an AbaNetworkHelper on every call instead of
 * keeping one.
 */
package ch.abacus.android.abaclik3.deepbox.viewmodels

import ch.abacus.android.abaclik3.utils.AbaNetworkHelper
import org.koin.core.KoinComponent
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

internal class AbaNetworkHelperLookup constructor(
  private val component: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: (() -> DefinitionParameters)?
) : () -> AbaNetworkHelper {

  override operator fun invoke(): AbaNetworkHelper {
    val koin = component.getKoin()
    // Resolves against the root scope, not any scope the component may have.
    return koin._scopeRegistry.rootScope.get(AbaNetworkHelper::class, qualifier, parameters)
  }
}
