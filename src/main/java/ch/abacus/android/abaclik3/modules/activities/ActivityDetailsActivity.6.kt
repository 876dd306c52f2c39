package ch.abacus.android.abaclik3.modules.activities

import android.content.Intent
import android.location.Location
import android.view.View
import androidx.core.widget.TextViewCompat
import ch.abacus.android.abaclik2.activity.activity.FormData
import ch.abacus.android.abaclik2.activity.activity.ItemPropertyComponentAdapter
import ch.abacus.android.abaclik2.activity.document.AttachmentsAdapter
import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity
import ch.abacus.android.abaclik2.data.Contact
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.data.ProductService
import ch.abacus.android.abaclik2.data.ZoneTrigger
import ch.abacus.android.abaclik2.dialog.SwitchBarcodeListener
import ch.abacus.android.abaclik2.manager.ItemManager
import ch.abacus.android.abaclik2.persistence.Convert
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.abainbox.util.WidgetUtil
import ch.abacus.android.data.LayoutConfig
import ch.abacus.android.data.Unit
import ch.abacus.android.lib.barcode.activity.BarcodeActivity
import ch.abacus.android.lib.util.CalendarUtils
import ch.abacus.android.lib.util.StringUtils
import ch.abacus.android.lib.util.android.ViewUtils
import ch.abacus.android.lib.viewmodel.conversion.numeric.FixedPointConverter
import ch.abacus.android.lib.viewmodel.validation.DomainError
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Date

open class ActivityDetailsActivity : ItemDetailsActivity<FormData>(), SwitchBarcodeListener {
    private val timerUpdateRunnable: Runnable
    private val TAG = ActivityDetailsActivity::class.java.name

    private var productService: ProductService? = null

    internal var address: Contact? = null

    private var attachmentsAdapter: AttachmentsAdapter? = null

    internal var item: Item? = null

    private val persistentItem: Item
        get() {
            // Each access builds a new Item from the current input. Items without an id are
            // inserted, and the generated id is kept in itemId and item so later calls reuse it
            // instead of inserting again.
            val item = createItem(getInput(null))
            // Items not yet stored locally are inserted first
            if (item.id == null) {
                item.statusEnum = Item.Status.CREATED
                itemManager.insert(item)
                itemId = item.id
                this.item = item
            }
            // Attachments are bound only after the insert above, so the item has an id by this
            // point.
            if (attachmentsAdapter != null) {
                attachmentsAdapter!!.attachTo(item)
            }
            return item
        }

    /**
     * Create a form data object from an activity item.
     *
     * @param item
     * the activity item
     * @return a new form data object whose fields are initialized from the
     * activity item
     */
    private fun createFormData(item: Item?): FormData {
        return FormData().also {
            if (item != null) {
                it.account = item.account
                val timeSpans = itemManager.getTimeSpans(item)
                val type =
                    if (timeSpans?.isEmpty() == false) {
                        Unit.Type.H
                    } else {
                        null
                    }
                // This sets the barcode row visibility as a side effect of building the form data.
                // The row shows only for a non-blank barcode that the layout config enables.
                binding.barcodeLayout.visibility =
                    if (!StringUtils.isNullOrBlank(item.barcodeId) &&
                        viewInLayoutProperty(LayoutConfig.Property.BARCODE)
                    ) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                // A stored quantity of -1 is shown as 0.
                it.quantity = if (item.quantity == -1L) 0 else item.quantity
                it.unit = itemManager.getCurrentUnit(item)
                it.beginDate = item.date
                it.endDate = getEndDate(it)
                it.rate = item.hourlyRate
                it.amount = item.amount
                it.barcode = item.barcodeId
                it.comment = item.comment
                it.internalText = item.internalText
                it.externalText = item.externalText
                it.currency = item.currency
                // The stored activity type is only kept if it matches the tracked unit type.
                it.activityType =
                    if (Companion.matches(item.activityType, type)) {
                        item.activityType
                    } else {
                        null
                    }
                it.project = item.project
                it.workPackage = item.workPackage
                it.folder = item.folder
                it.geoObject = item.location
                if (item.posLat != null && item.posLon != null) {
                    // Rebuild the location from the stored position fields.
                    it.location = Location("")
                    it.location!!.latitude = item.posLat
                    it.location!!.longitude = item.posLon
                }
                // posTime is applied only when the stored position produced a location.
                if (it.location != null && item.posTime != null) {
                    it.location!!.time = item.posTime
                }
                it.signature = itemManager.getSignatureAttachment(item)
                it.customProperties = itemManager.loadItemProperties(item)
            } else {
                binding.barcodeLayout.visibility = View.GONE
                val current = CalendarUtils.roundToMinutes(formCreationDate)
                // A date passed in the intent wins. Otherwise the form creation time is used,
                // rounded to minutes.
                it.beginDate = intent.getSerializableExtra(ItemDetailsActivity.EXTRA_DATE) as Date? ?: current
            }
        }
    }

