/*
 * Koin definition that returns a new PdfSigner and takes nothing from the scope or the parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.signing.PdfSigner
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PdfSignerDefinition : (Scope, DefinitionParameters) -> PdfSigner {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        PdfSigner()
}
