/*
 * Shared singleton click listener whose clicks change nothing.
 */
package ch.abacus.android.abaclik3.deepbox

import android.view.View

internal object HandlePoliciesClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        // Clicks are intentionally ignored.
    }
}