    protected open fun createItem(formData: FormData): Item {
        persistReferencedEntities(formData)
        return Item().apply {
            __setDaoSession(daoSession)
            // Editing keeps both ids of the original item. Otherwise the id comes from itemId and
            // a new remoteId is generated on every call.
            if (originalItem != null) {
                // Keep the identity of the edited item.
                id = originalItem!!.id
                remoteId = originalItem!!.remoteId
            } else {
                id = itemId
                remoteId = uuidGenerator.generate()
            }
            // Restore address and product of the stored item if none are selected yet.
            itemId?.let { storedId ->
                val billableItem = dbHelper.getItemToId(storedId)
                billableItem?.let {
                    it.contact?.let {
                        if (address == null) {
                            handleFilledAddressView(it)
                        }
                    }
                    it.product?.let {
                        if (productService == null) {
                            handleFilledProductView(it)
                        }
                    }
                }
            }
            val addressSpinner = binding.addressSpinner
            val addressLabel = binding.addressLabelText
            // These checks run after the restore above, so a label restored from the stored item
            // is not replaced by the placeholder.
            if (addressLabel.text == null || addressLabel.text.isEmpty()) {
                handleEmptyAddressView()
            }
            val productLabel = binding.labelTextProduct
            if (productLabel.text == null || productLabel.text.isEmpty()) {
                handleEmptyProductView()
            }
            statusEnum = Item.Status.CREATED
            account = formData.account
            typeEnum = itemType
            barcodeId = formData.barcode
            comment = formData.comment
            internalText = formData.internalText
            externalText = formData.externalText
            activityType = formData.activityType
            project = formData.project
            workPackage = formData.workPackage
            folder = formData.folder
            // The position is taken from the form only while the item has no complete position.
            // Without a form location, all three fields are cleared together so they never
            // disagree.
            if (posLat == null || posLon == null) {
                if (formData.location != null) {
                    posTime = formData.location!!.time
                    posLat = formData.location!!.latitude
                    posLon = formData.location!!.longitude
                } else {
                    posTime = null
                    posLat = null
                    posLon = null
                }
            }
            location = formData.geoObject
            date = formData.beginDate
            // formData.unit must be non-null here, or this throws. The unit type decides whether
            // the item is stored as a money amount or as quantity and rate.
            quantityUnitCode = formData.unit!!.type.code
            if (formData.unit!!.type == Unit.Type.CURRENCY) {
                quantity = null
                hourlyRate = null
                amount = formData.amount
                currency = formData.currency
            } else {
                // If the user never edited the quantity, the initial quantity is kept only when
                // the unit type code is unchanged. For a different unit type the old number would
                // be meaningless, so it becomes null.
                quantity = if (getFormAdapter().wasModifiedByUser(R.id.quantity_text)) {
                    formData.quantity
                } else {
                    val initialData = formAdapter.initialData
                    if (initialData.unit != null && formData.unit != null &&
                        initialData.unit.type.code == formData.unit.type.code
                    ) {
                        initialData.quantity
                    } else {
                        null
                    }
                }
                hourlyRate = formData.rate
                amount = formData.amount
                currency = formData.currency
            }
            // The computed amount replaces whatever amount either branch above assigned. A missing
            // quantity or rate, a quantity of -1, or a conversion error all yield 0 here,
            // including for currency units.
            amount = calculateAmount(formData)
            // Without a loaded item, timesheet defaults to false.
            timesheet = this@ActivityDetailsActivity.item?.timesheet ?: false
        }
    }

    private fun handleFilledAddressView(address: Contact) {
        this.address = address
        binding.addressLabelText.run {
            text = address.label
        }
        TextViewCompat.setTextAppearance(binding.addressLabelText, R.style.textStyle)
    }

    internal fun handleEmptyAddressView() {
        binding.addressLabelText.text = getString(R.string.address_missing)
        TextViewCompat.setTextAppearance(binding.addressLabelText, R.style.textStyle_noValue)
    }

    private fun handleFilledProductView(productService: ProductService) {
        this.productService = productService
        binding.labelTextProduct.text = productService.productDescription
        TextViewCompat.setTextAppearance(binding.labelTextProduct, R.style.textStyle)
    }

