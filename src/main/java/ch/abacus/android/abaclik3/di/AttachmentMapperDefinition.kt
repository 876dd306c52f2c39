/*
 * Gives Koin a definition function that builds an AttachmentMapper with its no-argument
 * constructor and ignores the scope and parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.activity.transfer.AttachmentMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Helper Definition for AttachmentMapper
 */
internal object AttachmentMapperDefinition : (Scope, DefinitionParameters) -> AttachmentMapper {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AttachmentMapper {
        // Each call to invoke builds a new instance with no dependencies.
        return AttachmentMapper()
    }
}
