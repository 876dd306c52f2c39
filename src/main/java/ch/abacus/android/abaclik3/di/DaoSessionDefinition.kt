/*
 * Opens a new greenDAO DaoSession each time Koin invokes it. The session is built on the DaoMaster
 * that ApplicationModule returns for the scope's Context.
 */
package ch.abacus.android.abaclik3.di

import android.content.Context
import ch.abacus.android.abaclik2.data.DaoSession
import org.greenrobot.greendao.identityscope.IdentityScopeType
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object DaoSessionDefinition : Function2<Scope, DefinitionParameters, DaoSession> {
    /**
     * IdentityScopeType.None turns off the session's entity cache, so each load builds fresh
     * entity objects.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): DaoSession =
        ApplicationModule.getDaoMasterInstance(scope.get(Context::class)).newSession(IdentityScopeType.None)
}
