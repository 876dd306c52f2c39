/*
 * Supplies the greenrobot EventBus to Koin by returning the process-wide default bus, ignoring the
 * scope and any definition parameters.
 */
package ch.abacus.android.abaclik3.di

import org.greenrobot.eventbus.EventBus
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object EventBusDefinition : Function2<Scope, DefinitionParameters, EventBus> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): EventBus {
        return EventBus.getDefault()
    }
}
