/*
 * A no-argument callback that deletes the displayed DeepBox account and then closes the details
 * activity.
 */
package ch.abacus.android.abaclik3.deepbox.account

internal class DeleteDeepBoxAccountAction(private val activity: DeepBoxAccountDetailsActivity) :
    () -> Unit {
    override fun invoke() {
        activity.deepboxAccountManager.deleteDeepboxAccount(activity.deepboxAccount)
        activity.finish()
    }
}
