/*
 * Koin definition that builds a RefreshDataManager from the AbaCliKAccountManager and TaskManager
 * it resolves from the calling scope, passed in that order.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import ch.abacus.android.lib.manager.task.TaskManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Resolution fails if either dependency has no definition in the container.
 */
internal val RefreshDataManagerDefinition: Scope.(parametersHolder: DefinitionParameters) -> RefreshDataManager = {
    RefreshDataManager(get<AbaCliKAccountManager>(), get<TaskManager>())
}
