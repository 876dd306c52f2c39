/*
 * Binds RestrictionStore to RestrictionStoreV21, which is constructed from the Context, Gson and
 * preference manager resolved from the scope. The definition parameters are ignored.
 */
package ch.abacus.android.abaclik3.di

import android.content.Context
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager
import ch.abacus.android.abaclik2.restriction.RestrictionStore
import ch.abacus.android.abaclik2.restriction.RestrictionStoreV21
import com.google.gson.Gson
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object RestrictionStoreDefinition : Lambda<RestrictionStore>(2), Function2<Scope, DefinitionParameters, RestrictionStore> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): RestrictionStore {
        // The account manager and restriction processor definitions both resolve the
        // RestrictionStore type, so both depend on this definition being registered in their
        // scope.
        return RestrictionStoreV21(scope.get(clazz = Context::class, qualifier = null, parameters = null), scope.get(clazz = Gson::class, qualifier = null, parameters = null), scope.get(clazz = AbaCliKPreferenceManager::class, qualifier = null, parameters = null))
    }
}
