/*
 * Provides the event bus through a function object that resolves it from the Koin root scope when
 * called.
 */
package ch.abacus.android.abaclik3.libs.ui

import org.greenrobot.eventbus.EventBus
import org.koin.core.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class EventBusProvider(private val component:KoinComponent, private val qualifier: Qualifier?, private val parameters:ParametersDefinition?): () -> EventBus {
    /**
     * Lookup uses the qualifier and parameters given at construction, which stay fixed for this
     * provider.
     */
    override fun invoke(): EventBus = component.getKoin()._scopeRegistry.rootScope.get(EventBus::class, qualifier, parameters)
}
