/*
 * Koin definition that builds a DBHelper around the DaoSession it resolves from the calling scope;
 * the definition parameters go unused.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abaclik3.db.DBHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val DBHelperDefinition: Scope.(parametersHolder: DefinitionParameters) -> DBHelper = {
    DBHelper(get<DaoSession>())
}
