/*
 * Koin definition that creates a new AttachmentsHelper with no dependencies, ignoring both scope
 * and parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik3.modules.attachments.AttachmentsHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val AttachmentsHelperDefinition: (Scope, DefinitionParameters) -> AttachmentsHelper

    get() = { _, _ ->
        AttachmentsHelper()
    }
