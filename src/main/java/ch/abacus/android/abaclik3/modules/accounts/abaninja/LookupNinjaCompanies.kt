/*
 * Runs as a BaseTask that asks the Ninja API, via the configured URL and the given OAuth token,
 * for the list of companies, and returns them in a Result. Failures never escape the task; they
 * are caught and carried in the Result instead.
 */
package ch.abacus.android.abaclik3.modules.accounts.abaninja

import android.content.Context

import ch.abacus.android.abaclik2.activity.account.AccountInfo
import ch.abacus.android.abaclik2.api.clik.ApiHelper
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik3.api.abaninja.ApiClientNinja
import ch.abacus.android.abaclik3.api.abaninja.models.companies.NinjaCompany
import ch.abacus.android.abaclik3.base.BaseTask
import ch.abacus.android.abainbox.util.CommunicationUtil
import ch.abacus.android.lib.util.concurrent.TaskCallbacks
import ch.abacus.auth.oauth2.dto.TokenResponse

import java.util.ArrayList

import org.koin.java.KoinJavaComponent

class LookupNinjaCompanies(context: Context, private val tokenResponse: TokenResponse?) : BaseTask<LookupNinjaCompanies.Result>(context) {

    class Result {
        var accountInfo: AccountInfo? = null
        @JvmField
        var ninjaCompanies: ArrayList<NinjaCompany>? = null
        var throwable: Throwable? = null
    }

    /**
     * Collaborators are resolved from Koin when the task is constructed. Because they are vars,
     * they can be swapped before execute runs.
     */
    var communicationUtil: CommunicationUtil = KoinJavaComponent.get(CommunicationUtil::class.java)
    var apiHelper: ApiHelper = KoinJavaComponent.get(ApiHelper::class.java)
    var accountManager: AbaCliKAccountManager = KoinJavaComponent.get(AbaCliKAccountManager::class.java)

    /**
     * Never throws: any exception is printed and kept in throwable, and a non-success response leaves
     * ninjaCompanies null, so callers must treat null as no companies.
     */
    override fun execute(taskCallbacks: TaskCallbacks): Result {
        return Result().apply {

            try {
                // A null tokenResponse sends a null access token to the client. The request is
                // executed on the calling thread, so the task must already run off the main
                // thread.
                ApiClientNinja.getNinjaClient(accountManager.ninjaApiUrl, tokenResponse?.accessToken).getCompanies().execute().apply {
                    // An unsuccessful HTTP status is not treated as an exception, so throwable
                    // stays null in that case.
                    if(isSuccessful) ninjaCompanies = this.body()
                }

            } catch (e: Exception) {
                e.printStackTrace()
                throwable = e
            }

        }
    }

}
