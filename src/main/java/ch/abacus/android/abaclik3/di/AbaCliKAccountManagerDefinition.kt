/*
 * Builds the account manager for Koin by resolving nine collaborators from the requesting scope
 * and passing them to its constructor by position. The object is a two-argument function of scope
 * and definition parameters, so Koin can call it directly as a definition. The parameters argument
 * is never read.
 */
package ch.abacus.android.abaclik3.di

import android.content.Context
import androidx.sqlite.db.SupportSQLiteDatabase
import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager
import ch.abacus.android.abaclik2.restriction.RestrictionStore
import ch.abacus.android.abaclik3.location.LocationHandler
import ch.abacus.android.lib.manager.task.TaskManager
import com.google.gson.Gson
import kotlin.jvm.internal.Lambda
import org.greenrobot.eventbus.EventBus
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AbaCliKAccountManagerDefinition : Lambda<AbaCliKAccountManager>(2), Function2<Scope, DefinitionParameters, AbaCliKAccountManager> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AbaCliKAccountManager {
        // Lookups run left to right, from Context to LocationHandler, and must follow the
        // constructor's parameter order. The last lookup passes only the class, so it relies on
        // get's default qualifier and parameters.
        return AbaCliKAccountManager(
                scope.get(clazz = Context::class, qualifier = null, parameters = null), scope.get(clazz = TaskManager::class, qualifier = null, parameters = null), scope.get(clazz = AbaCliKPreferenceManager::class, qualifier = null, parameters = null), scope.get(clazz = RestrictionStore::class, qualifier = null, parameters = null), scope.get(clazz = DaoSession::class, qualifier = null, parameters = null), scope.get(clazz = SupportSQLiteDatabase::class, qualifier = null, parameters = null), scope.get(clazz = Gson::class, qualifier = null, parameters = null), scope.get(clazz = EventBus::class, qualifier = null, parameters = null), scope.get(LocationHandler::class))
    }
}
