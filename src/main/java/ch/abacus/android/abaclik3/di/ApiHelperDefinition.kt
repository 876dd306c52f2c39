/*
 * Builds the ApiHelper for Koin from six objects taken from the calling scope: the Application,
 * the greenDAO session, the item action helpers, the account and preference managers and the
 * notification manager.
 */
package ch.abacus.android.abaclik3.di

import android.app.Application
import ch.abacus.android.abaclik2.api.clik.ApiHelper
import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager
import ch.abacus.android.abaclik2.util.ItemActionUtils
import ch.abacus.android.lib.manager.notification.NotificationManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ApiHelperDefinition : Function2<Scope, DefinitionParameters, ApiHelper> {
    /**
     * Each scope.get call needs a matching definition when this runs, so ApiHelper can be created
     * only once all six types are registered. The parameters are not used.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        ApiHelper(
            scope.get(Application::class),
            scope.get(DaoSession::class),
            scope.get(ItemActionUtils::class),
            scope.get(AbaCliKAccountManager::class),
            scope.get(AbaCliKPreferenceManager::class),
            scope.get(NotificationManager::class)
        )
}
