/*
 * Downloads the settings for the synced account's mandant and stores them on that account. The
 * call goes through ClikApi.readSettings, and each returned item is mapped to a database entity.
 * The account row is then refreshed, given the settings and updated, in that order. After the
 * download, whatever its outcome, a DOWNLOAD_SETTINGS event goes out on the EventBus so listeners
 * can reload.
 */
package ch.abacus.android.abaclik3.api.abacus.v3.calls

import android.content.Context
import android.content.SyncResult

import ch.abacus.android.abaclik2.api.RestSyncHandler
import ch.abacus.android.abaclik2.api.clik.v3.sync.base.RestSyncHandlerV3
import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.sync.base.ExecutionContext
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.api.abacus.v3.mappers.ApiToDbMapper
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import ch.abacus.api.gen.clik.v3.client.retrofit2.api.ClikApi

import org.greenrobot.eventbus.EventBus
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Sync handler which downloads and stores the settings for the mandant of the synced account.
 */
class SettingsRestSyncHandlerAbacus : RestSyncHandlerV3(), KoinComponent {

    /**
     * Injected lazily through Koin, so each dependency is resolved the first time the sync uses
     * it.
     */
    private val abaCliKAccountManager: AbaCliKAccountManager by inject()
    private val eventBus: EventBus by inject()
    private val daoSession: DaoSession by inject()

    override fun onPerformSync(context: Context, params: Params, syncResult: SyncResult, executionContext: ExecutionContext) {
        val clikService = getClikApi(executionContext, params)
        downloadSettings(params, executionContext, clikService)
        // This is posted once downloadSettings returns, including after an unsuccessful response
        // that only recorded an error.
        eventBus.post(RefreshDataManager.API_CALL.DOWNLOAD_SETTINGS)
    }

    private fun downloadSettings(params: Params, context: ExecutionContext, api: ClikApi) {
        val abaclikAccount = params.abaclikAccount
        val response = RestSyncHandler.execute(context, api.readSettings(abaclikAccount.mandant.toString()))
        if (response.isSuccessful) {
            // A missing body becomes an empty list, so the account still receives an empty
            // settings list.
            val settings = response.body()
                    ?.map { ApiToDbMapper.mapSettingsToDB(it) }
                    ?: arrayListOf()

            // The sync's account was loaded before the PAD session stored its features and the inbox
            // its properties: the settings are written onto the row as it is now.
            daoSession.refresh(params.abaclikAccount)
            abaCliKAccountManager.setAbacusSettings(params.abaclikAccount, settings)
            // This runs after setAbacusSettings so that the refreshed row, now carrying the new
            // settings, is written back.
            abaCliKAccountManager.update(params.abaclikAccount)
        } else {
            // this.context is the handler's own Android context, used to resolve the string
            // resource, because the context parameter here is the ExecutionContext.
            addError(context, this.context.getString(R.string.sync_settings_error), response)
        }
    }
}
