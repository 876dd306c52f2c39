/*
 * Receives results from AbaEnumeratorDialog and relays them to the owning ActivityDetailsActivity
 * for the field identified by itemViewId. A chosen existing enumerator is applied and may trigger
 * a constraint fetch. A newly created one is first stored as a project enumerator of the current
 * account, then applied.
 */
package ch.abacus.android.abaclik3.modules.activities

import android.view.View
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik3.libs.ui.AbaEnumeratorDialog
import ch.abacus.android.abaclik3.utils.AbaUtils

class EnumeratorSelectionListener(
    private val listener: ActivityDetailsActivity.EnumerationActionListener,
    private val view: View
) : AbaEnumeratorDialog.EnumeratorListener {

    override fun enumeratorSelected(enumerator: Enumerator) {
        listener.activity.onEnumeratorSelected(enumerator, listener.itemViewId)
        AbaUtils.hideKeyboard(listener.activity)
        AbaUtils.hideKeyboardFromView(view)
        // Constraints are fetched only for enumerators carrying a remote id; enumerators without
        // one skip this step.
        if (enumerator.remoteId != null) {
            listener.activity.refreshDataManager
                .fetchEnumeratorConstraints(listener.activity, enumerator, null)
        }
    }

    override fun createAndSelectEnumerator(enumerator: Enumerator) {
        enumerator.accountId = listener.activity.accountId
        enumerator.typeEnum = Enumerator.Type.PROJECT
        // Requires the activity to be an AbaCliKActivity; otherwise this cast throws.
        val daoSession = (listener.activity as AbaCliKActivity).daoSession
        val insert = daoSession.enumeratorDao.insert(enumerator)
        // The row id returned by insert is used to reload the stored enumerator, and that reloaded
        // copy is what gets selected.
        val enumeratorToId = listener.activity.dbHelper.getEnumeratorToId(insert)
        listener.activity.onEnumeratorSelected(enumeratorToId, listener.itemViewId)
    }
}
