/*
 * Supplies the TaskManager through its static instance call rather than a constructor, passing the
 * Application resolved from the scope. AbaCliKAccountManagerDefinition resolves this type for its
 * constructor.
 */
package ch.abacus.android.abaclik3.di

import android.app.Application
import ch.abacus.android.lib.manager.task.TaskManager
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TaskManagerDefinition : Lambda<TaskManager>(2), Function2<Scope, DefinitionParameters, TaskManager> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): TaskManager {
        return TaskManager.instance(scope.get(clazz = Application::class, qualifier = null, parameters = null))
    }
}
