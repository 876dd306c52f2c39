/*
 * Handles taps on the authentication control of the DeepBox account details activity.
 */
package ch.abacus.android.abaclik3.deepbox.account

import android.view.View
import kotlinx.coroutines.launch

private class AuthenticationClickListener(private val activity: DeepBoxAccountDetailsActivity) :
    View.OnClickListener {
    override fun onClick(view: View) {
        // If an account id or a token response exists, user info is fetched in a coroutine. Only
        // when both are null does a new authentication start.
        if (activity.deepboxAccount.id != null || activity.tokenResponse != null) {
            activity.launch { activity.invokeOpenIdUserInfo() }
        } else {
            activity.launchAuthenticationProcess()
        }
    }
}
