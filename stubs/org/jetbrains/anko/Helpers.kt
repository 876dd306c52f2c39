// Stand-in for Anko's Context.runOnUiThread (org.jetbrains.anko, not served): runs the block on
// the main thread, at once when already there.
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper

fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.getMainLooper() == Looper.myLooper()) f() else Handler(Looper.getMainLooper()).post { f() }
}
