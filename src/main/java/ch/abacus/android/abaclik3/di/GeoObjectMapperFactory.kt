/*
 * Builds a GeoObjectMapper for Koin with no dependencies; the scope and definition parameters are
 * both ignored.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.activity.transfer.GeoObjectMapper

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GeoObjectMapperFactory : Function2<Scope, DefinitionParameters, GeoObjectMapper> {
    override fun invoke(scope: Scope, params: DefinitionParameters) = GeoObjectMapper()
}
