/*
 * Koin definition that binds UuidNormalizer to a new UuidNormalizerImpl, so that consumers depend
 * only on the interface.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abainbox.util.UuidNormalizer
import ch.abacus.android.abainbox.util.UuidNormalizerImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UuidNormalizerDefinition : (Scope, DefinitionParameters) -> UuidNormalizer {
    /**
     * The declared UuidNormalizer return type exposes only the interface to Koin.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): UuidNormalizer {
        return UuidNormalizerImpl()
    }
}
