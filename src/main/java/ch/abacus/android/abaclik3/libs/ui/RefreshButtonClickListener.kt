/*
 * Refreshes the dialog's data when its refresh button is tapped. It starts the spin animation and,
 * for each restricting enumerator id, loads the enumerator, resolves its links for the current
 * account and fetches its constraints. It then reloads the enumerator list and arms a timer that
 * stops the animation seven seconds later.
 */
package ch.abacus.android.abaclik3.libs.ui

import android.app.Activity
import android.view.View
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

internal class RefreshButtonClickListener(private val enumeratorDialog: AbaEnumeratorDialog) : View.OnClickListener
{
    override fun onClick(view: View?)
    {
        enumeratorDialog.refreshButton.setAnimation(enumeratorDialog.anim)
        enumeratorDialog.refreshButton.startAnimation(enumeratorDialog.anim)
        // With no restricting enumerators the constraint fetch is skipped and only the list is
        // reloaded.
        enumeratorDialog.enumeratorFilter.restrictingEnumerators?.let {
            for (enumeratorId in it) {
                val enumerator = enumeratorDialog.dbHelper.getEnumeratorToId(enumeratorId)
                val resolved = enumeratorDialog.itemManager.resolveLinks(enumerator, enumeratorDialog.accountManager.currentAccount)
                enumeratorDialog.refreshDataManager.run {
                    fetchEnumeratorConstraints(
                        enumeratorDialog.context as Activity,
                        resolved, null
                    )
                }
            }
        }
        enumeratorDialog.fetchEnumerators()

        // stop refresh animation after 7 secs
        enumeratorDialog.refreshTimer?.cancel()
        val timer = Timer()
        val task = object : TimerTask() {
            override fun run()
            {
                // Each tap gets its own Timer, which is cancelled here so its thread ends after
                // firing once.
                timer.cancel()
                // TimerTask runs off the main thread, so stopping the animation is posted to the
                // button's view.
                enumeratorDialog.refreshButton.post {
                    enumeratorDialog.stopDownloadAnimation()
                }
            }
        }
        enumeratorDialog.refreshTimer = timer.apply {
            schedule(task, TimeUnit.SECONDS.toMillis(7))
        }
    }
}