    private fun handleEmptyProductView() {
        binding.labelTextProduct.text = getString(R.string.product_missing)
        TextViewCompat.setTextAppearance(binding.labelTextProduct, R.style.textStyle_noValue)
    }

    private fun calculateAmount(data: FormData): Long {
        try {
            val quantity = data.quantity
            val rate = data.rate
            val quantityConverter = formAdapter.getConverter(R.id.quantity_text)
            val rateConverter = formAdapter.getConverter(R.id.rate_text)
            // A quantity of -1 counts as having no quantity, the same rule createFormData applies
            // when it shows -1 as 0. Without a quantity or a rate, the method falls through to
            // return 0.
            if (quantity != null && quantity != -1L && rate != null) {
                val totalQuantity = Convert.getScaledValue(quantityConverter, quantity)
                // The rate is stored unscaled, and its scale comes from the rate field's
                // converter. For example, with rate 12050 and scale 2 the rate is 120.50; a scaled
                // quantity of 1.5 gives 180.75, and setScale(3, UP) makes that 180.750 before it
                // is converted to the fixed money amount. Without a FixedPointConverter the scale
                // is 0, so 12050 is taken as 12050.
                val scale =
                    if (rateConverter is FixedPointConverter) {
                        rateConverter.scale
                    } else {
                        0
                    }
                return Convert.moneyAmountToFixed(
                    totalQuantity.multiply(BigDecimal.valueOf(rate, scale))
                        .setScale(3, RoundingMode.UP)
                )
            }
        } catch (exception: DomainError) {
            newMessage().forThrowable(exception).show()
        } catch (exception: NumberFormatException) {
            AbaLog.wtf(TAG, exception)
        }
        return 0
    }

    /**
     * Pauses the currently effective item. In case the time tracking process
     * cannot be paused successfully, an error message is displayed.
     *
     * @param showMessage
     * a flag indicating if the alert should be shown if the tracking
     * process cannot be paused
     * @param causingAction
     * the action which is causing the timer operation
     */
    private fun doPause(showMessage: Boolean, causingAction: ZoneTrigger.Type?) {
        val item = getItem()
        // Unsaved items have no timer, so nothing is paused and no message is shown.
        if (item.id == null) {
            return
        }
        val timeSpan = itemManager.getActiveTimeSpan(item)
        // Pausing without an active time span only shows an info message, whatever showMessage
        // says.
        if (!timeSpan.isPresent) {
            WidgetUtil.showInfo(
                this, getString(
                    R.string.info_timer_is_inactive
                )
            )
            return
        }
        val paused = itemManager
            .controlTimer(item, ItemManager.TimerCommand.PAUSE, Date(), causingAction)
        if (!paused && showMessage) { // Show message if possible
            WidgetUtil.showError(
                this, getString(
                    R.string.error_timer_cannot_pause
                )
            )
        }
    }

    /**
     * Stores the item if needed and starts the effective time tracking process. In
     * case another time tracking process is already running or in case the
     * final time tracking process cannot be started successfully, an alert is
     * to be displayed.
     *
     * @param showMessage
     * a flag indicating if the alert should be shown if the time
     * tracking process is already running or if the final process
     * cannot be started
     * @param causingAction
     * the action which is causing the timer operation
     */
    private fun doStart(showMessage: Boolean, causingAction: ZoneTrigger.Type?) {
        // Store the item in the database if it is not stored yet.
        doStartItem(persistentItem, showMessage, causingAction)
        // The input is read again after starting so the UI reflects the now-stored item.
        val data = getInput(null)
        // Show up-to-date input.
        updateUI(data)
    }

    /**
     * Starts the given item's time tracking process. In case another time
     * tracking process is already running or in case the final time tracking
     * process cannot be started successfully, an alert is to be displayed.
     *
     * @param item
     * the activity item
     * @param showMessage
     * a flag indicating if the alert should be shown if the time
     * tracking process is already running or if the final process
     * cannot be started
     * @param causingAction
     * the action which is causing the timer operation
     */
    private fun doStartItem(item: Item, showMessage: Boolean, causingAction: ZoneTrigger.Type?) {
        if (item.id == null) {
            return
        }
        val timeSpan = itemManager.getActiveTimeSpan(item)
        // A running span blocks a second start. The info message is shown even when showMessage is
        // false.
        if (timeSpan.isPresent) {
            WidgetUtil.showInfo(
                this, getString(
                    R.string.info_timer_is_active
                )
            )
            return
        }
        // For non-temporal input the activity type is cleared before the timer starts.
        if (!isTemporal(getInput(null))) {
            getFormAdapter().setCurrentValue(R.id.activity_type_spinner, null, true)
        }
        val started = itemManager
            .controlTimer(item, ItemManager.TimerCommand.START, Date(), causingAction)
        if (!started && showMessage) { // Show message if possible
            WidgetUtil.showError(
                this, getString(
                    R.string.error_timer_cannot_start
                )
            )
        }
    }

