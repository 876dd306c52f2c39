/*
 * Builds the ItemManager for Koin and wires it to eleven collaborators taken from the calling
 * scope. These cover JSON handling, the raw SQLite database and the greenDAO session, file
 * storage, item actions, the preference, account and notification managers, a UUID generator and a
 * refresh manager.
 */
package ch.abacus.android.abaclik3.di

import android.content.Context
import androidx.sqlite.db.SupportSQLiteDatabase
import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager
import ch.abacus.android.abaclik2.manager.ItemManager
import ch.abacus.android.abaclik2.persistence.FileStore
import ch.abacus.android.abaclik2.util.ItemActionUtils
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import ch.abacus.android.abainbox.util.UuidGenerator
import com.google.gson.Gson
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ItemManagerDefinition : Function2<Scope, DefinitionParameters, ItemManager> {
    /**
     * The class-literal and reified forms of scope.get resolve in the same way. The argument order
     * must match ItemManager's constructor.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        ItemManager(
            scope.get(Context::class),
            scope.get(Gson::class),
            scope.get(SupportSQLiteDatabase::class),
            scope.get(DaoSession::class),
            scope.get(FileStore::class),
            scope.get(ItemActionUtils::class),
            scope.get(AbaCliKPreferenceManager::class),
            scope.get<AbaCliKAccountManager>(),
            scope.get<AbaClikNotificationManager>(),
            scope.get<UuidGenerator>(),
            scope.get<RefreshDataManager>()

        )
}
