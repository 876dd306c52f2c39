/*
 * Koin definition that binds UuidGenerator to a new UuidGeneratorImpl, so that consumers depend
 * only on the interface.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abainbox.util.UuidGenerator
import ch.abacus.android.abainbox.util.UuidGeneratorImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UuidGeneratorDefinition : (Scope, DefinitionParameters) -> UuidGenerator {
    /**
     * The declared UuidGenerator return type exposes only the interface to Koin.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): UuidGenerator {
        return UuidGeneratorImpl()
    }
}
