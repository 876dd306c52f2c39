/*
 * Downloads the account mandant's settings from the ClikApi and stores them on the sync's account,
 * with the division and mandant addresses included as two extra settings. onPerformSync builds the
 * API client and runs downloadSettings. It then posts DOWNLOAD_SETTINGS on the event bus in every
 * case, because a failed download only records an error and does not throw from here.
 */
package ch.abacus.android.abaclik3.api.abacus.v4.calls

import android.content.Context
import android.content.SyncResult

import ch.abacus.android.abaclik2.api.RestSyncHandler
import ch.abacus.android.abaclik2.api.clik.v4.sync.base.RestSyncHandlerV4
import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.sync.base.ExecutionContext
import ch.abacus.android.abaclik2.sync.base.SyncHandler
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.api.abacus.v4.mappers.ApiToDbMapper
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import ch.abacus.android.abaclik3.modules.settings.AbacusSetting
import ch.abacus.android.abaclik3.modules.settings.AbacusSettingType
import ch.abacus.android.abaclik3.modules.settings.SettingsManager
import ch.abacus.api.gen.clik.v4.client.retrofit2.api.ClikApi

import org.greenrobot.eventbus.EventBus
import org.koin.core.KoinComponent
import org.koin.core.inject

class SettingsRestSyncHandlerAbacus() : RestSyncHandlerV4(), KoinComponent {

    private val abaCliKAccountManager: AbaCliKAccountManager by inject()
    private val eventBus: EventBus by inject()
    private val daoSession: DaoSession by inject()

    override fun onPerformSync(context: Context, params: SyncHandler.Params, syncResult: SyncResult, executionContext: ExecutionContext) {
        val clikApi = getClikApi(executionContext, params)
        downloadSettings(params, executionContext, clikApi)

        eventBus.post(RefreshDataManager.API_CALL.DOWNLOAD_SETTINGS)
    }

    /**
     * The mandant is passed through toInt() and then sent as a string path value for readSettings.
     */
    private fun downloadSettings(params: SyncHandler.Params, context: ExecutionContext, api: ClikApi) {
        val abaclikAccount = params.abaclikAccount
        val httpResponse = RestSyncHandler.execute(
            context,
            api.readSettings(abaclikAccount.mandant.toInt().toString())
        )
        // Inside this branch a null body or null list leaves the matching collection empty instead
        // of failing, so the address settings below are still written.
        if (httpResponse.isSuccessful) {
            val response = httpResponse.body()
            val settings = response?.settings
            val divisionAddresses = response?.divisionAddresses
            val mandantAddress = response?.mandantAddress
            val mappedSettings = ArrayList<AbacusSetting>()
            val abacusAddresses = ArrayList<ch.abacus.android.abaclik3.libs.data.EntityItem>()

            settings?.let {
                it.forEach { mappedSettings.add(ApiToDbMapper.mapSettingsToDB(it)) }
            }

            divisionAddresses?.run {
                divisionAddresses.forEach { abacusAddresses.add(ApiToDbMapper.mapAddressToDB(it)) }
            }

            // This setting is appended even when the response has no division addresses, so it can
            // hold an encoded empty list.
            mappedSettings.add(
                AbacusSetting(
                    "divisionAddresses",
                    SettingsManager.setEntityItems(abacusAddresses),
                    AbacusSettingType.STRING
                )
            )

            // The single mandant address is wrapped in a list so it goes through the same
            // setEntityItems encoding as the division addresses.
            val mandantAddresses = ArrayList<ch.abacus.android.abaclik3.libs.data.EntityItem>()
            mandantAddress?.let {
                mandantAddresses.add(ApiToDbMapper.mapAddressToDB(it))
            }
            mappedSettings.add(
                AbacusSetting(
                    "mandantAddress",
                    SettingsManager.setEntityItems(mandantAddresses),
                    AbacusSettingType.STRING
                )
            )

            // The sync's account was loaded before the PAD session stored its features and the inbox
            // its properties: the settings are written onto the row as it is now.
            daoSession.refresh(params.abaclikAccount)
            // The order is refresh, then set the settings, then update, so the account row that is
            // saved holds both the fresh row data and the new settings.
            abaCliKAccountManager.setAbacusSettings(params.abaclikAccount, mappedSettings)

            abaCliKAccountManager.update(params.abaclikAccount)
        } else {
            // Nothing is stored on failure. this.context is the handler's own Context and supplies
            // the localized message, while the ExecutionContext parameter, also named context,
            // collects the error.
            RestSyncHandler.addError(
                context,
                this.context.getString(R.string.sync_settings_error),
                httpResponse
            )
        }
    }

}
