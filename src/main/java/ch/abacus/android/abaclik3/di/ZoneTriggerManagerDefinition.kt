package ch.abacus.android.abaclik3.di

import android.content.Context
import ch.abacus.android.abaclik2.manager.ZoneTriggerManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Supplies a Koin factory for ZoneTriggerManager that passes it the Android Context fetched from
 * the scope; the definition parameters are ignored.
 */
internal object ZoneTriggerManagerDefinition : Function2<Scope, DefinitionParameters, ZoneTriggerManager> {
    override operator fun invoke(scope: Scope, params: DefinitionParameters): ZoneTriggerManager =
            ZoneTriggerManager(scope.get<Context>())
}
