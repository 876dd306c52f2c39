/*
 * Supplies a RestrictedAccountMapper through its no-argument constructor.
 * RestrictionProcessorDefinition resolves this type from the scope as one argument of the
 * processor it builds.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.restriction.mapper.RestrictedAccountMapper
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object RestrictedAccountMapperDefinition : Lambda<RestrictedAccountMapper>(2), Function2<Scope, DefinitionParameters, RestrictedAccountMapper> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): RestrictedAccountMapper {
        return RestrictedAccountMapper()
    }
}
