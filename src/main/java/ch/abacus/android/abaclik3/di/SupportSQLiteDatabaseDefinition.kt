/*
 * Exposes, as a nullable definition, the writable SQLite database of the helper that
 * ApplicationModule returns for the scope's Context.
 */
package ch.abacus.android.abaclik3.di

import android.content.Context
import androidx.sqlite.db.SupportSQLiteDatabase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SupportSQLiteDatabaseDefinition :
    Function2<Scope, DefinitionParameters, SupportSQLiteDatabase?> {
    /**
     * The ?. call yields null when getSqLiteOpenHelper returns no helper. Otherwise, reading
     * writableDatabase opens the database and creates or upgrades it if needed.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        ApplicationModule.getSqLiteOpenHelper(scope.get(Context::class))?.writableDatabase
}
