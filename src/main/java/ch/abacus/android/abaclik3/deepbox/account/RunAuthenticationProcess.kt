/*
 * Starts the DeepBox OAuth authorization code flow for the details activity and closes the
 * activity once the flow has started. If that fails, the activity stays open and shows the error
 * instead.
 */
package ch.abacus.android.abaclik3.deepbox.account

import ch.abacus.android.abaclik2.auth.AbaOAuth
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun CoroutineScope.runAuthenticationProcess(activity: DeepBoxAccountDetailsActivity) {
    try {
        // The auth URL comes from the DeepBox account manager and the redirect URI from the
        // account manager. URI.create throws for a malformed string, and that exception lands in
        // the catch below.
        activity.authenticator.startAuthorizationCodeFlow(
            URI.create(activity.deepboxAccountManager.deepboxAuthUrl),
            URI.create(activity.accountManager.abaSkyAuthRedirect),
            "abaclik",
            AbaOAuth.getScopesDeepBox(),
            null,
            activity.componentName,
            0,
            activity.getUserData(),
            true
        )

        // This line is reached only if starting the flow did not throw.
        activity.finish()
    } catch (e: Exception) {
        // UI updates have to run on the main thread
        launch(Dispatchers.Main) {
            // The exception message can be null, so the error state may carry no text.
            activity.setConnectionState(DeepBoxAccountDetailsActivity.ConnectionState.ERROR, e.message)
            activity.setLoadingIndicatorVisibility(false)
        }
    }
}
