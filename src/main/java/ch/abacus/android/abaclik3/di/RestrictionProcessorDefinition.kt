/*
 * Binds the RestrictionProcessor type to the RestrictionProcessorV21 implementation. A caller that
 * asks Koin for RestrictionProcessor receives a V21 instance built from four collaborators
 * resolved from the same scope. The definition parameters are ignored.
 */
package ch.abacus.android.abaclik3.di

import android.content.Context
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.restriction.RestrictionProcessor
import ch.abacus.android.abaclik2.restriction.RestrictionProcessorV21
import ch.abacus.android.abaclik2.restriction.RestrictionStore
import ch.abacus.android.abaclik2.restriction.mapper.RestrictedAccountMapper
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object RestrictionProcessorDefinition : Lambda<RestrictionProcessor>(2), Function2<Scope, DefinitionParameters, RestrictionProcessor> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): RestrictionProcessor {
        // Lookups run in argument order: account manager, Context, account mapper, then
        // restriction store. This order must match the V21 constructor's positional parameters,
        // and a missing definition for any of them stops construction.
        return RestrictionProcessorV21(
                scope.get(clazz = AbaCliKAccountManager::class, qualifier = null, parameters = null), scope.get(clazz = Context::class, qualifier = null, parameters = null), scope.get(clazz = RestrictedAccountMapper::class, qualifier = null, parameters = null), scope.get(clazz = RestrictionStore::class, qualifier = null, parameters = null))
    }
}
