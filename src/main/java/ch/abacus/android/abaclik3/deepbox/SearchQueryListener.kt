/*
 * Debounces SearchView input for a DeepBoxActivity: each text change restarts a timer, and only
 * text left unchanged for its delay triggers activity.search on the UI thread.
 */
package ch.abacus.android.abaclik3.deepbox

import androidx.appcompat.widget.SearchView
import ch.abacus.android.abaclik3.utils.AbaUtils
import java.util.Timer
import java.util.TimerTask

class SearchQueryListener internal constructor(private val activity: DeepBoxActivity) : SearchView.OnQueryTextListener {

    // Pending search of the previous query, replaced on each text change
    private var timer = Timer()

    override fun onQueryTextSubmit(query: String?): Boolean {
        AbaUtils.hideKeyboard(activity)

        // Returning false lets SearchView run its default submit handling.
        return false
    }

    override fun onQueryTextChange(s: String?): Boolean {

        timer.cancel()
        // A cancelled Timer cannot schedule again, so a fresh one is needed.
        timer = Timer()

        // Shorter queries wait longer before searching
        val delay = when (s?.length) {
            1 -> 1000L
            2, 3 -> 700L
            4, 5 -> 500L
            else -> 300L
        }

        timer.schedule(object : TimerTask() {
            override fun run() {
                val text = s
                // Null or empty text, such as a cleared field, searches nothing.
                if (null != text && 0 != text.length) {
                    activity.runOnUiThread {
                        activity.search(text)
                    }
                }
            }
        }, delay)
        return true
    }

}
