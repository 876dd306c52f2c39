/*
 * Gives Koin a definition function that builds a Jackson ObjectMapper and ignores the scope and
 * parameters.
 */
package ch.abacus.android.abaclik3.di

import com.fasterxml.jackson.databind.ObjectMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Helper Definition for ObjectMapper
 */
internal object ObjectMapperDefinition : (Scope, DefinitionParameters) -> ObjectMapper {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ObjectMapper {
        // A new mapper with Jackson's default settings is created on each call, and no modules are
        // registered.
        return ObjectMapper()
    }
}
