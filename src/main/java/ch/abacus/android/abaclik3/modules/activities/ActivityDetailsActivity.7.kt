package ch.abacus.android.abaclik3.modules.activities

import android.app.Activity
import android.app.TaskStackBuilder
import android.content.Intent
import android.os.Bundle
import android.view.View
import ch.abacus.android.abaclik2.activity.ActivityUtils
import ch.abacus.android.abaclik2.activity.ActivityUtils.EXTRA_TRANSITION_ENTER
import ch.abacus.android.abaclik2.activity.ActivityUtils.EXTRA_TRANSITION_LEAVE
import ch.abacus.android.abaclik2.activity.activity.FormData
import ch.abacus.android.abaclik2.activity.currency.CurrencyListActivity
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorSpinnerAdapter
import ch.abacus.android.abaclik2.activity.geo.GeoObjectSpinnerAdapter
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity
import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity
import ch.abacus.android.abaclik2.activity.signature.SignatureDetailsActivity
import ch.abacus.android.abaclik2.activity.signature.SignatureSpinnerAdapter
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik2.data.GeoObject
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.data.TimeSpan
import ch.abacus.android.abaclik2.data.ZoneTrigger.Type
import ch.abacus.android.abaclik2.dialog.SwitchBarcodeDialogFragment
import ch.abacus.android.abaclik2.dialog.SwitchBarcodeListener
import ch.abacus.android.abaclik2.persistence.Convert
import ch.abacus.android.abaclik2.persistence.conversion.CurrencyAmountConverter
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.modules.routing.GoogleMapsActivity
import ch.abacus.android.abaclik3.utils.themeColor
import ch.abacus.android.data.LayoutConfig
import ch.abacus.android.lib.annotation.OnActivityResult
import ch.abacus.android.lib.barcode.activity.BarcodeActivity
import ch.abacus.android.lib.util.StringUtils
import ch.abacus.android.lib.viewmodel.annotation.ProvidesAdapter
import ch.abacus.android.message.LogMessage.Level
import com.google.android.gms.maps.model.LatLng
import java.util.Date

/**
 * Details screen for one activity item. A scanned barcode can pause, stop, start or switch the
 * item's timer, and the screen's flippers follow the item's time spans.
 */
open class ActivityDetailsActivity : ItemDetailsActivity<FormData>(), SwitchBarcodeListener {

    @JvmField
    var item: Item? = null

    // Refreshes the running timer with the latest time span of the current item
    private val timerUpdateRunnable = Runnable {
        // Only the newest span of the current item drives the timer; with no spans nothing is
        // updated.
        itemManager.getTimeSpans(getItem()).lastOrNull()?.let { updateTimer(it) }
    }

