package ch.abacus.android.abaclik3.modules.expenses

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import cards.pay.paycardsrecognizer.sdk.Card
import ch.abacus.abaclik3.databinding.ActivityExpensesDetailsBinding
import ch.abacus.android.abaclik2.data.GeoObject
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.abaclik3.customfields.CustomFieldsManager
import ch.abacus.android.abaclik3.libs.data.EntityItem
import ch.abacus.android.abaclik3.libs.data.ExpenseItem
import ch.abacus.android.abaclik3.libs.data.GeoItem
import ch.abacus.android.abaclik3.libs.helpers.DocScanner
import ch.abacus.android.abaclik3.libs.ui.AccountSelectionDialog
import ch.abacus.android.abaclik3.libs.ui.LookupLocationListener
import ch.abacus.android.abaclik3.libs.ui.PaymentChangeDialog
import ch.abacus.android.abaclik3.libs.ui.isVisible
import ch.abacus.android.abaclik3.modules.routing.GoogleMapsUtils
import org.koin.core.KoinComponent

class ExpensesDetailsActivity : AppCompatActivity(), KoinComponent, View.OnClickListener, ExpensePaymentDialog.OnPaymentListener, ExpenseCommentsDialog.CommentsListener,
    ExpenseTaxDialog.OnTaxDialogListener, AccountSelectionDialog.AccountChangeListener,
    LookupLocationListener,
    ExpenseMerchantDialog.ExpenseMerchantListener, PaymentChangeDialog.PaymentChangeListener,
    NewPaymentDialog.PaymentAddedListener, DocScanner.CompanyInfoInterface {

    lateinit var item: ExpenseItem
    private var newPaymentDialog: NewPaymentDialog? = null

    lateinit var binding: ActivityExpensesDetailsBinding

    private inner class ReimbursableChangedListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            item.isReimbursable = isChecked
        }
    }

    private inner class BillableChangedListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            item.isBillable = isChecked
        }
    }


    /**
     * Changed custom properties count as a modification even if nothing else changed.
     */
    override fun onBackPressed() {
        if (customFieldsManager.customPropertiesChanged(item.customProperties)) {
            item.isModified = true
        }
        // Items already processed remotely never prompt, since they cannot be saved again.
        if (item.isModified && item.statusEnum != Item.Status.REMOTE_PROCESSED) {
            val builder = AlertDialog.Builder(this, 0)
            builder.setMessage(R.string.app_unsaved_changes)
            builder.setNegativeButton(R.string.app_discard_exit) { _, _ -> super.onBackPressed() }
            builder.setPositiveButton(R.string.app_save_exit) { _, _ ->
                saveClicked()
                super.onBackPressed()
            }
            builder.show()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The doc scanner gets every result first, whatever the request code, so its own requests need
     * no branch here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        docScanner.processDocScanResults(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        // payment card scan
        if (requestCode == 1810) {
            if (resultCode == RESULT_OK) {
                // With RESULT_OK both the intent and its card extra are required; a missing one
                // throws here.
                val scanResult: Card = data!!.getParcelableExtra("RESULT_PAYCARDS_CARD")!!
                newPaymentDialog?.setCardInfo(scanResult)
            } else {
                AbaLog.i("ExpensePaymentDialog", "Scan canceled/failed")
                newPaymentDialog?.scanFailed()
            }
        // location / route picked on the map
        } else if (requestCode == 123) {
            if (resultCode == RESULT_OK) {
                val locationData = GoogleMapsUtils.LocationData(data, this)
                val loc: GeoObject = GoogleMapsUtils.getSelectionResult(dbHelper, locationData)
                val place = createGeoObject(locationData)
                item.setComment(loc.name, 0)
                // Destination and round trip are set only when a destination address came back;
                // otherwise the old values stay.
                locationData.destinationAddress?.let { destinationAddress ->
                    item.setDestinationAddress(destinationAddress)
                    item.setRoundTrip(locationData.roundTrip)
                }
                // The amount is now a distance, so the unit label replaces the currency.
                item.setCurrency(getString(R.string.unit_km))
                val distance = GoogleMapsUtils.getDistanceResult(locationData)
                if (distance != null) {
                    // Going through Float and then Int drops the fraction, so 12.7 becomes 12.
                    val amount = distance.toFloat()

                    // Invoices keep their own amount, which must match the main payment.
                    if (item.subType == ExpenseItem.SubType.Invoice) {
                        item.invoice.amount = amount.toInt()
                    }

                    mainPaymentItem.setAmount(amount.toInt())
                }
                placeSelected(place)
            }
        }
    }

    /**
     * Builds the place from the origin of the selection. Coordinates are always set; without an
     * origin address, every address field is set to null.
     */
    private fun createGeoObject(locationData: GoogleMapsUtils.LocationData): EntityItem {
        val place = EntityItem()
        place.setCoords(GeoItem(locationData.latOrigin, locationData.lonOrigin))
        place.setAddress(locationData.originAddress?.thoroughfare)
        place.setNumber(locationData.originAddress?.featureName)
        place.setPostcode(locationData.originAddress?.postalCode)
        place.setTown(locationData.originAddress?.locality)
        place.setCountry(locationData.originAddress?.countryCode)
        place.setName(locationData.originAddress?.getAddressLine(0))
        return place
    }


    private lateinit var customFieldsManager: CustomFieldsManager

    /*
     * helpers
     */
    internal fun hideActions() {
        // Only visible actions are hidden. INVISIBLE keeps their space, so the layout does not
        // shift, and actions that were GONE stay GONE.
        arrayOf(binding.body.txtCreditorChange,
                binding.body.txtPaymentChange,
                binding.body.txtTransactionsChange,
                binding.body.txtTaxChange,
                binding.body.txtTaxfreeChange,
                binding.body.txtProjectChange,
                binding.body.txtWorkpackageChange,
                binding.body.txtCompanyChange,
                binding.body.txtFolderChange,
                binding.body.txtTagChange,
                binding.body.txtAddressesChange,
                binding.body.btnSave,
                binding.body.btnUpload)
                .filter { it.isVisible }
                .forEach { it.visibility = View.INVISIBLE }

        // The timestamp action stays in place with no text, and its left margin is removed.
        if (binding.body.txtTimestampChange.isVisible) {
            binding.body.txtTimestampChange.text = ""
            val layoutParams = binding.body.txtTimestampChange.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.leftMargin = 0
        }

        arrayOf(binding.head.toolbar,
                binding.head.paymentLabel,
                binding.head.imgReceipt,
                binding.head.txtAddComment,
                binding.head.txtCategory,
                binding.body.txtTimestampDate,
                binding.body.txtTimestampTime,
                binding.body.buttonClearTransaction,
                binding.body.buttonClearProject,
                binding.body.buttonClearWorkpackage,
                binding.body.buttonClearFolder,
                binding.body.buttonClearTag).forEach {
            // Removing listeners leaves the views shown but inert.
            it.setOnClickListener(null)
        }

        arrayOf(
                binding.body.switchReimbursable,
                binding.body.switchBillable
        ).forEach { it.isEnabled = false }

        with(binding.receipts) {
            // This must come after the loop above, which cleared this listener; the receipt stays
            // openable in read-only mode.
            binding.head.imgReceipt.setOnClickListener(this@ExpensesDetailsActivity)
            binding.head.txtAddComment.setTextColor(ContextCompat.getColor(this@ExpensesDetailsActivity, R.color.steel))
            scanTypeDropdown.selectScanTypeContainer.visibility = View.GONE
        }
    }

    /**
     * Every view except the two switches goes to this activity's onClick.
     */
    private fun setListeners() {
        arrayOf<View>(
                binding.head.toolbar,
                binding.head.paymentLabel,
                binding.head.imgReceipt,
                binding.head.txtAddComment,
                binding.head.txtCategory,
                binding.body.txtCreditorChange,
                binding.body.txtTimestampDate,
                binding.body.txtTimestampTime,
                binding.body.txtTimestampChange,
                binding.body.txtPaymentChange,
                binding.body.txtTransactionsChange,
                binding.body.txtTaxChange,
                binding.body.txtTaxfreeChange,
                binding.body.txtProjectChange,
                binding.body.txtWorkpackageChange,
                binding.body.txtFolderChange,
                binding.body.txtTagChange,
                binding.body.txtCompanyChange,
                binding.body.txtAddressesChange,
                binding.body.txtYapeal,
                binding.body.buttonClearTransaction,
                binding.body.buttonClearProject,
                binding.body.buttonClearWorkpackage,
                binding.body.buttonClearFolder,
                binding.body.buttonClearTag,
                binding.body.btnSave,
                binding.body.btnUpload).forEach { it.setOnClickListener(this) }
        // The switches write straight to the item, with no save until the user saves.
        binding.body.switchReimbursable.setOnCheckedChangeListener(ReimbursableChangedListener())
        binding.body.switchBillable.setOnCheckedChangeListener(BillableChangedListener())
        docScanner.setOnScanListener(OnScanListener())
    }

}
