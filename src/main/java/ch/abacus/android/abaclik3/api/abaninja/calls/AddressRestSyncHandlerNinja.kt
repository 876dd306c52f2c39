/*
 * Downloads the company's address list from the Ninja API and mirrors it into local contacts and
 * contact addresses. onPerformSync builds the API client and calls fetchAddressList, which first
 * resolves an account carrying a company UUID through NinjaCompanyWrapper, then fetches the list
 * and writes it within one transaction. For each fetched entry the contact is upserted and its
 * stored addresses are swapped for the fetched ones.
 */
package ch.abacus.android.abaclik3.api.abaninja.calls

import android.content.Context
import android.content.SyncResult
import ch.abacus.android.abaclik2.api.clik.ApiHelper
import ch.abacus.android.abaclik2.data.ContactAddress
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.sync.base.ExecutionContext
import ch.abacus.android.abaclik2.sync.base.SyncHandler
import ch.abacus.android.abaclik3.api.abaninja.NinjaClient
import ch.abacus.android.abaclik3.api.abaninja.RestSyncHandlerNinja
import ch.abacus.android.abaclik3.api.abaninja.mapper.ApiToDbMapper
import ch.abacus.android.abaclik3.api.abaninja.utils.NinjaCompanyWrapper
import ch.abacus.android.abaclik3.db.DBHelper
import org.koin.core.KoinComponent
import org.koin.core.inject

class AddressRestSyncHandlerNinja : RestSyncHandlerNinja(), KoinComponent {
    val dbHelper by inject<DBHelper>()
    val apiHelper by inject<ApiHelper>()
    private val abaClikAccountManager by inject<AbaCliKAccountManager>()
    override fun onPerformSync(
        context: Context,
        params: SyncHandler.Params,
        syncResult: SyncResult,
        executionContext: ExecutionContext
    ) {
        val client = apiHelper.getAPIClient(params.abaclikAccount, NinjaClient::class.java)
        fetchAddressList(params, executionContext, client)
    }

    fun fetchAddressList(
        params: SyncHandler.Params,
        executionContext: ExecutionContext,
        api: NinjaClient
    ) {
        // A null result ends the sync here without a request; the last argument is the handler's
        // context property, not the ExecutionContext parameter.
        val abaclikAccount = NinjaCompanyWrapper.callMethodWithCompanyUUid(
            params.abaclikAccount, executionContext, api,
            abaClikAccountManager, context
        )
        abaclikAccount?.let { account ->
            val response = execute(executionContext, api.getAddressList(account.companyUUID))
            // On an unsuccessful response nothing is written, so local contacts and addresses keep
            // their previous state.
            if (response.isSuccessful) {
                dbHelper.runInTransaction {
                    response.body()?.forEach { item ->
                        val contact = ApiToDbMapper.mapAddressListToDB(item, account)
                        dbHelper.insertOrUpdateContact(contact)
                        // Each address is mapped with the id of the contact mapped above as its
                        // owner key.
                        val addressList = ArrayList<ContactAddress>()
                        item.addresses?.forEach { address ->
                            addressList.add(
                                ApiToDbMapper.mapContactAddressToDB(
                                    address,
                                    contact.id,
                                    account
                                )
                            )
                        }
                        // replace the contact's stored addresses with the fetched ones
                        dbHelper.deleteAllAddressesForContact(contact.id)
                        // When an entry has null or no addresses, this list is empty, so after the
                        // delete that contact keeps no stored addresses.
                        dbHelper.batchInsertOrUpdateContactAddress(addressList)
                    }
                }
            }
        }
    }
}
