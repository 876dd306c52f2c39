/*
 * Click handler that detaches the address from the activity's current item, saves that change and
 * resets the address part of the screen.
 */
package ch.abacus.android.abaclik3.modules.activities

import android.view.View
import ch.abacus.android.abaclik2.databinding.ActivityDetailsActivityBinding

internal class AddressRemovalListener(
    private val binding: ActivityDetailsActivityBinding,
    private val activity: ActivityDetailsActivity
) : View.OnClickListener {

    override fun onClick(view: View) {
        binding.addressSlider.close()
        activity.address = null
        val item = activity.item
        item?.let {
            // The address was set to null just above, so this writes a null contactId; with no
            // item, nothing is saved.
            it.contactId = activity.address?.id
            activity.dbHelper.insertOrUpdateItem(it)
        }
        binding.addressLabelText.text = ""
        activity.handleEmptyAddressView()
    }
}
