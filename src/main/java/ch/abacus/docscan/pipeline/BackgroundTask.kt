package ch.abacus.docscan.pipeline

import android.os.AsyncTask

/**
 * Runs the callback once on a background thread.
 */
class BackgroundTask(val callback: () -> Unit) : AsyncTask<Void, Void, Void>() {
    override fun doInBackground(vararg params: Void?): Void? {
        callback()
        return null
    }
}