    @OnActivityResult(9)
    fun onScanned(resultCode: Int, intent: Intent?) {
        // A cancelled scan or a missing intent yields no barcode, and then nothing happens.
        val barcode = if (resultCode == Activity.RESULT_OK && intent != null) {
            intent.getStringExtra(BarcodeActivity.EXTRA_BARCODE)
        }
        else {
            null
        }
        
        if (barcode != null) {
            val preferenceManager = preferenceManager
            val item = getItem()

            // Pause and stop barcodes act on any running span across all items, not only this
            // item's.
            val timeSpans = itemManager.activeTimeSpans
            val activeTimeSpan = timeSpans.isNotEmpty()

            // The check order matters: the pause and stop barcodes take precedence over the item's
            // own barcode.
            if (barcode == preferenceManager.get(R.string.pref_key_barcode_for_pause)) {
                if (activeTimeSpan) {
                    doPause(true, Type.BARCODE)
                }
                else {
                    newMessage().withLevel(Level.WARN)
                            .withTitle(R.string.warning_title_cannot_start_activity)
                            .withMessage(R.string.warning_message_cannot_start_activity_with_pause)
                            .show()
                }
            }
            else if (barcode == preferenceManager.get(R.string.pref_key_barcode_for_stop)) {
                if (activeTimeSpan) {
                    doStop(true, Type.BARCODE)
                }
                else {
                    newMessage().withLevel(Level.WARN)
                            .withTitle(R.string.warning_title_cannot_start_activity)
                            .withMessage(R.string.warning_message_cannot_start_activity_with_stop)
                            .show()
                }
            }
            else if (barcode == item.barcodeId) {
                // Scanning the item's own barcode toggles it: a running span is stopped, otherwise
                // one is started.
                val activeTimeSpanOpt = itemManager.getActiveTimeSpan(item)

                if (activeTimeSpanOpt.isPresent) {
                    doStop(true, Type.BARCODE)
                }
                else {
                    doStart(false, Type.BARCODE)
                }
            }
            else {
                // An item that already has a barcode is not relabelled; the user is offered a
                // switch to a new item instead.
                if (!StringUtils.isNullOrBlank(item.barcodeId)) {
                    val args = Bundle()
                    args.putString(SwitchBarcodeDialogFragment.KEY_BARCODE, barcode)

                    val fragment = SwitchBarcodeDialogFragment()
                    fragment.arguments = args
                    fragment.show(supportFragmentManager, SwitchBarcodeDialogFragment::class.java.name)
                }
                else {
                    getBinding().barcodeText.text = barcode
                    getBinding().barcodeLayout.visibility =
                            if (this.viewInLayoutProperty(LayoutConfig.Property.BARCODE)) View.VISIBLE else View.GONE

                    // Allow new barcode to impact activity type, project and work package

                    onScannedActivityType(resultCode, intent)
                    // The same result is passed on so the barcode can also set activity type,
                    // project and work package.
                    onScannedProject(resultCode, intent)
                    onScannedWorkPackage(resultCode, intent)

                    // Find quantity from barcode

                    val quantity = findScannedQuantity(barcode)
                    // A barcode that yields a quantity only fills the quantity field; a timer is
                    // started only when no quantity is found.
                    if (quantity != null) {
                        formAdapter.setCurrentValue<Long>(R.id.quantity_text, quantity, true)
                    }
                    else {
                        doStart(false, Type.BARCODE)
                    }
                }
            }
        }
    }

    private fun updateQuantityUI(item: Item) {
        val timeSpans = itemManager.getTimeSpans(item)

        val data = formAdapter.data

        // Only the last span is considered, and it counts as active only while its end is null.
        val currentTimeSpan = if (timeSpans.isNotEmpty()) {
            timeSpans[timeSpans.size - 1]
        }
        else {
            null
        }

        val activeTimeSpan = if (currentTimeSpan != null) {
            if (currentTimeSpan.end == null) {
                currentTimeSpan
            }
            else {
                null
            }
        }
        else {
            null
        }

        val hasBarcode = !item.barcodeId.isNullOrBlank()
        val hasTimers = timeSpans.isNotEmpty()
        val activeTimers = itemManager.getActiveTimeSpansOtherThan(item)
        // Running timers of other items count only when they belong to this account.
        val hasOtherActive = activeTimers.any { t -> t.item.accountId == accountId }
        val hasQuantity = item.quantity != null
        val isTemporal = this.isTemporal(data)
        // Time tracking needs a temporal form and no quantity; a quantity turns the item into a
        // counted entry.
        val isTimeTracking = !hasQuantity && isTemporal

        // Manage UI polling

        if (activeTimeSpan == null) {
            // Polling runs only while the last span is open, so a finished timer stops refreshing.
            stopUIUpdates(timerUpdateRunnable)
        }
        else {
            startUIUpdates(timerUpdateRunnable)
        }

        // Flipper 1

        flip(getBinding().flipper1, if (isTimeTracking && !hasOtherActive) {
            // Child 0 when not time tracking or another timer of this account runs; otherwise 1
            // with no open span and 2 with one.
            if (activeTimeSpan == null) 1 else 2
        }
        else {
            0
        })

        // Flipper 2

        flip(getBinding().flipper2, if (isTimeTracking && hasTimers) 1 else 0)

        // Flipper 3

        flip(getBinding().flipper3, if (!hasOtherActive && !hasQuantity) {
            // Child 2 covers items with a barcode or without spans; 1 or 0 then depends on whether
            // the form is temporal.
            if (!hasBarcode && hasTimers) {
                if (isTemporal) 1 else 0
            }
            else {
                2
            }
        }
        else {
            0
        })

        // Flipper 4

        flip(getBinding().flipper4, if (hasTimers) 1 else 0)

        // Update result based on flipper state

        if (currentTimeSpan != null) {
            updateTimer(currentTimeSpan)
        }

        // With no spans, the timer text keeps its previous value and only the total is refreshed.
        updateTotal(item, timeSpans)
    }

