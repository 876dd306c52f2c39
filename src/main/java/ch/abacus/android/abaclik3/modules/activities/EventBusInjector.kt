/*
 * Hands out the EventBus held in Koin's root scope on each invocation, giving components a
 * deferred way to reach the event bus.
 */
package ch.abacus.android.abaclik3.modules.activities

import android.content.ComponentCallbacks
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class EventBusInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> DefinitionParameters)?
) : Function0<EventBus> {

    override operator fun invoke(): EventBus {
        // Qualifier and parameters pass through unchanged, so this one class can serve any named
        // EventBus definition.
        return callbacks.getKoin()._scopeRegistry.rootScope.get(clazz = EventBus::class, qualifier = qualifier, parameters = function)
    }
}
