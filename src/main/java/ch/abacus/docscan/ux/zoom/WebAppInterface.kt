package ch.abacus.docscan.ux.zoom

import android.content.Context
import android.webkit.JavascriptInterface
import android.widget.Toast

/** Instantiate the interface and set the context  */
class WebAppInterface(var mContext: Context) {
    /**
     * Only methods with this annotation are reachable from page JavaScript on API 17 and later.
     */
    @JavascriptInterface
    fun showToast(toast: String?) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show()
    }
}
