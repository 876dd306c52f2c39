/*
 * Builds an AbaClikNotificationManager for Koin from four collaborators that it resolves out of
 * the scope it is invoked with.
 */
package ch.abacus.android.abaclik3.di

import android.content.Context
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager
import ch.abacus.android.lib.manager.notification.NotificationManager
import ch.abacus.android.lib.manager.task.TaskManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object AbaClikNotificationManagerDefinition :
    Function2<Scope, DefinitionParameters, AbaClikNotificationManager> {
    /**
     * Arguments are resolved in the constructor's order, and all of them come from the same scope.
     * The DefinitionParameters passed at lookup are ignored, so a caller cannot override any
     * dependency.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        AbaClikNotificationManager(
            scope.get(Context::class),
            scope.get(NotificationManager::class),
            scope.get(AbaCliKAccountManager::class),
            scope.get(TaskManager::class)
        )
}
