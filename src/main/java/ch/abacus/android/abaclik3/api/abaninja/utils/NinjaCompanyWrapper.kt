/*
 * Resolves the company and employee UUIDs of an account before a Ninja call. It delegates the
 * lookup to the items sync handler and then checks the returned account. If either UUID is
 * missing, the call is cancelled and the user may be told with a toast.
 */
package ch.abacus.android.abaclik3.api.abaninja.utils

import android.content.Context
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.sync.base.ExecutionContext
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.api.abaninja.NinjaClient
import ch.abacus.android.abaclik3.api.abaninja.calls.NinjaItemsSyncHandler
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import org.jetbrains.anko.runOnUiThread

object NinjaCompanyWrapper {

    /**
     * Returns the resolved account, or null when either UUID is null or empty; callers should skip
     * their Ninja request on null.
     */
    fun callMethodWithCompanyUUid(abaClikAccount: AbaCliKAccount,
                                  executionContext: ExecutionContext,
                                  api: NinjaClient,
                                  abaClikAccountManager: AbaCliKAccountManager,
                                  context: Context,
                                  item: Item? = null,
                                  ): AbaCliKAccount? {
        // The fourth argument is passed as null; the returned account is the one checked below,
        // not the argument.
        val account = NinjaItemsSyncHandler.checkAvailabilityOfCompanyUUIDAndEmployeeUUID(
                abaClikAccount,
                executionContext,
                api,
                null,
                abaClikAccountManager,
                context
        )
        if (account.companyUUID.isNullOrEmpty() || account.employeeUUID.isNullOrEmpty()) {
            // The toast is shown only when no item is given, so item-bound callers fail silently;
            // runOnUiThread lets this run from a background sync thread.
            if (item == null) context.runOnUiThread { AbaNotification.showToastExplicitly(context, R.string.validation_ninja_no_employee) }
            return null
        }
        return account
    }
}