    /**
     * Builds a new item from the original's account, type, project, rates and folder, with a fresh
     * remote id, the current date and CREATED status. Quantity and position are not carried over.
     */
    override fun onSwitchBarcode(barcode: String) {
        val originalItem = getItem()

        val item = Item()
        item.account = originalItem.account
        item.activityType = originalItem.activityType
        item.barcodeId = barcode
        item.currency = originalItem.currency
        item.date = Date()
        item.folder = originalItem.folder
        item.hourlyRate = originalItem.hourlyRate
        item.paymentMedium = originalItem.paymentMedium
        item.project = originalItem.project
        item.remoteId = getUuidGenerator().generate()
        item.quantityUnitCode = originalItem.quantityUnitCode
        item.statusEnum = Item.Status.CREATED
        item.type = originalItem.type

        val type = Type.BARCODE

        // The original item is stopped before the new one starts.
        doStopItem(originalItem, false, type)

        // The scanned barcode may override activity type and project; the work package is not
        // taken from it.
        val activityType = findScannedActivityType(barcode)
        if (activityType != null) {
            item.activityType = activityType
        }

        val project = findScannedProject(barcode)
        if (project != null) {
            item.project = project
        }

        doStartItem(item, false, type)

        val intent = createEditIntent(this, item, null)
        // Inbox sits below the edit screen, so Back from there returns to the inbox.
        TaskStackBuilder.create(this)
                .addNextIntent(Intent(this, InboxActivity::class.java))
                .addNextIntent(intent)
                .startActivities()

        ActivityUtils.applyTransitionsOnEnter(this, intent)

    }

    private fun updateTimer(timeSpan: TimeSpan) {
        val startTime = timeSpan.start.time
        val endTime = if (timeSpan.end != null) {
            timeSpan.end.time
        }
        else {
            System.currentTimeMillis()
        }
        
        // Elapsed milliseconds; an open span runs to now. For example, a start of 10:00:00 and an
        // end of 11:02:05 give 3,725,000 ms.
        getBinding().timerText.text = Convert.DURATION_CONVERTER_HH_MM_SS.convertBack(endTime - startTime, null)
    }

    private fun updateTotal(item: Item, timeSpans: List<TimeSpan>) {
        // flipper4 is only ever set to child 0 or 1; any other child throws.
        when (getBinding().flipper4.displayedChild) {
            0 -> {
                val data = getInput(null) as FormData

                val account = data.account
                val currency = Convert.currencyFromCode(data.currency)

                val converter = CurrencyAmountConverter(true, currency, null, null)

                // An amount is shown only for an account whose type is not remote; the text is
                // cleared otherwise.
                getBinding().totalAmount.text = if (account != null && !account.typeEnum!!.remote) {
                    resources.getString(R.string.total_amount, data.currency,
                            converter.convertBack(calculateAmount(data), null))
                }
                else {
                    null
                }
            }
            1 -> {
                val totalTime = itemManager.getTotalTimeSpan(item, true)

                // With no total, the duration text is left unchanged.
                if (totalTime != null) {
                    val numberOfSpans = timeSpans.size
                    
                    // The span count selects the plural form and is also the first format
                    // argument.
                    getBinding().totalDuration.text = resources.getQuantityString(R.plurals.total_duration, 
                            numberOfSpans, 
                            numberOfSpans,
                            Convert.DURATION_CONVERTER_HH_MM_SS.convertBack(totalTime.toLong(), null))
                }
            }
            else -> {
                throw AssertionError()
            }
        }
    }

    @ProvidesAdapter(forComponent = R.id.geo_object_spinner)
    fun makeGeoObjectSpinnerAdapter(): GeoObjectSpinnerAdapter {
        val adapter = GeoObjectSpinnerAdapter(this)
        adapter.setActionListener(object : GeoObjectSpinnerAdapter.ItemActionListener {
            override fun onClick(v: View, data: GeoObject?) {
                showGeoObjectSelectionActivity(data)
            }

            override fun onLongClick(v: View, data: GeoObject?): Boolean {
                return false
            }

            override fun onClear(v: View, data: GeoObject?) {
                // Clearing only resets the spinner's selection; the form and the item are not
                // touched here.
                adapter.setItem(null)
            }
        })
        
        return adapter
    }

