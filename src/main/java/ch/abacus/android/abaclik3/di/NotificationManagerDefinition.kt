/*
 * Hands Koin the NotificationManager that NotificationManager.instance returns for the scope's
 * Application.
 */
package ch.abacus.android.abaclik3.di

import android.app.Application
import ch.abacus.android.lib.manager.notification.NotificationManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object NotificationManagerDefinition : Function2<Scope, DefinitionParameters, NotificationManager> {
    /**
     * Creation goes through the library's instance method instead of a constructor, and the
     * Application is its only input.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): NotificationManager =
        NotificationManager.instance(scope.get(Application::class))
}
