/*
 * Koin definition that creates a RestrictedAccountsMapper with no constructor arguments. Both the
 * scope and the definition parameters passed to invoke go unused, so it needs no other
 * registration.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.restriction.mapper.RestrictedAccountsMapper
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object RestrictedAccountsMapperDefinition : Lambda<RestrictedAccountsMapper>(2), Function2<Scope, DefinitionParameters, RestrictedAccountsMapper> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): RestrictedAccountsMapper {
        return RestrictedAccountsMapper()
    }
}