    /**
     * The map's start position prefers the selected geo object, then the item's stored
     * coordinates, then the form's location.
     */
    protected fun showGeoObjectSelectionActivity(selectedGeoObject: GeoObject?) {
        val data = getInput(null) as FormData

        var initial = if (item != null) {
            val lat = item!!.posLat
            val lng = item!!.posLon

            if (lat != null && lng != null) {
                LatLng(lat, lng)
            }
            else {
                null 
            }
        }
        else {
            null
        }

        if (selectedGeoObject != null) {
            val lat = selectedGeoObject.latitude
            val lng = selectedGeoObject.longitude

            if (lat != null && lng != null) {
                initial = LatLng(lat, lng)
            }
        }

        if (initial == null) {
            val location = data.location
            if (location != null) {
                initial = LatLng(location.latitude, location.longitude)
            }
        }

        val activityType = data.activityType
        val isExpense = activityType?.typeEnum == Enumerator.Type.EXPENSE_TYPE
        // Both checks must hold for the map to open in kilometre-expense mode.
        val isKmExpense = activityType?.valueUnitCode == getString(R.string.unit_km)
        
        val color = themeColor(this, R.attr.colorPrimary)

        // With no known position, the overload without a start location is used.
        val intent = if (initial == null) {
            GoogleMapsActivity.createLbsIntent(this, color, isExpense && isKmExpense, false)
        }
        else {
            GoogleMapsActivity.createLbsIntent(this, initial, null, null, null, color, isExpense && isKmExpense, false)
        }

        intent.putExtra(EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in)
        intent.putExtra(EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in)

        // Request code 123 identifies this map result.
        startActivityForResult(intent, 123)
    }

    @ProvidesAdapter(forComponent = R.id.activity_type_spinner)
    fun makeActivityTypeSpinnerAdapter(): EnumeratorSpinnerAdapter {
        return getEnumeratorSpinnerAdapter(this, R.id.activity_type_spinner, 
                Enumerator.Type.ACTIVITY_TYPE)
    }

    @ProvidesAdapter(forComponent = R.id.project_spinner)
    fun makeProjectSpinnerAdapter(): EnumeratorSpinnerAdapter {
        return getEnumeratorSpinnerAdapter(this, R.id.project_spinner, Enumerator.Type.PROJECT)
    }

    @ProvidesAdapter(forComponent = R.id.work_package_spinner)
    fun makePackageSpinnerAdapter(): EnumeratorSpinnerAdapter {
        return getEnumeratorSpinnerAdapter(this, R.id.work_package_spinner,
                Enumerator.Type.WORK_PACKAGE)
    }

    @ProvidesAdapter(forComponent = R.id.folder_spinner)
    fun makeFolderSpinnerAdapter(): EnumeratorSpinnerAdapter {
        return getEnumeratorSpinnerAdapter(this, R.id.folder_spinner,
                Enumerator.Type.FOLDER)
    }

    /**
     * On cancel the currency field is left as it was.
     */
    @OnActivityResult(2)
    fun onCurrencySelected(resultCode: Int, intent: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            val currency = CurrencyListActivity.getSelection(daoSession, intent)
            formAdapter.setCurrentValue(R.id.currency_spinner, Convert.currencyToCode(currency), true)
        }
    }

    @ProvidesAdapter(forComponent = R.id.signature_spinner)
    fun makeSignatureSpinnerAdapter(): SignatureSpinnerAdapter {
        val adapter = SignatureSpinnerAdapter(this)
        adapter.setActionListener(object : SignatureSpinnerAdapter.ItemActionListener {
            override fun onClick(v: View, data: SignatureDetailsActivity.Data?) {
                // Opens the adapter's current signature, not the clicked data; the result returns
                // under request code 13.
                val intent = SignatureDetailsActivity.createIntent(this@ActivityDetailsActivity, adapter.item as SignatureDetailsActivity.Data)
                intent.putExtra(EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in)
                intent.putExtra(EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in)

                startActivityForResult(intent, 13)
            }

            override fun onLongClick(v: View, data: SignatureDetailsActivity.Data?): Boolean {
                return false
            }

            // The form value is cleared first. The stored item's signature is removed only when
            // the attachment loads and has an item with an id.
            override fun onClear(v: View, data: SignatureDetailsActivity.Data?) {
                formAdapter.setCurrentValue<String>(R.id.signature_spinner, null, true)

                if (data != null) {
                    val attachment = daoSession.attachmentDao.load(data.id)
                    val item = attachment?.item
                    if (item?.id != null) {
                        itemManager.setSignature(item, null)
                    }
                }
            }
        })
        
        return adapter
    }
}