    /**
     * Stops the effective time tracking process of the currently effective
     * item. In case the time tracking process cannot be stopped successfully,
     * an alert is to be displayed.
     *
     * @param showMessage
     * a flag indicating if the alert should be shown if the tracking
     * process cannot be stopped
     * @param causingAction
     * the action which is causing the timer operation
     */
    private fun doStop(showMessage: Boolean, causingAction: ZoneTrigger.Type?) {
        val item = getItem()
        if (item.id == null) {
            return
        }
        // After stopping, the total tracked time replaces the quantity field.
        doStopItem(item, showMessage, causingAction)
        val totalTime = itemManager.getTotalTimeSpan(item, false)
        if (totalTime != null) {
            getFormAdapter().setCurrentValue(R.id.quantity_text, totalTime, true)
        }
        // item.quantity is assigned even when totalTime is null, while the form field is then left
        // unchanged.
        item.quantity = totalTime
        updateUI(getInput(null))
    }

    /**
     * Stops the given item's time tracking process. In case the time tracking
     * process cannot be stopped successfully, an alert is to be displayed.
     *
     * @param item
     * the activity item
     * @param showMessage
     * a flag indicating if the alert should be shown if the tracking
     * process cannot be stopped
     * @param causingAction
     * the action which is causing the timer operation
     */
    private fun doStopItem(item: Item, showMessage: Boolean, causingAction: ZoneTrigger.Type?) {
        if (item.id == null) {
            return
        }
        val stopped = itemManager.controlTimer(item, ItemManager.TimerCommand.STOP, Date(), causingAction)
        if (!stopped && showMessage) { // Show message if possible
            WidgetUtil.showError(
                this, getString(
                    R.string.error_timer_cannot_stop
                )
            )
        }
    }

    /**
     * The time tracking process in automatic mode currently running for the
     * current item is paused.
     *
     * @param view
     * the calling view
     */
    fun onClickButtonPause(view: View) {
        doPause(true, ZoneTrigger.Type.MANUALLY)
    }

    /**
     * Starts the barcode scanner to be used for assigning a barcode to the
     * current item.
     *
     * @param view
     * the view from which the handler method was called
     */
    fun onClickButtonScan(view: View) {
        val scanIntent = Intent(baseContext, BarcodeActivity::class.java)
        // The scan result comes back through onActivityResult under this request code.
        startActivityForResult(
            scanIntent,
            9
        )
    }

    /**
     * Starts the time tracking process in automatic mode for the current item,
     * storing the item first if needed. If an attempt to start the
     * process fails, an alert is to be displayed.
     *
     * @param view
     * the calling view
     */
    fun onClickButtonStart(view: View) {
        doStart(true, ZoneTrigger.Type.MANUALLY)
        ViewUtils.hideSoftInput(this)
    }

    /**
     * The time tracking process in automatic mode currently running for the
     * current item is stopped.
     *
     * @param view
     * the calling view
     */
    fun onClickButtonStop(view: View) {
        doStop(true, ZoneTrigger.Type.MANUALLY)
    }

    /**
     * Stops the time tracking process of the current item.
     *
     * @return true
     */
    private fun onLongClickScan(): Boolean {
        // A long click on scan stops the timer. Returning true consumes the long click.
        doStop(true, ZoneTrigger.Type.MANUALLY)
        return true
    }

    override fun onPause() {
        super.onPause()
        // Timer UI updates stop while the activity is not in the foreground.
        stopUIUpdates(timerUpdateRunnable)
    }

    override fun onChange(viewId: Int, value: Any?): Boolean {
        // A change to quantity or rate refreshes the UI from the current input before the base
        // class handles it.
        if (viewId == R.id.quantity_text || viewId == R.id.rate_text) {
            updateUI(getInput(null))
        }
        return super.onChange(viewId, value)
    }

    private fun updateDynamicProperties(data: FormData) {
        (formAdapter.getComponentAdapterOrThrow(R.id.item_properties) as ItemPropertyComponentAdapter?)
            ?.updateProperties(data, false)
    }

}
