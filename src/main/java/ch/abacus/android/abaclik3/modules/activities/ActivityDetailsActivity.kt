/*
 * Drives the edit screen for one activity item: it turns a stored Item, or defaults plus the
 * account's last activity, into FormData, keeps the form consistent while the user edits, and
 * writes it back as an Item. Loading runs onLoad, loadInitialData and onInit. Edits arrive through
 * onChangesFinished, selectEnumerator and the result handlers, and these pass through
 * applyConstraints and updateUI. createItem builds a fresh Item from the form for validation,
 * timers and onSave; persistentItem also inserts it when it has no id. The fields item, itemId,
 * address, productService and layoutConfig are shared by every path, and layoutConfig is read in
 * onPreBind before any visibility decision uses it.
 */
package ch.abacus.android.abaclik3.modules.activities

import android.Manifest
import android.app.Activity
import android.app.TaskStackBuilder
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.widget.ViewFlipper
import androidx.annotation.IdRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import ch.abacus.android.abaclik2.activity.ActivityUtils
import ch.abacus.android.abaclik2.activity.ActivityUtils.EXTRA_TRANSITION_ENTER
import ch.abacus.android.abaclik2.activity.ActivityUtils.EXTRA_TRANSITION_LEAVE
import ch.abacus.android.abaclik2.activity.AndroidLayoutConfig
import ch.abacus.android.abaclik2.activity.AndroidLayoutConfig.ViewConfig
import ch.abacus.android.abaclik2.activity.activity.FormData
import ch.abacus.android.abaclik2.activity.activity.ItemPropertyComponentAdapter
import ch.abacus.android.abaclik2.activity.activity.TimesheetDetailsActivity
import ch.abacus.android.abaclik2.activity.attachment.AttachmentViewActivity
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity
import ch.abacus.android.abaclik2.activity.base.FormActivity
import ch.abacus.android.abaclik2.activity.currency.CurrencyListActivity
import ch.abacus.android.abaclik2.activity.document.AttachmentsAdapter
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorSpinnerAdapter
import ch.abacus.android.abaclik2.activity.geo.GeoObjectSpinnerAdapter
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity
import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity
import ch.abacus.android.abaclik2.activity.item.ItemListActivity
import ch.abacus.android.abaclik2.activity.pdf.PdfViewActivity
import ch.abacus.android.abaclik2.activity.signature.SignatureDetailsActivity
import ch.abacus.android.abaclik2.activity.signature.SignatureSpinnerAdapter
import ch.abacus.android.abaclik2.activity.trip.TripItemListActivity
import ch.abacus.android.abaclik2.api.ValidationResult
import ch.abacus.android.abaclik2.barcode.Barcode
import ch.abacus.android.abaclik2.barcode.BarcodeParser
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Attachment
import ch.abacus.android.abaclik2.data.Contact
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik2.data.EnumeratorDao
import ch.abacus.android.abaclik2.data.GeoObject
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.data.ProductService
import ch.abacus.android.abaclik2.data.TimeSpan
import ch.abacus.android.abaclik2.data.ZoneTrigger
import ch.abacus.android.abaclik2.data.ZoneTrigger.Type
import ch.abacus.android.abaclik2.databinding.ActivityDetailsActivityBinding
import ch.abacus.android.abaclik2.dialog.SwitchBarcodeDialogFragment
import ch.abacus.android.abaclik2.dialog.SwitchBarcodeListener
import ch.abacus.android.abaclik2.export.ExtensibleFileProvider
import ch.abacus.android.abaclik2.geo.ForegroundLocationListener
import ch.abacus.android.abaclik2.geo.geocoding.dto.GeoObjectDto
import ch.abacus.android.abaclik2.geo.geocoding.nominatim.NominatimService
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.manager.ItemManager
import ch.abacus.android.abaclik2.persistence.Convert
import ch.abacus.android.abaclik2.persistence.conversion.CurrencyAmountConverter
import ch.abacus.android.abaclik2.signing.PdfSigner
import ch.abacus.android.abaclik2.sync.ItemFileService
import ch.abacus.android.abaclik2.sync.base.SyncRequest
import ch.abacus.android.abaclik2.util.AppConfigUtils
import ch.abacus.android.abaclik2.util.android.CameraUtils
import ch.abacus.android.abaclik2.util.android.ImageUtils
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import ch.abacus.android.abaclik3.libs.helpers.propertyConstraints.PropertyConstraintsHelper
import ch.abacus.android.abaclik3.libs.ui.AbaEnumeratorDialog
import ch.abacus.android.abaclik3.libs.ui.AbaEnumerators
import ch.abacus.android.abaclik3.libs.ui.AbaLookupDialog
import ch.abacus.android.abaclik3.modules.attachments.AddAttachmentDialog
import ch.abacus.android.abaclik3.modules.expenses.ContactPickerDelegate
import ch.abacus.android.abaclik3.modules.expenses.ProductPickerDelegate
import ch.abacus.android.abaclik3.modules.routing.GoogleMapsActivity
import ch.abacus.android.abaclik3.modules.routing.GoogleMapsUtils
import ch.abacus.android.abaclik3.utils.themeColor
import ch.abacus.android.abainbox.util.Constants
import ch.abacus.android.abainbox.util.FileUtil
import ch.abacus.android.abainbox.util.UuidGenerator
import ch.abacus.android.abainbox.util.WidgetUtil
import ch.abacus.android.data.LayoutConfig
import ch.abacus.android.data.Unit
import ch.abacus.android.lib.annotation.OnActivityResult
import ch.abacus.android.lib.annotation.OnPermissionRequestResult
import ch.abacus.android.lib.barcode.activity.BarcodeActivity
import ch.abacus.android.lib.lock.AppLockState
import ch.abacus.android.lib.manager.task.TaskManager
import ch.abacus.android.lib.util.CalendarUtils
import ch.abacus.android.lib.util.StringUtils
import ch.abacus.android.lib.util.android.IntentUtils
import ch.abacus.android.lib.util.android.MimeUtils
import ch.abacus.android.lib.util.android.ViewUtils
import ch.abacus.android.lib.util.concurrent.Task
import ch.abacus.android.lib.util.concurrent.TaskCallbacks
import ch.abacus.android.lib.viewmodel.annotation.ProvidesAdapter
import ch.abacus.android.lib.viewmodel.conversion.Converter
import ch.abacus.android.lib.viewmodel.conversion.numeric.FixedPointConverter
import ch.abacus.android.lib.viewmodel.validation.DomainError
import ch.abacus.android.lib.widget.InputLayout
import ch.abacus.android.lib.widget.ItemView
import ch.abacus.android.message.LogMessage
import ch.abacus.android.message.LogMessage.Level
import ch.abacus.android.validation.PropertyConstraint
import com.google.android.gms.maps.model.LatLng
import com.google.common.collect.BiMap
import com.google.common.collect.ImmutableBiMap
import com.google.common.collect.ImmutableMap
import com.google.common.net.MediaType
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.URISyntaxException
import java.util.ArrayList
import java.util.Date
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

/**
 * Passes FormData as the form type, ACTIVITY as the item type, PROPERTY_COMPONENTS as the
 * property-to-view map and AUTO_SAVE to the generic item details base. It implements
 * SwitchBarcodeListener so that the SwitchBarcodeDialogFragment shown in onScanned can hand the
 * chosen barcode back to onSwitchBarcode.
 */
open class ActivityDetailsActivity : ItemDetailsActivity<FormData>(
    FormData::class.java, Item.Type.ACTIVITY,
    PROPERTY_COMPONENTS, FormActivity.SaveMode.AUTO_SAVE
), SwitchBarcodeListener {

    // region Layout configuration
    private var layoutConfig: LayoutConfig? = null
    // endregion

    // region Geolocation
    private var locationListener: ForegroundLocationListener? = null
    /**
     * Contact picked for the item. It is set by handleFilledAddressView, either from the picker
     * dialog or restored from the stored item in createItem, and onSave copies it into the item it
     * writes.
     */
    internal var address: Contact? = null
    // endregion

    // region Camera
    private var enableCamera = false
    /**
     * Set by takePhoto when it has to ask for the camera permission, and read and reset by
     * onCameraPermissionRequestResult. It keeps a permission answer from starting a capture that
     * was never asked for.
     */
    private var takePhotoOnGrant = false
    // endregion

    // region Attachments
    private var attachmentsAdapter: AttachmentsAdapter? = null
    // endregion

    // region Product service
    private var productService: ProductService? = null
    // endregion

    // Recomputes the quantity shown from the current form input
    private val timerUpdateRunnable = Runnable { updateQuantityUI(createItem(getInput(null))) }
    // endregion

    internal var item: Item? = null

    /**
     * Casts baseBinding to the binding type that getLayoutBinding inflates. It is read again on
     * each access rather than cached.
     */
    private val binding
        get() = baseBinding as ActivityDetailsActivityBinding

    /**
     * Parses the scanned text with barcodeParser and looks up the activity type the barcode names
     * within the account of the current input. A parse failure (IOException or URISyntaxException)
     * is logged and gives null, and so does a barcode without an activity type id. Each of the
     * four findScanned methods parses the same string again on its own.
     */
    private fun findScannedActivityType(intentData: String?): Enumerator? {
        var barcode: Barcode? = null
        try {
            barcode = barcodeParser.parse(intentData)
        } catch (e: IOException) {
            e.printStackTrace()
            AbaLog.wtf(TAG, e)
            return null
        } catch (e: URISyntaxException) {
            e.printStackTrace()
            AbaLog.wtf(TAG, e)
            return null
        }

        // The null check on barcode?.activityTypeId also smart-casts barcode, so the else branch
        // can read barcode.activityTypeId without a further check.
        return if (barcode?.activityTypeId == null) {
            null
        } else itemManager.getEnumeratorByBarcode(getInput(null).account, barcode.activityTypeId, Enumerator.Type.ACTIVITY_TYPE)
    }

    /**
     * Reads an optional quantity from the scanned barcode and turns it into the unscaled Long the
     * quantity field stores, using that field's current converter. null means the barcode has no
     * quantity or could not be parsed. onScanned depends on that difference: with null it starts
     * the timer, otherwise it writes the value into the quantity field.
     */
    private fun findScannedQuantity(intentData: String?): Long? {
        var barcode: Barcode? = null
        try {
            barcode = barcodeParser.parse(intentData)
        } catch (e: IOException) {
            e.printStackTrace()
            AbaLog.wtf(TAG, e)
            return null
        } catch (e: URISyntaxException) {
            e.printStackTrace()
            AbaLog.wtf(TAG, e)
            return null
        }

        var value: Long? = null
        if (barcode?.quantity != null) {
            try {
                val converter = formAdapter.getConverter<CharSequence, Long>(R.id.quantity_text)
                value = Convert.getUnscaledValue(converter, BigDecimal(barcode.quantity))
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                AbaLog.wtf(TAG, e)
                // A quantity that is present but not numeric becomes 0 rather than null, so
                // onScanned writes a zero quantity instead of starting the timer.
                value = 0L
            }
        }

        return value
    }

    /**
     * Same parse and lookup steps as findScannedActivityType, but for the project id of the
     * barcode, looked up as a PROJECT enumerator.
     */
    private fun findScannedProject(intentData: String?): Enumerator? {
        var barcode: Barcode? = null
        try {
            barcode = barcodeParser.parse(intentData)
        } catch (e: IOException) {
            e.printStackTrace()
            AbaLog.wtf(TAG, e)
            return null
        } catch (e: URISyntaxException) {
            e.printStackTrace()
            AbaLog.wtf(TAG, e)
            return null
        }

        return if (barcode?.projectId == null) {
            null
        } else itemManager.getEnumeratorByBarcode(getInput(null).account, barcode.projectId, Enumerator.Type.PROJECT)
    }

    /**
     * Same parse and lookup steps as findScannedActivityType, but for the work package id of the
     * barcode, looked up as a WORK_PACKAGE enumerator.
     */
    private fun findScannedWorkPackage(intentData: String?): Enumerator? {
        var barcode: Barcode? = null
        try {
            barcode = barcodeParser.parse(intentData)
        } catch (e: IOException) {
            e.printStackTrace()
            AbaLog.wtf(TAG, e)
            return null
        } catch (e: URISyntaxException) {
            e.printStackTrace()
            AbaLog.wtf(TAG, e)
            return null
        }

        return if (barcode?.workPackageId == null) {
            null
        } else itemManager.getEnumeratorByBarcode(getInput(null).account, barcode.workPackageId, Enumerator.Type.WORK_PACKAGE)
    }

    /**
     * Check if a view is in the DetailsActivity layout.
     *
     * @param viewName the name of the view to query from the layout
     * @return flag
     */
    private fun viewInLayout(viewName: String?): Boolean {
        // The default is to show the view. If there is no layout config, or it has no property
        // list, the result is true for every name; otherwise the name must be in the list. For
        // example, with layoutConfig null, viewInLayout("project") is true.
        return layoutConfig?.properties == null || layoutConfig!!.properties.contains(viewName)
    }

    /**
     * Check if a view is explicitly in the DetailsActivity layout.
     *
     * @param viewName the name of the view to query from the layout
     * @return flag
     */
    private fun viewExplicitlyInLayout(viewName: String?): Boolean {
        // The opposite default: without a layout config or a property list the result is false.
        // applyConstraints uses this for attachments and signature, which are shown only when the
        // layout asks for them or a value already exists.
        return layoutConfig?.properties != null && layoutConfig!!.properties.contains(viewName)
    }

    /**
     * Check if a view is in the DetailsActivity layout.
     *
     * @param property the LayoutConfig.Property type
     * @return flag
     */
    private fun viewInLayoutProperty(property: LayoutConfig.Property): Boolean {
        return viewInLayout(property.value)
    }

    /**
     * Check if a view is explicitly in the DetailsActivity layout.
     *
     * @param property the LayoutConfig.Property type
     * @return flag
     */
    private fun viewExplicitlyInLayout(property: LayoutConfig.Property): Boolean {
        return viewExplicitlyInLayout(property.value)
    }

    /**
     * Save referenced entities before the instance state is saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // The geo object is written before the base saves its state, so a geo object that is not
        // yet stored has been given a database row first. The !! throws if the form adapter has no
        // data yet.
        persistReferencedEntities(formAdapter.data!!)
        super.onSaveInstanceState(outState)
    }

    /**
     * Stores referenced entities of the form data in the database.
     *
     * @param formData The Form data
     */
    private fun persistReferencedEntities(formData: FormData) {
        // Persist the geo object if it has not been stored yet
        if (formData.geoObject != null && formData.geoObject.id == null) {
            // A null id is what marks a geo object as not yet stored, so only new objects are
            // written here. createItem calls this too, on every item it builds.
            itemManager.insertOrUpdate(formData.geoObject)
        }
    }

    /**
     * Called by the base class to inflate the layout; the binding getter above casts the result
     * back to ActivityDetailsActivityBinding.
     */
    override fun getLayoutBinding(): ViewBinding {
        return ActivityDetailsActivityBinding.inflate(layoutInflater)
    }


    /**
     * Wires the listeners that do not come from the form adapter: the product and address pickers
     * with their clear buttons, the long press on the scan button, the horizontal attachments list
     * and the currency picker. It ends by switching field groups by account type.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = binding

        binding.productSpinner.setHint(getString(R.string.product))
        binding.productSlider.setOnClickListener { showProductsDialog() }
        binding.clearButtonProduct.setOnClickListener(ProductSliderCloseListener(binding, this))

        binding.addressSpinner.setHint(getString(R.string.addresses))
        binding.addressSlider.setOnClickListener { showAddressDialog() }
        binding.clearButtonAddress.setOnClickListener(AddressRemovalListener(binding, this))

        // A long press on the scan button stops the item's timer, through onLongClickScan and
        // doStop.
        binding.buttonScan.setOnLongClickListener { onLongClickScan() }

        // The adapter is kept in a field as well, because onInit, refreshData,
        // updateOrAddAttachments and the event handlers reach it through attachmentsAdapter?.
        val attachmentsAdapter = makeAttachmentsAdapter()
        this.attachmentsAdapter = attachmentsAdapter
        binding.attachments.attachmentsList.let { attachmentsList ->
            attachmentsList.adapter = attachmentsAdapter
            attachmentsList.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            attachmentsList.itemAnimator = DefaultItemAnimator()
        }

        // Opens the currency list with the form's current currency and account preselected. The
        // choice comes back in onCurrencySelected under REQUEST_SELECT_CURRENCY.
        binding.currencySpinner.setOnClickListener {
            val intent = CurrencyListActivity.createIntent(this,
                    daoSession, preferenceManager, Convert.currencyFromCode(formAdapter.data!!.currency), getInput(null)!!.account)
            intent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in)
            intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in)
            // REQUEST_SELECT_CURRENCY is for the currency picker.
            startActivityForResult(intent, REQUEST_SELECT_CURRENCY)
        }

        // adjust form if Ninja
        val isNinja = accountManager.currentAccount?.typeEnum == AbaCliKAccount.Type.ABANINJA
        // For ABANINJA accounts the address and product rows are shown, and the project, work
        // package, folder, signature and comment rows and the location row are hidden. For other
        // accounts only the address and product rows are hidden. applyConstraints can later set
        // several of the same rows again.
        if (isNinja) {
            // hides fields we don't need
            setNinjaViewsVisibility(true)
            setAbacusViewsVisibility(false)
            binding.geoObjectLayout.visibility = View.GONE
        } else {
            setNinjaViewsVisibility(false)
        }
    }

    /**
     * Each id goes through setVisibility, which looks the view up with findViewById, so the ids
     * must exist in the inflated layout.
     */
    private fun setAbacusViewsVisibility(show: Boolean) {
        setVisibility(binding.projectLayout.id, show)
        setVisibility(binding.workPackageLayout.id, show)
        setVisibility(binding.folderLayout.id, show)
        setVisibility(binding.signatureLayout.id, show)
        setVisibility(binding.internalCommentLayout.id, show)
        setVisibility(binding.externalCommentLayout.id, show)
    }

    private fun setNinjaViewsVisibility(show: Boolean) {
        setVisibility(binding.addressLayout.id, show)
        setVisibility(binding.productLayout.id, show)
    }

    /**
     * Forgets the chosen product. If an item is loaded, its productId is cleared and the item is
     * written at once through dbHelper, without waiting for onSave. The label is then emptied and
     * handleEmptyProductView puts the placeholder text in it. applyConstraints calls this when a
     * non-billable activity type is chosen for an ABANINJA account.
     */
    internal fun clearProduct() {
        productService = null
        item?.let { item ->
            item.productId = null
            dbHelper.insertOrUpdateItem(item)
        }

        binding.labelTextProduct.text = ""
        handleEmptyProductView()
    }

    /**
     * Runs before the form is bound. It reads the layout config and applies it to the configurable
     * layout with the component map that matches the account type. Only non-ABANINJA accounts get
     * a location listener, so locationListener?.start in onInit does nothing for ABANINJA
     * accounts.
     */
    override fun onPreBind(savedInstanceState: Bundle?) {
        super.onPreBind(savedInstanceState)

        layoutConfig = appConfigUtils.getActivityDetailsLayout()

        // adjust form if Ninja
        val isNinja = accountManager.currentAccount?.typeEnum == AbaCliKAccount.Type.ABANINJA
        if (isNinja) {
            AndroidLayoutConfig.configure(this, R.id.configurable_layout, CONFIGURABLE_COMPONENTS_NINJA, layoutConfig)
        } else {
            AndroidLayoutConfig.configure(this, R.id.configurable_layout, CONFIGURABLE_COMPONENTS, layoutConfig)
            locationListener = object : ForegroundLocationListener(Handler(Looper.getMainLooper()), this) {
                override fun onLocationChanged(provider: String, location: Location) {
                    onLocationReceived(location)
                }
            }
        }

        focusContentView()
        // The event bus registration made here is undone in onDestroy. Between the two, geocoding
        // results, signature uploads, attachment downloads and sync events arrive on the main
        // thread.
        eventBus.register(this)

        // When an existing item is edited (itemId set), the validation listener is told that a
        // save has already been attempted.
        validationResultListener.setSaveAttempted(itemId != null)
    }

    /**
     * Keeps begin, end and duration consistent after a field change. For temporal units quantity
     * holds milliseconds: if begin moves, end becomes begin + quantity; if end moves, quantity
     * becomes end - begin. A changed data object is pushed back as user input, and updateUI runs
     * in every case.
     */
    override fun onChangesFinished(id: Int, value: Any?, userInput: Boolean) {
        var changed = false
        val data: FormData = getInput(null)!!
        when (id) {
            // A new activity type can change which projects, work packages and text fields are
            // allowed, so the constraints are applied again.
            R.id.activity_type_spinner -> {
                applyConstraints(data)
                changed = true
            }
            R.id.begin_date_time_view -> {
                if (isTemporal(data)) {
                    // Editing a time stops a running timer on the item first. For an item that is
                    // not yet stored (id null) doStopItem does nothing.
                    doStopItem(getItem(), false, ZoneTrigger.Type.MANUALLY)
                    val beginDate = data.beginDate
                    // Keeps the duration and moves the end. For example, begin 09:00 with quantity
                    // 5,400,000 ms gives end 10:30. A quantity of -1 means automatic and leaves
                    // the end as it is.
                    if (beginDate != null && data.endDate != null && data.quantity != null && data.quantity != -1L) {
                        // if begin changes, adjust end
                        data.endDate = Date(beginDate.getTime()+ data.quantity!!)
                    }
                    changed = true
                }
            }
            R.id.end_date_time_view -> {
                if (isTemporal(data)) {
                    doStopItem(getItem(), false, ZoneTrigger.Type.MANUALLY)
                    val beginDate = data.beginDate
                    val endDate = data.endDate

                    // With begin 09:00 and end 11:15 the quantity becomes 8,100,000 ms. With an
                    // end at or before the begin it falls back to -1.
                    if(beginDate!=null && endDate!=null) {
                        // if end changes, adjust duration
                        data.quantity = if (endDate.after(beginDate)) {
                            endDate.time - beginDate.time
                        } else {
                            //default value is -1 for duration, indicating that it should be set automatically
                            -1L
                        }
                    }
                    changed = true
                }
            }
            // A typed duration moves the end: begin 08:00 and quantity 1,800,000 ms give end
            // 08:30. Nothing changes for non-temporal units or for the -1 sentinel.
            R.id.quantity_text -> {
                if (isTemporal(data) && data.beginDate != null && data.quantity != null && data.quantity != -1L) {
                    data.endDate = Date(data.beginDate!!.time + data.quantity!!)
                    changed = true
                }
            }
            R.id.project_spinner -> {
                applyConstraints(data)
                changed = true
            }
            // The amount and rate fields are refreshed because their text depends on the currency
            // that was just chosen.
            R.id.currency_spinner ->
                // refresh amount when currency changes
                formAdapter.refresh(R.id.amount_text, R.id.rate_text)
        }

        // Only changed data is pushed back, and it is marked as user input.
        if (changed) {
            formAdapter.setCurrentData(data, true)
        }
        updateUI(data)
    }

    /**
     * Returns false and stays open when saving fails. After a successful save, the activity
     * finishes only when navigateUp did not start a new back stack.
     */
    override fun saveAndFinish(): Boolean {
        if (saveAndSetResult()) {
            // navigate up if necessary
            if (!navigateUp()) {
                super.finish()
            }
            return true
        } else {
            return false
        }
    }

    /**
     * Only a change for the whole form (an empty id array) affects the attachments. When the form
     * becomes editable, the list scrolls to its last position and its touch, click and focus
     * states follow the editable flag.
     */
    override fun onEditableStateChanged(componentIds: IntArray, isEditable: Boolean) {
        if (componentIds.isEmpty()) {
            attachmentsAdapter?.setEditable(isEditable)
            if (isEditable) {
                binding.attachments.attachmentsList.scrollToPosition((attachmentsAdapter?.itemCount?:0) - 1)
            }

            ViewUtils.setEnableStates(binding.attachments.attachmentsList, isEditable, isEditable, isEditable)
        }
    }

    /**
     * Base callback for messages, passed on to the notification manager with the given level,
     * title and text.
     */
    override fun onMessage(requestCode: Int, level: LogMessage.Level, title: CharSequence, message: CharSequence) {
        notificationManager.newMessage()
                .withLevel(level)
                .withTitle(title)
                .withMessage(message)
                .show()
    }

    /**
     * Tries to lock the loaded item. If that fails on a first start, an info message says a
     * background operation holds it; the form is not made read-only here. A new item on its first
     * start gets focus on the quantity field.
     */
    override fun onStart() {
        super.onStart()
        this.item?.let { item ->
            if (!lockItem(item) && !isRestarted) {
                newMessage()
                        .withLevel(LogMessage.Level.INFO)
                        .withTitle(R.string.error_title_cannot_modify)
                        .withMessage(R.string.error_message_item_locked_by_background_operation)
                        .show()
            }
        }

        //focus on the quantity textfield when starting the activity
        if(!isRestarted && item == null) {
            setFocusOnQuantity()
        }
    }

    /**
     * Focus is requested only when the quantity field is visible, because a hidden field cannot
     * take focus.
     */
    private fun setFocusOnQuantity() {
        if (formAdapter.getVisibility(R.id.quantity_text) == View.VISIBLE) {
            formAdapter.getComponent(R.id.quantity_text)?.requestFocus()
        }
    }


    /**
     * Result of the map picker started by showGeoObjectSelectionActivity. It stores the chosen
     * place as geoObject and writes the destination data to the loaded item. When a distance came
     * back, comment, quantity and amount are overwritten; toLong drops the fraction, so 12.7 km
     * becomes a quantity of 12.
     */
    @OnActivityResult(GoogleMapsActivity.LBS_REQUEST)
    open fun onGoogleGeoObjectSelected(resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            val locationData = GoogleMapsUtils.LocationData(data, this)
            //set geo object
            val geoObject = GoogleMapsUtils.getSelectionResult(dbHelper, locationData)
            formAdapter.setCurrentValue("geoObject", geoObject, true)

            // set distance
            val distanceKm = GoogleMapsUtils.getDistanceResult(locationData)
            GoogleMapsUtils.setDestinationData(this.item, dbHelper, locationData)

            if(distanceKm != null) {
                formAdapter.setCurrentValue("comment", locationData.label, true)
                formAdapter.setCurrentValue("quantity", distanceKm.toLong(), true)
                val pricePerKilometre = 10
                formAdapter.setCurrentValue("amount", pricePerKilometre.toLong()*distanceKm.toLong(), true)
            }
        }
    }

    /**
     * updateUI restarts the timer polling when a time span is open, because onPause stopped it.
     */
    override fun onResume() {
        super.onResume()
        updateUI(getInput(null)!!)
    }

    /**
     * The home button first tries the synthetic back stack of navigateUp; without it the base
     * handles the button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                if (!navigateUp()) {
                    super.onOptionsItemSelected(item)
                } else {
                    true
                }
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, bundle: Bundle?) {
        // if we returned from another activity, set focus back to main content
        focusContentView()
        super.onActivityResult(requestCode, resultCode, data, bundle)
    }

    /**
     * Public entry for a chosen enumerator. It uses the current form input and always counts the
     * choice as user input.
     */
    fun onEnumeratorSelected(enumerator: Enumerator?, id: Int) {
        val data: FormData = getInput(null)!!
        selectEnumerator(data, id, enumerator, true)
    }

    /**
     * Only the unexpected-error result code of the PDF viewer is handled; every other result is
     * ignored.
     */
    @OnActivityResult(REQUEST_PDF_VIEWER)
    fun onPdfViewer(resultCode: Int, data: Intent?) {
        if (resultCode == PdfViewActivity.RESULT_CODE_UNEXPECTED_ERROR) {
            newMessage()
                    .withLevel(LogMessage.Level.ERROR)
                    .withTitle(R.string.error_title_cannot_open_attachment)
                    .withMessage(R.string.error_unexpected)
                    .show()
        }
    }

    /**
     * Every enumerator choice goes through here: picker dialog, scan, clear and
     * onEnumeratorSelected. For syncable accounts it first requests a constraint sync for the
     * resolved enumerator. It then sets the value, applies constraints, picks a matching project,
     * fills a default quantity, pushes the data and refreshes the UI. A non-temporal unit also
     * stops the timer.
     */
    private fun selectEnumerator(data: FormData, id: Int, enumerator: Enumerator?, isUserInput: Boolean) {
        val dataAccount = data.account
        // The constraint sync is requested only for a syncable account, for a non-null enumerator,
        // and only when its resolved link has a remoteId. Failures are logged and do not stop the
        // selection.
        if(dataAccount != null && abaCliKAccountManager.hasSyncableType(dataAccount) && enumerator != null) {
            val newEnumerator = itemManager.resolveLinks(enumerator, data.account)
            if (newEnumerator != null && newEnumerator.remoteId != null) {
                try {
                    val currentAccount = abaCliKAccountManager.getSystemAccount(data.account)
                    val enumeratorConstraintSyncRequest = SyncRequest.createEnumeratorConstraintSyncRequest(currentAccount, newEnumerator, false)
                    if(enumeratorConstraintSyncRequest != null) {
                        abaCliKAccountManager.requestSync(this, enumeratorConstraintSyncRequest)
                    }
                } catch (e: Exception) {
                    notificationManager.log(this, LogMessage.Level.ERROR, "failed to request sync", e)
                }
            }
        }
        
        // For an activity type with its own unit, setUnit must run before the new value is set,
        // because it reads the old unit type to move the entered number between the quantity and
        // amount fields.
        if (id == R.id.activity_type_spinner) {
            if (enumerator == null) {
                itemManager.getDefaultUnit(itemType)
            } else {
                val unit = itemManager.getUnit(enumerator)
                if (unit != null) {
                    setUnit(data, unit)
                }
            }
        }
        formAdapter.setDtoValue(data, id, enumerator)
        applyConstraints(data)

        // The boolean result is not needed here, since setCurrentData below pushes every change
        // made to data.
        setRelatedProjectForActivityType(data)

        // if activity type changes, set default quantity
        if (enumerator?.typeEnum == Enumerator.Type.ACTIVITY_TYPE && (data.quantity == null || data.quantity == 0L)) {
            val unit = data.unit
            data.quantity = PropertyConstraintsHelper.getDefaultQuantity(enumerator, unit.type)
        }

        formAdapter.setCurrentData(data, isUserInput)
        updateUI(data)
        // Choosing a non-temporal unit stops any timer. doStop also writes the tracked total time
        // into the quantity field; for an unsaved item it does nothing.
        if (!isTemporal(data)) {
            doStop(false, ZoneTrigger.Type.MANUALLY)
        }
    }

    /**
     * Looks up projects restricted to the chosen activity type. Exactly one match that differs
     * from the current project replaces it and returns true. Zero matches, two or more matches, or
     * the same project leave data unchanged and return false. onSyncEvent uses the result to
     * decide whether to refresh.
     */
    private fun setRelatedProjectForActivityType(data: FormData): Boolean {
        if(data.activityType != null) {
            val enumerators = AbaEnumerators(AbaEnumerators.EnumeratorType.PROJECT)
            val restrictingActivityType = data.activityType!!
            enumerators.restrictingEnumerators = arrayListOf(restrictingActivityType)

            val matchedEnumerators = itemManager.getEnumerators(enumerators.getFilter(), null)
            if(matchedEnumerators.size == 1) {
                if(data.project?.id != matchedEnumerators.get(0).id) {
                    data.project = matchedEnumerators[0]
                    return true
                }
            }
        }
        return false
    }

    /**
     * Derives the unit from the activity type's value unit code and descriptive name. The linked
     * enumerator is used instead only when its unit code equals the type's own, and then both
     * values come from the linked one. Without an activity type the default unit of the item type
     * is returned.
     */
    private fun getUnit(data: FormData): Unit {
        var activityType = data.activityType
        val valueUnitDescriptiveName: String?
        var valueUnitCode: String? = null
        if (activityType != null) {
            // Prefer the linked enumerator when it uses the same unit
            val linkedEnumerator = itemManager.getLinkedEnumerator(activityType, data.account)
            if (linkedEnumerator != null && linkedEnumerator.valueUnitCode == activityType.valueUnitCode) {
                activityType = linkedEnumerator
            }
            valueUnitCode = activityType.valueUnitCode
            valueUnitDescriptiveName = activityType.valueUnitDescriptiveName
        } else {
            valueUnitDescriptiveName = null
        }
        return if (activityType != null)
            itemManager.getUnit(valueUnitCode, valueUnitDescriptiveName)
        else
            itemManager.getDefaultUnit(itemType)
    }

    /**
     * Moves the entered number to the field of the new unit and sets dto.unit last, because the
     * old field is chosen from the old unit type. For example, switching from hours to CURRENCY
     * reads the scaled value from the quantity field, writes it unscaled into the amount field and
     * clears the quantity field. A missing old unit counts as the default unit.
     */
    private fun setUnit(dto: FormData, unit: Unit) {
        val formAdapter = formAdapter

        if (dto.unit == null) {
            dto.unit = itemManager.getDefaultUnit(itemType)
        }

        // Get current quantity/amount field and value (based on old unit type)
        val currentTextFieldId =
            if (dto.unit.type == Unit.Type.CURRENCY) R.id.amount_text else R.id.quantity_text
        val currentConverter = formAdapter.getConverter<CharSequence, Long>(currentTextFieldId)
        val currentValue =
            Convert.getScaledValue(currentConverter, formAdapter.getDtoValue<Long>(dto, currentTextFieldId))

        // Determine new field and converter based on unit type
        val newTextFieldId: Int
        val newConverter: Converter<*, *>
        val unitConverter: FixedPointConverter<*, *>?
        if (unit.type == Unit.Type.CURRENCY) {
            newTextFieldId = R.id.amount_text
            unitConverter = null
            newConverter = formAdapter.getConverter<CharSequence, Long>(R.id.amount_text)
        } else {
            newTextFieldId = R.id.quantity_text
            unitConverter = itemManager.getUnitConverter(unit)
            newConverter = unitConverter
        }

        // Update converter on quantity field if needed
        if (unitConverter != null) {
            formAdapter.setConverter(newTextFieldId, unitConverter)
        }

        // Set new value on quantity/amount field
        formAdapter.setDtoValue(dto, newTextFieldId, Convert.getUnscaledValue(newConverter, currentValue))

        // Clear the old field if it's different than the new one
        if (currentTextFieldId != newTextFieldId) {
            formAdapter.setDtoValue(dto, currentTextFieldId, null)
        }

        dto.unit = unit
    }

    /**
     * Handler for a camera result. The target file comes from the user data saved at launch. With
     * a positive target resolution the image is scaled down and written back into the same file as
     * JPEG at quality 90; then it is attached. Any failure is logged and nothing is attached.
     */
    @OnActivityResult(REQUEST_TAKE_ATTACHMENT_PHOTO)
    fun onPhotoTaken(result: Int, data: Intent?, userData: Bundle) {
        if (result == Activity.RESULT_OK) {
            try {
                val attachmentFile =
                    userData.getSerializable("attachmentFile") as File?
                            ?: throw RuntimeException("attachmentFile is null")

                val targetPhotoResolution = preferenceManager.targetPhotoResolution
                // A target resolution of 0 or below keeps the photo as captured. The same value is
                // passed for both the width and the height bound.
                if (targetPhotoResolution > 0) {
                    val imageBitmap = ImageUtils.createBitmap(
                        attachmentFile,
                        targetPhotoResolution,
                        targetPhotoResolution,
                        false,
                        null
                    )
                    // The inner finally closes the stream before the outer finally recycles the
                    // bitmap, so both are released even when compress fails and the IOException is
                    // thrown.
                    try {
                        val outputStream = FileOutputStream(attachmentFile)
                        try {
                            if (!imageBitmap.compress(
                                    Bitmap.CompressFormat.JPEG,
                                    90,
                                    outputStream
                                )
                            ) {
                                throw IOException("Failed to compress resized bitmap")
                            }
                        } finally {
                            outputStream.close()
                        }
                    } finally {
                        imageBitmap.recycle()
                    }
                }

                attachFile(attachmentFile, Attachment.Type.GENERIC, null)
            } catch (e: Exception) {
                notificationManager.log(
                    LogMessage.Level.ERROR, TAG, "Failed to retrieve image", e
                )
            }
        }
    }

    /**
     * Does the same steps as onPhotoTaken for the request code that takePhoto uses when it
     * launches the system camera app.
     */
    @OnActivityResult(REQUEST_TAKE_ATTACHMENT_PHOTO_WITH_CAMERA_APP)
    fun onPhotoTakenWithExternalApp(result: Int, data: Intent?, userData: Bundle) {
        if (result == Activity.RESULT_OK) {
            try {
                val attachmentFile =
                    userData.getSerializable("attachmentFile") as File?
                            ?: throw RuntimeException("attachmentFile is null")

                val targetPhotoResolution = preferenceManager.targetPhotoResolution
                if (targetPhotoResolution > 0) {
                    val imageBitmap = ImageUtils.createBitmap(
                        attachmentFile,
                        targetPhotoResolution,
                        targetPhotoResolution,
                        false,
                        null
                    )
                    try {
                        val outputStream = FileOutputStream(attachmentFile)
                        try {
                            if (!imageBitmap.compress(
                                    Bitmap.CompressFormat.JPEG,
                                    90,
                                    outputStream
                                )
                            ) {
                                throw IOException("Failed to compress resized bitmap")
                            }
                        } finally {
                            outputStream.close()
                        }
                    } finally {
                        imageBitmap.recycle()
                    }
                }

                attachFile(attachmentFile, Attachment.Type.GENERIC, null)
            } catch (e: Exception) {
                notificationManager.log(
                    LogMessage.Level.ERROR, TAG, "Failed to retrieve image", e
                )
            }
        }
    }

    /**
     * Passes the picked document to itemManager.attachAsync. The persistentItem getter inserts an
     * unsaved item first, so choosing a file can create the item.
     */
    @OnActivityResult(REQUEST_SELECT_ATTACHMENT_FILE)
    fun onFileSelected(result: Int, data: Intent?) {
        if (result == Activity.RESULT_OK && data != null) {
            try {
                itemManager.attachAsync(this, data, persistentItem)
            } catch (e: Exception) {
                e.printStackTrace()
                newMessage().forThrowable(e).show()
            }
        }
    }

    /**
     * Result of a scan started from the activity type row. It is also called from onScanned with
     * the general scan intent, and there the same EXTRA_BARCODE string is read again.
     */
    @OnActivityResult(REQUEST_SCAN_ACTIVITY_TYPE)
    fun onScannedActivityType(result: Int, data: Intent?) {
        if (result != Activity.RESULT_OK) return

        if (data != null) {
            val barcode = data.getStringExtra(BarcodeActivity.EXTRA_BARCODE)
            if (barcode != null) {
                val foundActivityType = findScannedActivityType(barcode)
                if (foundActivityType != null) {
                    selectEnumerator(
                        formAdapter.data,
                        R.id.activity_type_spinner,
                        foundActivityType,
                        true
                    )
                }
            }
        }
    }

    /**
     * Same flow for the project row: a found project goes through selectEnumerator as user input.
     */
    @OnActivityResult(REQUEST_SCAN_PROJECT)
    fun onScannedProject(result: Int, data: Intent?) {
        if (result != Activity.RESULT_OK) return

        if (data != null) {
            val barcode = data.getStringExtra(BarcodeActivity.EXTRA_BARCODE)
            if (barcode != null) {
                val foundProject = findScannedProject(barcode)
                if (foundProject != null) {
                    selectEnumerator(formAdapter.data, R.id.project_spinner, foundProject, true)
                }
            }
        }
    }

    /**
     * Same flow for the work package row. applyConstraints, called inside selectEnumerator, may
     * still clear the value if it does not fit the current project.
     */
    @OnActivityResult(REQUEST_SCAN_WORK_PACKAGE)
    fun onScannedWorkPackage(result: Int, data: Intent?) {
        if (result != Activity.RESULT_OK) return

        if (data != null) {
            val barcode = data.getStringExtra(BarcodeActivity.EXTRA_BARCODE)
            if (barcode != null) {
                val foundWorkPackage = findScannedWorkPackage(barcode)
                if (foundWorkPackage != null) {
                    selectEnumerator(
                        formAdapter.data,
                        R.id.work_package_spinner,
                        foundWorkPackage,
                        true
                    )
                }
            }
        }
    }

    /**
     * Builds the item from the form and adds the picked contact and product. A new item is
     * inserted and its id and object remembered. For an existing item it writes only when a
     * compared field or the custom properties changed, so a save with no edits causes no database
     * write.
     */
    override fun onSave(formData: FormData) {
        val newItem = createItem(formData)
        if (address != null) {
            newItem.contactId = address!!.id
            newItem.contact = address
        }
        if (productService != null) {
            newItem.productId = productService!!.id
            newItem.product = productService
        }

        if (item == null) {
            // Item creation
            itemManager.insertOrUpdate(newItem, formData.customProperties)

            // Remember the saved item and its id
            itemId = newItem.id
            item = newItem
        } else {
            // Changed properties, ignoring those excluded from the comparison
            val changedProperties = with(difference(item!!, newItem)) {

                // Differences in these field names are dropped. For example, if only status
                // differs, changedProperties is empty and nothing is written unless custom
                // properties changed.
                filter {
                    it !in arrayOf(

                        "modifiedLocally",
                        "status",
                        "validationError",
                        "product",
                        "contact",
                        "location",
                        "destination",
                        "zone",
                        "tariff",
                        "trip"
                    )
                }
            }

            // Custom properties are compared separately
            val currentProperties = itemManager.loadItemProperties(newItem)
            // The stored custom properties are loaded again and compared with the form's through
            // their equals.
            val changedCustomProperties =
                currentProperties != formData.customProperties

            // Only insert or update if some property changed
            if (changedProperties.isNotEmpty() || changedCustomProperties) {
                // For properties that changed, set back what is in the activity UI
                itemManager.insertOrUpdate(newItem, formData.customProperties)

                // Remember the saved item and its id
                itemId = newItem.id
                item = newItem
            }
        }
    }

    /**
     * A drawn signature is stored on persistentItem, which inserts the item first if needed, and
     * the returned attachment is put into the signature spinner. A null signature clears the
     * spinner.
     */
    @OnActivityResult(REQUEST_SIGNATURE)
    fun onSignatureDrawn(result: Int, data: Intent?, requestData: Bundle?) {
        if (result == Activity.RESULT_OK) {
            val signature = SignatureDetailsActivity.getResult(data)
            val signatureAttachment: Attachment?
            if (signature != null) {
                signatureAttachment = itemManager.setSignature(persistentItem, signature)
            } else {
                signatureAttachment = null
            }
            formAdapter.setCurrentValue(R.id.signature_spinner, signatureAttachment, true)
        }
    }

    /**
     * Loads the item with its relations after the base load. It stays null for a new item, and
     * later code such as onSave and createFormData uses that null as the marker for creation.
     */
    override fun onLoad() {
        super.onLoad()

        item = if (itemId != null) daoSession.itemDao.loadDeep(itemId) else null
    }

    /**
     * Fallback form content. Rate, quantity and amount start at 0, the unit is the item type's
     * default, and the currency is filled only while it is still null.
     */
    override fun loadDefaultData(): FormData {
        val defaultData = FormData()

        defaultData.unit = itemManager.getDefaultUnit(itemType)
        if (defaultData.currency == null) {
            defaultData.currency =
                Convert.currencyToCode(
                    itemManager.getDefaultCurrency(defaultData.account)
                )
        }
        defaultData.rate = 0L
        defaultData.quantity = 0L
        defaultData.amount = 0L

        return defaultData
    }

    /**
     * A stored item is copied by createFormData. A new one gets an account, rate, currency,
     * activity type and project from the account's last item, and a unit derived from the activity
     * type. Both cases may then receive the activity type's default quantity.
     */
    override fun loadInitialData(): FormData {
        val formData = createFormData(item)

        if (itemId == null) {
            // New activity
            val arguments = intent.extras
            // Three states: a missing key gives null so that getDefaultAccount decides by itself;
            // a present key gives its boolean value.
            val business = if (arguments != null && arguments.containsKey(ItemDetailsActivity.EXTRA_BUSINESS)) arguments.getBoolean(
                ItemDetailsActivity.EXTRA_BUSINESS, true
            ) else null

            // Use the given account, otherwise the default one
            formData.account =
                if (accountId != null) daoSession.abaCliKAccountDao.load(accountId) else accountManager.getDefaultAccount(
                    business
                )

            // Prefill data with last activity or account default rate and currency
            val lastActivity = itemManager.getLastItem(formData.account, itemType, null)
            if (lastActivity != null) {
                // Rate and currency are copied only as a pair, and only while both are still null.
                // A last item without a currency falls back to the account's default currency.
                if (formData.rate == null && formData.currency == null) {
                    formData.rate = lastActivity.hourlyRate
                    formData.currency = lastActivity.currency
                    if (formData.currency == null) {
                        formData.currency =
                            Convert.currencyToCode(
                                itemManager.getDefaultCurrency(
                                    formData.account
                                )
                            )
                    }
                }
                // Activity type and project of the last item are carried over only when they are
                // set, not deleted, and the form has none yet.
                if (formData.activityType == null && lastActivity.activityType != null) {
                    if (!lastActivity.activityType.deleted) {
                        formData.activityType = lastActivity.activityType
                    }
                }
                if (formData.project == null && lastActivity.project != null) {
                    if (!lastActivity.project.deleted) {
                        formData.project = lastActivity.project
                    }
                }
            }

            formData.unit = getUnit(formData)
        }
        // Default quantity of the activity type when no quantity is set
        if (formData.activityType != null && (formData.quantity != null && formData.quantity == (0L)
            || formData.quantity == null)
        ) {
            // The condition comes down to quantity being null or 0. An activity type with quantity
            // 0 therefore receives its default quantity, while a stored 2.5 h stays.
            formData.quantity =
                PropertyConstraintsHelper.getDefaultQuantity(formData.activityType, formData.unit.type)
        }

        return formData
    }


    /**
     * Runs once the form data is set. It refreshes spinners and constraints, installs the quantity
     * converter, sets translated hints, binds attachments and sets editability. setUnit then moves
     * values to the unit's field, location tracking starts when needed and the accept action is
     * rebuilt.
     */
    override fun onInit(formData: FormData) {
        super.onInit(formData)
        refreshData(formData)

        val unit = getUnit(formData)
        // The converter is chosen by the unit type already in the form, but built from the unit
        // getUnit derives, so both must agree on whether the unit is CURRENCY.
        val converter = if (formData.unit.type!=Unit.Type.CURRENCY) itemManager!!.getUnitConverter(unit) else Convert.QUANTITY_CONVERTER
        formAdapter.setConverter(R.id.quantity_text, converter)

        // The hint map follows the current account type, so ABANINJA accounts get hints only for
        // their smaller set of properties.
        val propertyMap = if (accountManager!!.currentAccount?.typeEnum?.equals(AbaCliKAccount.Type.ABANINJA) == true) PROPERTY_COMPONENTS_NINJA else PROPERTY_COMPONENTS
        for (entry in propertyMap.entries) {
            val hint = itemManager!!.getItemPropertyTranslation(this, formData.account, entry.key)
            if (hint != null)
                formAdapter.setHint(entry.value, hint)
        }
        attachmentsAdapter?.attachTo(item)

        // A new item (item null) counts as editable; a stored one asks itemManager.
        val editable = item == null || itemManager!!.isEditable(item)
        setEditable(editable)
        setUnit(formData, unit)

        // True only on a first start for an item that is not yet stored.
        enableCamera = !isRestarted() && (item == null || item!!.id == null)

        val geoObject = formData.geoObject
        // Location tracking is considered only for an editable form without a place, and only when
        // the item has no stored coordinates.
        if (editable && geoObject == null) {
            var location: LatLng? = if (item != null && item!!.posLat != null && item!!.posLon != null) LatLng(item!!.posLat!!, item!!.posLon!!) else null

            if (location == null) {
                // The maximum location age preference is multiplied by 1000, so it is read as
                // seconds; a value of 300 puts the cutoff five minutes before now.
                val lastLocationTime = Date(System.currentTimeMillis() - 1000 * preferenceManager!!.getLong(R.string.pref_key_max_location_age))
                // Because && binds tighter than ||, this reads: no location in the form, and
                // either a new item or an item whose date is after the cutoff.
                if (formData.location == null && (item == null || item!!.date != null && item!!.date.after(lastLocationTime))) {
                    locationListener?.start(POSITION_MIN_TIME_INTERVAL, POSITION_MIN_DISTANCE, 1000 * preferenceManager!!.getLong(R.string.pref_key_max_location_age))
                }
            }
        }

        // The options menu is rebuilt from scratch, so a read-only item ends up with no accept
        // action.
        optionsActionMap.clear()
        if (editable) {
            optionsActionMap.appendAction(R.drawable.ic_action_accept, R.string.action_accept) { this.saveAndFinish() }
        }

        notifyOptionsActionMapChanged()
    }

    /**
     * The two comment texts are passed through onChange so that the base sees their initial values
     * the same way as typed ones.
     */
    override fun onFormDataSet(formData: FormData) {
        onChange(R.id.external_text, formData.externalText)
        onChange(R.id.internal_text, formData.internalText)
    }

    /**
     * A refresh re-runs the same account and constraint setup as onInit on the current input.
     */
    override fun onRefresh() {
        super.onRefresh()

        val formData = getInput(null)
        refreshData(formData)
    }


    /**
     * Compares the fields declared on item1's class by reflection and returns the names that
     * differ. Fields inherited from superclasses are not looked at. A null on the left against 0L,
     * or against "CHF", on the right does not count as a difference: quantity null versus 0 is not
     * listed.
     */
    private fun difference(item1: Item, item2: Item): List<String> {
        val diff = ArrayList<String>()
        for (field in item1.javaClass.declaredFields) {
            field.isAccessible = true
            val o1 = field.get(item1)
            val o2 = field.get(item2)

            if (o1 != o2 && !(o1 == null && o2 is Long && o2 == 0L) && !(o1 == null && o2 == "CHF")) {
                diff.add(field.name)
            }
        }
        return diff
    }


    /**
     * After cancelling, an editable item that already has an id is validated again through
     * itemManager.
     */
    override fun onCancel() {
        super.onCancel()
        if (isEditable()) {
            val editedItem = createItem(formAdapter.data!!)
            if (editedItem.id != null) {
                itemManager!!.validate(this, editedItem, null, 1)
            }
        }
    }

    /**
     * Wraps a file in a new attachment and links it to the item. Failures are shown to the user
     * rather than thrown.
     */
    private fun attachFile(file: File, type: Attachment.Type, label: String?) {
        try {
            val attachment = itemManager!!.createAttachment(type, label, file)
            updateOrAddAttachment(attachment)
        } catch (e: Exception) {
            newMessage().withLevel(LogMessage.Level.ERROR).withTitle("Failed to attach document").forThrowable(e).show()
        }
    }

    private fun updateOrAddAttachment(attachment: Attachment) {
        updateOrAddAttachments(listOf(attachment))
    }

    /**
     * An empty list returns before persistentItem is read, so no item gets inserted. Otherwise
     * each attachment is linked to the stored item, the list is rebound and scrolled to its end,
     * and the UI and validation are refreshed.
     */
    private fun updateOrAddAttachments(attachments: List<Attachment>) {
        if (attachments.isEmpty())
            return

        val item = persistentItem
        for (attachment in attachments) {
            itemManager!!.attach(attachment, item)
        }

        attachmentsAdapter?.attachTo(item)
        ViewUtils.scrollToEnd(binding.attachments.attachmentsList)

        updateUI(formAdapter.data!!)
    }

    /**
     * Hands the form's account to the attachments adapter and the four enumerator spinners,
     * applies constraints and decides on the rate row. The result is pushed back as non-user
     * input.
     */
    private fun refreshData(formData: FormData) {
        formData.account?.let { attachmentsAdapter?.updateAccount(it) }
        updateEnumeratorSpinner(R.id.activity_type_spinner, formData.account)
        updateEnumeratorSpinner(R.id.project_spinner, formData.account)
        updateEnumeratorSpinner(R.id.work_package_spinner, formData.account)
        updateEnumeratorSpinner(R.id.folder_spinner, formData.account)

        applyConstraints(formData)

        // The rate is shown only for an account whose type is not remote and when the layout
        // allows UNIT_PRICE; a null account counts as not shown. Both sides of the
        // non-short-circuit and are always evaluated.
        val priceVisible = (formData.account?.let { !it.typeEnum!!.remote } ?: false) and viewInLayoutProperty(LayoutConfig.Property.UNIT_PRICE)
        // A hidden rate is cleared as well as made read-only, so calculateAmount gets a null rate
        // and returns 0.
        if (!priceVisible) {
            formAdapter.setCurrentValue(R.id.rate_text, null, false)
        }
        formAdapter.setEditable(priceVisible, R.id.rate_text)

        binding.rateLayout.apply {
            visibility = if (priceVisible) View.VISIBLE else View.GONE
        }

        formAdapter.setCurrentData(formData, false)
        updateUI(formData)
    }

    /**
     * Listener callback. A fix is taken when the form has none yet, or when it is more accurate (a
     * smaller accuracy radius) and not older than the form creation time minus the maximum
     * location age. For example, a fresh fix of 20 m replaces a stored 50 m one.
     */
    protected fun onLocationReceived(location: Location?) {
        val formData = getInput(null)
        val locationDate = Date(getFormCreationDate().getTime() - 1000 * preferenceManager!!.getLong(R.string.pref_key_max_location_age, resources!!.getInteger(R.integer.pref_default_max_location_age).toLong()))

        if (location != null && (formData.location == null || formData.location.accuracy > location.accuracy && location.time >= locationDate.getTime())) {
            formAdapter.setCurrentValue("location", location, false)

            // Once a fix is at least as accurate as MAX_ACCURACY, location updates stop; a coarser
            // fix keeps the listener running.
            if (location.accuracy <= MAX_ACCURACY) {
                locationListener?.stop()
            }

            // Every accepted fix is reverse geocoded, and the result arrives later on the event
            // bus.
            invokeGeocoder(location)
        }
    }

    /**
     * Acts only while a capture is pending, and resets the flag first. Exactly one granted result
     * starts takePhoto again, which now takes the branch with permission granted.
     */
    @OnPermissionRequestResult(CAMERA_PERMISSION_REQUEST)
    fun onCameraPermissionRequestResult(permissions: Array<String>, grantResults: IntArray) {
        if (takePhotoOnGrant) {
            takePhotoOnGrant = false
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto()
            }
        }
    }

    /**
     * Returns true only when it started its own back stack. Callers from the trip item list are
     * left to the normal back handling, and otherwise EXTRA_USE_UP_NAVIGATION decides.
     */
    private fun navigateUp(): Boolean {
        val caller = intent.getStringExtra(AbaCliKActivity.EXTRA_CALLER)

        if (TripItemListActivity.TAG == caller) {
            return false
        }

        // Builds the stack inbox, then the tile list for the current item, so that back from the
        // list leads to the inbox.
        if (intent.getBooleanExtra(ItemDetailsActivity.EXTRA_USE_UP_NAVIGATION, false)) {
            val intent = ItemListActivity.createTileIntent(this, getItem())
            TaskStackBuilder.create(this)
                    .addNextIntent(Intent(this, InboxActivity::class.java))
                    .addNextIntent(intent)
                    .startActivities()

            ActivityUtils.applyTransitionsOnLeave(this)

            return true
        }

        return false
    }

    private fun invokeGeocoder(location: Location) {
        invokeGeocoder(LatLng(location.latitude, location.longitude))
    }

    /**
     * Starts reverse geocoding as a service. A GeoObjectDto posted on the event bus is handled by
     * onEventMainThread below.
     */
    private fun invokeGeocoder(latLng: LatLng) {
        // start service to get human readable address
        val geocodingIntent = NominatimService.createReverseGeocodingIntent(this, latLng.latitude, latLng.longitude)
        AbaLog.d(TAG, "Geocoding: $latLng")
        startService(geocodingIntent)
    }

    /**
     * The geocoded place is used only when the form has no place yet, so a place the user picked
     * on the map is not replaced. It is set as non-user input.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(geoObjectDto: GeoObjectDto?) {
        val data = getInput(null)
        if (data.geoObject == null) {
            formAdapter.setCurrentValue("geoObject", Convert.geoObjectFromDto(geoObjectDto), false)
        }
    }

    /**
     * Refreshes only the attachment whose upload finished.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(signedEvent: PdfSigner.UploadFinishedEvent) {
        attachmentsAdapter?.refresh(signedEvent.attachmentId)
    }

    /**
     * After a download, the whole list is refreshed. The attachments id matches no branch in
     * onChangesFinished, so the call ends in updateUI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ItemFileService.OnAttachmentDownloadedEvent?) {
        attachmentsAdapter?.refresh()
        onChangesFinished(R.id.attachments, null, true)
    }

    /**
     * Only the project sync matters here: once projects arrive, the single-project match for the
     * activity type is tried again and pushed only if it changed something.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncEvent(apiCall: RefreshDataManager.API_CALL) {

        when (apiCall) {

            RefreshDataManager.API_CALL.GET_ALL_PROJECTS -> {
                val formData = formAdapter.data!!
                // need to update project field with new value
                if (setRelatedProjectForActivityType(formData)) {
                    formAdapter.setCurrentData(formData, true)
                    updateUI(formData)
                }
            }

            else -> {
            }
        }

    }

    /**
     * A form without a unit is judged by the default unit of the item type.
     */
    protected fun isTemporal(activityData: FormData): Boolean {
        return (activityData.unit?: itemManager!!.getDefaultUnit(itemType)).isTemporal
    }

    /**
     * Undoes the event bus registration from onPreBind and stops any location updates still
     * running.
     */
    override fun onDestroy() {
        eventBus.unregister(this)
        locationListener?.stop()
        super.onDestroy()
    }

    /**
     * Returns begin + quantity rounded to minutes, but only for temporal units and when quantity
     * is neither null nor -1. For example, 09:00 + 5,400,000 ms gives 10:30.
     */
    private fun getEndDate(data: FormData): Date? {
        val beginDate = data.beginDate
        val quantity = data.quantity

        return if (beginDate != null && quantity != null && quantity != -1L && isTemporal(data)) {
            CalendarUtils.roundToMinutes(Date(beginDate.getTime() + quantity))
        } else null

    }


    /**
     * Brings data and visibility in line with the item constraints, the layout config and the
     * account. Values that are not allowed or not visible are cleared from data, so the caller
     * must push data back afterwards. Every constraints[...]!! lookup requires itemManager to
     * return an entry for attachments, project, workPackage, activityType, end, internalComment,
     * externalComment and comment.
     */
    private fun applyConstraints(data: FormData) {

        val business = data.account?.business == true

        // For a timesheet item the date, quantity, unit, rate, amount and currency inputs are made
        // read-only, and the quantity row and the background are recoloured.
        item?.let { item ->
            if (item.timesheet) {
                binding.quantityRow.setBackgroundColor(Color.parseColor("#ff1677cb"))
                binding.backgroundView.setBackgroundColor(Color.parseColor("#ff1677cb"))
                formAdapter.setEditable(false, R.id.begin_date_time_view)
                formAdapter.setEditable(false, R.id.end_date_time_view)
                formAdapter.setEditable(false, R.id.quantity_text)
                formAdapter.setEditable(false, R.id.quantity_unit_text)
                formAdapter.setEditable(false, R.id.rate_text)
                formAdapter.setEditable(false, R.id.amount_text)
                formAdapter.setEditable(false, R.id.currency_spinner)
            }
        }

        // Remove values that are not assignable in the context of the account
        data.activityType?.takeIf { itemManager.isAssignableInContextOf(it, data.account) == false }?.let { data.activityType = null }
        // takeIf compares with false, so a null answer from isAssignableInContextOf keeps the
        // value; only an explicit false clears it.
        data.project?.takeIf { itemManager.isAssignableInContextOf(it, data.account) == false }?.let { data.project = null }
        data.workPackage?.takeIf { itemManager.isAssignableInContextOf(it, data.account) == false }?.let { data.workPackage = null }
        data.folder?.takeIf { itemManager.isAssignableInContextOf(it, data.account) == false }?.let { data.folder = null }

        // The constraints come from a temporary item. createItem has side effects: it stores a new
        // geo object and may update the address and product labels.
        val constraints = itemManager.getItemConstraints(createItem(data))
        // The attachments row shows when attachments are mandatory, when the layout names them
        // explicitly, or when the data already has attachments.
        val showAttachments = (constraints["attachments"]!!.condition == PropertyConstraint.LinkConstraint.MANDATORY
                || viewExplicitlyInLayout(LayoutConfig.Property.ATTACHMENTS) || data.attachments != null)

        val showSignature = (viewExplicitlyInLayout(LayoutConfig.Property.SIGNATURE) || data.signature != null)

        setVisibility(binding.attachmentsLayout.id, showAttachments)
        setVisibility(binding.signatureLayout.id, showSignature)

        val abacusSettings = accountManager.getAbacusSettings(accountManager.currentAccount)

        // The project row is hidden when the settings make projects time controlled, when the
        // constraint is NONE, when the layout leaves it out, or for an ABANINJA current account.
        var showProject = (!(abacusSettings?.isProjIsTimeControl() == true)
                && constraints["project"]!!.condition != PropertyConstraint.LinkConstraint.NONE
                && viewInLayoutProperty(LayoutConfig.Property.PROJECT)
                && (accountManager.currentAccount == null
                || accountManager.currentAccount?.typeEnum != AbaCliKAccount.Type.ABANINJA))

        // For a constant project, a constant value is looked up by remoteId in the form's account,
        // which then must not be null. Without a constant value, data.project is set to null.
        if (constraints["project"]!!.constant) {
            var project: Enumerator? = null
            if (constraints["project"]!!.constantValue != null) {
                val dao = daoSession.enumeratorDao
                project = dao.queryBuilder()
                        .where(EnumeratorDao.Properties.Type.eq(Enumerator.Type.PROJECT.id))
                        .where(EnumeratorDao.Properties.AccountId.eq(data.account!!.id))
                        .where(EnumeratorDao.Properties.RemoteId.eq(constraints["project"]!!.constantValue))
                        .unique()
                if (project == null) {
                    notificationManager.log(LogMessage.Level.ERROR, TAG, "cannot find project " + constraints["project"]!!.constantValue, null)
                }
            }
            data.project = project
            data.project?.takeIf { itemManager.isAssignableInContextOf(it, data.account) == false }?.let { data.project = null; notificationManager.log(LogMessage.Level.ERROR, TAG, "project is not assignable: " + constraints["project"]!!.constantValue, null) }
        }
        // A hidden project is cleared, so it cannot reach the saved item.
        if (!showProject) {
            data.project = null
        }
        setVisibility(binding.projectLayout.id, showProject)
        formAdapter.setEditable(formAdapter.isEditable() && constraints["project"]!!.constant == false, R.id.project_spinner)

        // The resolved project is used only below, to require a remoteId before work packages are
        // shown.
        var project = itemManager.resolveLinks(data.project, data.account)

        // Unlike the project, a constant work package without a constant value keeps whatever data
        // already holds.
        if (constraints["workPackage"]!!.constant) {
            if (constraints["workPackage"]!!.constantValue != null) {
                val dao = daoSession.enumeratorDao
                data.workPackage = dao.queryBuilder()
                        .where(EnumeratorDao.Properties.Type.eq(Enumerator.Type.WORK_PACKAGE.id))
                        .where(EnumeratorDao.Properties.AccountId.eq(data.account!!.id))
                        .where(EnumeratorDao.Properties.RemoteId.eq(constraints["workPackage"]!!.constantValue))
                        .unique()
                if (data.workPackage == null) {
                    notificationManager.log(LogMessage.Level.ERROR, TAG, "cannot find workPackage " + constraints["workPackage"]!!.constantValue, null)
                }
            }
            data.workPackage?.takeIf { itemManager.isAssignableInContextOf(it, data.account) == false }?.let { data.workPackage = null; notificationManager.log(LogMessage.Level.ERROR, TAG, "workPackage is not assignable: " + constraints["workPackage"]!!.constantValue, null) }
        }
        // All of these must hold: constraint not NONE, layout shows WORK_PACKAGE, the project row
        // is shown, the account is business, and the resolved project exists with a remoteId.
        val showWorkPackage = (constraints["workPackage"]!!.condition != PropertyConstraint.LinkConstraint.NONE
                && viewInLayoutProperty(LayoutConfig.Property.WORK_PACKAGE)
                && showProject && business && project != null && project.remoteId != null)

        val workPackage = data.workPackage

        // A work package survives only if its row is shown, an account and a project are set, and
        // isValidWorkPackage accepts the combination; any other case clears it.
        if (workPackage != null) {
            if (showWorkPackage) {
                val account = data.account
                if(account != null) {
                    val projectToCheck = data.project
                    if(projectToCheck != null) {
                        if(!itemManager.isValidWorkPackage(account, projectToCheck, workPackage)) {
                            data.workPackage = null
                        }
                    } else {
                        data.workPackage = null
                    }
                } else {
                    data.workPackage = null
                }
            } else {
                data.workPackage = null
            }
        }

        setVisibility(binding.workPackageLayout.id, showWorkPackage)
        formAdapter.setEditable(formAdapter.isEditable() && constraints["workPackage"]!!.constant == false, R.id.work_package_spinner)

        var showActivityType = (constraints["activityType"]!!.condition != PropertyConstraint.LinkConstraint.NONE
                && viewInLayoutProperty(LayoutConfig.Property.ACTIVITY_TYPE))


        // As with work packages, a constant activity type without a constant value leaves the
        // current value alone.
        if (constraints["activityType"]!!.constant) {
            if (constraints["activityType"]!!.constantValue != null) {
                val dao = daoSession.enumeratorDao
                data.activityType = dao.queryBuilder()
                        .where(EnumeratorDao.Properties.Type.eq(Enumerator.Type.ACTIVITY_TYPE.id))
                        .where(EnumeratorDao.Properties.AccountId.eq(data.account!!.id))
                        .where(EnumeratorDao.Properties.RemoteId.eq(constraints["activityType"]!!.constantValue))
                        .unique()
                if (data.activityType == null) {
                    notificationManager.log(LogMessage.Level.ERROR, TAG, "cannot find activityType " + constraints["activityType"]!!.constantValue, null)
                }
            }
            data.activityType?.takeIf { itemManager.isAssignableInContextOf(it, data.account) == false }?.let { data.activityType = null; notificationManager.log(LogMessage.Level.ERROR, TAG, "activityType is not assignable: " + constraints["activityType"]!!.constantValue, null) }
        }
        // A hidden activity type is cleared so it is not saved.
        if (!showActivityType) {
            data.activityType = null
        }
        setVisibility(binding.activityTypeLayout.id, showActivityType)
        formAdapter.setEditable(formAdapter.isEditable() && constraints["activityType"]!!.constant == false, R.id.activity_type_spinner)

        if (accountManager.currentAccount?.typeEnum == AbaCliKAccount.Type.ABANINJA) {
            // A new item (item null) counts as editable; only an explicit false from isEditable
            // disables the pickers.
            val editable = item?.let { itemManager.isEditable(it) } != false
            binding.productSpinner.isEnabled = editable
            binding.addressSpinner.isEnabled = editable
            binding.productSlider.isEnabled = editable
            binding.addressSlider.isEnabled = editable

            // A billable activity type shows the address and product pickers. A non-billable one
            // hides them and calls clearProduct, which for a loaded item writes the cleared
            // product to the database at once. Without an activity type the pickers stay as they
            // are.
            data.activityType?.let { enumerator ->
                if (enumerator.isBillable) {
                    binding.addressSpinner.visibility = View.VISIBLE
                    binding.productSpinner.visibility = View.VISIBLE
                } else {
                    binding.productSpinner.visibility = View.GONE
                    binding.addressSpinner.visibility = View.GONE
                    clearProduct()
                }
            }

            // The timesheet subclass never shows the product picker.
            if (this is TimesheetDetailsActivity) {
                binding.productSpinner.visibility = View.GONE
            }
        }

        // The end date is shown only when its constraint is not NONE and the layout shows
        // DATE_TIME.
        setVisibility(R.id.end_date_time_view, constraints["end"]!!.condition != PropertyConstraint.LinkConstraint.NONE
                && viewInLayoutProperty(LayoutConfig.Property.DATE_TIME))

        // NONE, and any value not listed, hides the internal text; ALLOWED and MANDATORY show it.
        val showInternalText = (when (constraints["internalComment"]!!.condition) {
            PropertyConstraint.LinkConstraint.NONE -> false
            PropertyConstraint.LinkConstraint.ALLOWED -> true
            PropertyConstraint.LinkConstraint.MANDATORY -> true
            else -> false
        })

        val showExternalText = (when (constraints["externalComment"]!!.condition) {
            PropertyConstraint.LinkConstraint.NONE -> false
            PropertyConstraint.LinkConstraint.ALLOWED -> true
            PropertyConstraint.LinkConstraint.MANDATORY -> true
            else -> false
        })

        // The plain comment also counts AUTOMATIC as visible, unlike the internal and external
        // texts.
        val showComment = (when (constraints["comment"]!!.condition) {
            PropertyConstraint.LinkConstraint.NONE -> false
            PropertyConstraint.LinkConstraint.ALLOWED -> true
            PropertyConstraint.LinkConstraint.AUTOMATIC -> true
            PropertyConstraint.LinkConstraint.MANDATORY -> true
            else -> false
        })

        // Both text fields also require an account that is not ABANINJA; data.account!! makes an
        // account a precondition at this point.
        val internalTextVisible = (showInternalText && viewInLayoutProperty(LayoutConfig.Property.INTERNAL_TEXT)
                && data.account!!.typeEnum != AbaCliKAccount.Type.ABANINJA)

        val externalTextVisible = (showExternalText && viewInLayoutProperty(LayoutConfig.Property.EXTERNAL_TEXT)
                && data.account!!.typeEnum != AbaCliKAccount.Type.ABANINJA)

        val commentVisible = viewInLayoutProperty(LayoutConfig.Property.COMMENT) && showComment

        setVisibility(binding.internalCommentLayout.id, internalTextVisible)

        setVisibility(binding.externalCommentLayout.id, externalTextVisible)

        setVisibility(binding.commentLayout.id, commentVisible)

        // Hidden texts are set to null so that values entered earlier are not carried into the
        // item.
        if (!internalTextVisible) {
            data.internalText = null
        }

        if (!externalTextVisible) {
            data.externalText = null
        }

        if (!commentVisible) {
            data.comment = null
        }

        // The item property component adapter receives the adjusted data last, after all clearing
        // above.
        updateDynamicProperties(data)
    }

    /**
     * Shows or hides the view with this id; hidden views use GONE, so they take no space in the
     * layout.
     */
    private fun setVisibility(id: Int, visible: Boolean) {
        val view = findViewById<View>(id)
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Builds a fresh item from the form, updates the timer and total views, and schedules a
     * validation job bound to the CREATED lifecycle scope that reports to
     * validationResultListener. It also hides the folder row when there is no layout config, and
     * for ABANINJA accounts hides the end date when the unit type is D.
     */
    final fun updateUI(formData: FormData) {
        val item = createItem(formData)

        updateQuantityUI(item)

        val job = newJob(object : Task<ValidationResult> {
            override fun execute(callbacks: TaskCallbacks): ValidationResult {
                return itemManager.validate(this@ActivityDetailsActivity, item, itemManager.createItemProperties(item, formData.customProperties), 0)
            }
        })
                .inScope(TaskManager.LifecycleScope.CREATED)
                .notify(validationResultListener)
        validationJob.schedule(job)

        if (layoutConfig == null) {
            setVisibility(binding.folderLayout.id, false)
        }

        if (accountManager.currentAccount?.typeEnum == AbaCliKAccount.Type.ABANINJA) {
            val unit: Unit = formData.unit
            if (unit.type == Unit.Type.D) {
                setVisibility(R.id.end_date_time_view, false)
            }
        }
    }

    /**
     * A new, unsaved Item built from the current input on each call. Timer code reads item.id from
     * it, so its id comes from originalItem or itemId.
     */
    final fun getItem(): Item {
        return createItem(getInput(null))
    }
    /**
     * Like getItem, but an item without an id is first inserted with status CREATED, and itemId
     * and item are updated. Anything that needs a database row, such as attachments, signatures or
     * starting a timer, goes through this getter, and the attachments adapter is rebound each
     * time.
     */
    private val persistentItem: Item
        get() {
            val item = createItem(getInput(null))
            // Items not yet stored locally are inserted first
            if (item.id == null) {
                item.statusEnum = Item.Status.CREATED
                itemManager.insert(item)
                itemId = item.id
                this.item = item
            }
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
        // A stored item is copied field by field. A new one only gets a begin date: EXTRA_DATE
        // from the intent, or the form creation time rounded to minutes. The barcode row is shown
        // only for an item with a non-blank barcode and a layout that allows BARCODE.
        return FormData().also {
            if (item != null) {
                it.account = item.account
                val timeSpans = itemManager.getTimeSpans(item)
                // An item with recorded time spans is treated as tracked in hours. matches then
                // keeps its activity type only if that is an ACTIVITY_TYPE with the H unit code.
                // Without time spans, type is null and any activity type is kept.
                val type =
                    if (timeSpans?.isEmpty() == false) {
                        Unit.Type.H
                    } else {
                        null
                    }
                binding.barcodeLayout.visibility =
                    if (!StringUtils.isNullOrBlank(item.barcodeId) &&
                        viewInLayoutProperty(LayoutConfig.Property.BARCODE)
                    ) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                // A stored -1, the automatic marker, appears as 0 in the form.
                it.quantity = if (item.quantity == -1L) 0 else item.quantity
                it.unit = itemManager.getCurrentUnit(item)
                it.beginDate = item.date
                // getEndDate reads the unit, begin date and quantity set on the lines above, so
                // this line must stay after them.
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
                // A stored position is turned back into a Location, and its time is restored only
                // when posTime was stored as well.
                if (item.posLat != null && item.posLon != null) {
                    // Rebuild the location from the stored position fields.
                    it.location = Location("")
                    it.location!!.latitude = item.posLat
                    it.location!!.longitude = item.posLon
                }
                if (it.location != null && item.posTime != null) {
                    it.location!!.time = item.posTime
                }
                it.signature = itemManager.getSignatureAttachment(item)
                it.customProperties = itemManager.loadItemProperties(item)
            } else {
                binding.barcodeLayout.visibility = View.GONE
                val current = CalendarUtils.roundToMinutes(formCreationDate)
                it.beginDate = intent.getSerializableExtra(ItemDetailsActivity.EXTRA_DATE) as Date? ?: current
            }
        }
    }

    /**
     * Stores a pending geo object, then builds a new Item. It keeps the identity of the edited
     * item, or otherwise uses itemId with a newly generated remoteId on each call. It restores
     * address and product from the stored item, refreshes their labels and copies the form fields.
     * Subclasses may override it.
     */
    protected open fun createItem(formData: FormData): Item {
        persistReferencedEntities(formData)
        return Item().apply {
            __setDaoSession(daoSession)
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
                // Address and product are taken from the stored item only when none is selected
                // yet, so a new pick in this screen is not overwritten.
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
            // Empty labels get their placeholder text and style here, so every call to createItem
            // also repairs the labels.
            val addressLabel = binding.addressLabelText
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
            // Position fields are copied from the form's location only while the new item has
            // none, and are set to null when the form has no location.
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
            quantityUnitCode = formData.unit!!.type.code
            // A CURRENCY unit keeps only amount and currency; quantity and rate are set to null.
            if (formData.unit!!.type == Unit.Type.CURRENCY) {
                quantity = null
                hourlyRate = null
                amount = formData.amount
                currency = formData.currency
            } else {
                // Untouched quantity keeps the value the form was loaded with, but only if the
                // unit type code is unchanged; otherwise it is null. For example, after switching
                // from H to a km unit without typing, quantity becomes null. For a temporal unit,
                // updateQuantityUI treats a null quantity as time tracking.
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
            // amount ends up as the result of calculateAmount, which is 0 when quantity is null or
            // -1, or rate is null.
            amount = calculateAmount(formData)
            // The timesheet flag is copied from the loaded item; a new item is never a timesheet.
            timesheet = this@ActivityDetailsActivity.item?.timesheet ?: false
        }
    }

    /**
     * Remembers the contact so that onSave stores it, and shows its label in the normal text
     * style.
     */
    private fun handleFilledAddressView(address: Contact) {
        this.address = address
        binding.addressLabelText.run {
            text = address.label
        }
        TextViewCompat.setTextAppearance(binding.addressLabelText, R.style.textStyle)
    }

    /**
     * Shows the placeholder text in the no-value style. The address field is not changed.
     */
    internal fun handleEmptyAddressView() {
        binding.addressLabelText.text = getString(R.string.address_missing)
        TextViewCompat.setTextAppearance(binding.addressLabelText, R.style.textStyle_noValue)
    }

    /**
     * Remembers the product so that onSave stores it, and shows its description in the normal text
     * style.
     */
    private fun handleFilledProductView(productService: ProductService) {
        this.productService = productService
        binding.labelTextProduct.text = productService.productDescription
        TextViewCompat.setTextAppearance(binding.labelTextProduct, R.style.textStyle)
    }

    /**
     * Product placeholder, set the same way as the address one.
     */
    private fun handleEmptyProductView() {
        binding.labelTextProduct.text = getString(R.string.product_missing)
        TextViewCompat.setTextAppearance(binding.labelTextProduct, R.style.textStyle_noValue)
    }

    /**
     * amount = scaled quantity times rate, rounded up to three decimals and converted by
     * moneyAmountToFixed. The rate's Long is read with the rate converter's scale, or scale 0 for
     * other converters. For example, quantity 1.5 and rate 12550 at scale 2 give 1.5 × 125.50 =
     * 188.250. Conversion errors are shown or logged, and the result is then 0.
     */
    private fun calculateAmount(data: FormData): Long {
        try {
            val quantity = data.quantity
            val rate = data.rate
            val quantityConverter = formAdapter.getConverter<CharSequence, Long>(R.id.quantity_text)
            val rateConverter = formAdapter.getConverter<CharSequence, Long>(R.id.rate_text)
            if (quantity != null && quantity != -1L && rate != null) {
                val totalQuantity = Convert.getScaledValue(quantityConverter, quantity)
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
        // An unsaved item has no timer, so nothing happens. Without an open time span the user
        // only gets an info message; the pause result is reported only when showMessage is true.
        val item = getItem()
        if (item.id == null) {
            return
        }
        val timeSpan = itemManager.getActiveTimeSpan(item)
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
        // The form is re-read after the timer starts, so the timer views show the new open span.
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
        // Unsaved items are skipped here; doStart reaches this method with an item already
        // inserted by persistentItem.
        if (item.id == null) {
            return
        }
        // Only one open span per item: if one is already running, the user is told and nothing is
        // started.
        val timeSpan = itemManager.getActiveTimeSpan(item)
        if (timeSpan.isPresent) {
            WidgetUtil.showInfo(
                this, getString(
                    R.string.info_timer_is_active
                )
            )
            return
        }
        // Before a timer starts on a non-temporal unit, the activity type is cleared in the form.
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
        // After stopping, the item's total tracked time becomes the form's quantity, as user
        // input; a null total leaves the field unchanged. The local item copy gets the same value,
        // and updateUI re-reads the input.
        val item = getItem()
        if (item.id == null) {
            return
        }
        doStopItem(item, showMessage, causingAction)
        val totalTime = itemManager.getTotalTimeSpan(item, false)
        if (totalTime != null) {
            getFormAdapter().setCurrentValue(R.id.quantity_text, totalTime, true)
        }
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
        // Unsaved items are skipped. The stop result is reported only when showMessage is true.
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
        // The result arrives in onScanned under REQUEST_SCAN.
        val scanIntent = Intent(baseContext, BarcodeActivity::class.java)
        startActivityForResult(
            scanIntent,
            REQUEST_SCAN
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
        // Returning true consumes the long press, so the normal click does not also start a scan.
        doStop(true, ZoneTrigger.Type.MANUALLY)
        return true
    }

    /**
     * Stops timer polling while the screen is in the background; onResume starts it again through
     * updateUI.
     */
    override fun onPause() {
        super.onPause()
        stopUIUpdates(timerUpdateRunnable)
    }

    /**
     * Quantity and rate feed the total amount and the validation, so the UI is recomputed for them
     * before the base handles the change.
     */
    override fun onChange(viewId: Int, value: Any?): Boolean {
        if (viewId == R.id.quantity_text || viewId == R.id.rate_text) {
            updateUI(getInput(null))
        }
        return super.onChange(viewId, value)
    }

    /**
     * The !! -free cast still relies on getComponentAdapterOrThrow, which throws when no adapter
     * is registered for item_properties.
     */
    private fun updateDynamicProperties(data: FormData) {
        (formAdapter.getComponentAdapterOrThrow(R.id.item_properties) as ItemPropertyComponentAdapter?)
            ?.updateProperties(data, false)
    }


    /**
     * Decides what a scanned code means: the pause or stop code from the preferences, the item's
     * own barcode (toggle its timer), or a new code. A new code opens the switch dialog if the
     * item already has a barcode; otherwise it is assigned and used to fill the enumerators and
     * either a quantity or a started timer.
     */
    @OnActivityResult(REQUEST_SCAN)
    fun onScanned(resultCode: Int, intent: Intent?) {
        val barcode = if (resultCode == Activity.RESULT_OK && intent != null) {
            intent.getStringExtra(BarcodeActivity.EXTRA_BARCODE)
        }
        else {
            null
        }
        
        if (barcode != null) {
            val preferenceManager = preferenceManager
            val item = getItem()

            // hasActiveTimeSpan looks at every open span, not just this item's, while doPause and
            // doStop then act on the current item.
            val timeSpans = itemManager.activeTimeSpans
            val hasActiveTimeSpan = timeSpans.isNotEmpty()

            if (barcode == preferenceManager.get(R.string.pref_key_barcode_for_pause)) {
                if (hasActiveTimeSpan) {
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
                if (hasActiveTimeSpan) {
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
                // Scanning the item's own barcode toggles it: an open span is stopped, otherwise a
                // timer is started without messages.
                val activeTimeSpanOpt = itemManager.getActiveTimeSpan(item)

                if (activeTimeSpanOpt.isPresent) {
                    doStop(true, Type.BARCODE)
                }
                else {
                    doStart(false, Type.BARCODE)
                }
            }
            else {
                // An item that already carries a barcode is not relabelled. The dialog lets the
                // user switch, and the answer comes back in onSwitchBarcode.
                if (!StringUtils.isNullOrBlank(item.barcodeId)) {
                    val args = Bundle()
                    args.putString(SwitchBarcodeDialogFragment.KEY_BARCODE, barcode)

                    val fragment = SwitchBarcodeDialogFragment()
                    fragment.arguments = args
                    fragment.show(supportFragmentManager, SwitchBarcodeDialogFragment::class.java.name)
                }
                else {
                    binding.barcodeText.text = barcode
                    binding.barcodeLayout.visibility =
                            if (this.viewInLayoutProperty(LayoutConfig.Property.BARCODE)) View.VISIBLE else View.GONE

                    // Allow new barcode to impact activity type, project and work package

                    onScannedActivityType(resultCode, intent)
                    // These handlers read EXTRA_BARCODE from the same intent again and apply any
                    // activity type, project or work package the code names.
                    onScannedProject(resultCode, intent)
                    onScannedWorkPackage(resultCode, intent)

                    // Find quantity from barcode

                    val quantity = findScannedQuantity(barcode)
                    // A barcode with a quantity fills the quantity field; one without a quantity
                    // starts the timer instead.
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

    /**
     * Picks the last time span and treats it as running when it has no end. It starts or stops
     * polling, chooses the child of each of the four flippers and updates the timer and total
     * text. For example, a temporal unit with null quantity, one open span and no other running
     * span in this account gives flipper1=2, flipper2=1, flipper3=1 and flipper4=1.
     */
    private fun updateQuantityUI(item: Item) {
        val timeSpans = itemManager.getTimeSpans(item)

        val data = formAdapter.data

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
        // Only open spans of other items in the same account count as others running; spans in
        // other accounts do not change the flippers.
        val hasOtherActive = activeTimers.any { timeSpan -> timeSpan.item.accountId == accountId }
        val hasQuantity = item.quantity != null
        val isTemporal = this.isTemporal(data)
        // Time tracking means a temporal unit with no fixed quantity; a typed quantity turns the
        // timer views off.
        val isTimeTracking = !hasQuantity && isTemporal

        // Manage UI polling

        if (activeTimeSpan == null) {
            stopUIUpdates(timerUpdateRunnable)
        }
        else {
            startUIUpdates(timerUpdateRunnable)
        }

        // Flipper 1

        flip(binding.flipper1, if (isTimeTracking && !hasOtherActive) {
            // Child 1 is shown while tracking with no open span and child 2 while one is open;
            // child 0 covers every other case, including another item of the account already
            // running.
            if (activeTimeSpan == null) 1 else 2
        }
        else {
            0
        })

        // Flipper 2

        flip(binding.flipper2, if (isTimeTracking && hasTimers) 1 else 0)

        // Flipper 3

        flip(binding.flipper3, if (!hasOtherActive && !hasQuantity) {
            // Among items without a fixed quantity and with no other running item, child 1 needs
            // no barcode, existing spans and a temporal unit; a barcode or no spans gives child 2.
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

        flip(binding.flipper4, if (hasTimers) 1 else 0)

        // Update result based on flipper state

        if (currentTimeSpan != null) {
            updateTimer(currentTimeSpan)
        }

        // updateTotal reads flipper4, which was just set to 0 or 1, so its two branches cover
        // every case.
        updateTotal(item, timeSpans)
    }

    /**
     * Stops the current item's timer and creates a new item for the scanned barcode. The new item
     * copies the account, activity type, currency, folder, rate, payment medium, project, unit
     * code and type, gets the current date, a new remoteId and status CREATED. The work package
     * and quantity are not copied. Its timer starts, and its edit screen opens above the inbox.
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
        item.remoteId = uuidGenerator.generate()
        item.quantityUnitCode = originalItem.quantityUnitCode
        item.statusEnum = Item.Status.CREATED
        item.type = originalItem.type

        val type = Type.BARCODE

        doStopItem(originalItem, false, type)

        // An activity type or project named by the new barcode replaces the one copied from the
        // old item.
        val activityType = findScannedActivityType(barcode)
        if (activityType != null) {
            item.activityType = activityType
        }

        val project = findScannedProject(barcode)
        if (project != null) {
            item.project = project
        }

        // The item must be inserted before doStartItem, which skips items without an id.
        itemManager.insert(item)
        doStartItem(item, false, type)

        val intent = createEditIntent(this, item, null)
        TaskStackBuilder.create(this)
                .addNextIntent(Intent(this, InboxActivity::class.java))
                .addNextIntent(intent)
                .startActivities()

        ActivityUtils.applyTransitionsOnEnter(this, intent)

    }

    /**
     * Shows the span's length, up to now for an open span. For example, a start of 10:00:00 and
     * now 10:01:05 give 65,000 ms, formatted by the HH:MM:SS converter.
     */
    private fun updateTimer(timeSpan: TimeSpan) {
        val startTime = timeSpan.start.time
        val endTime = if (timeSpan.end != null) {
            timeSpan.end.time
        }
        else {
            System.currentTimeMillis()
        }
        
        binding.timerText.text = Convert.DURATION_CONVERTER_HH_MM_SS.convertBack(endTime - startTime, null)
    }

    private fun updateTotal(item: Item, timeSpans: List<TimeSpan>) {
        // Child 0 shows the computed amount in the form's currency, for an account that is not
        // remote; otherwise the text is cleared. Child 1 shows the total tracked time together
        // with the number of spans in a plural string.
        when (binding.flipper4.displayedChild) {
            0 -> {
                val data = getInput(null)!!

                val account = data.account
                val currency = Convert.currencyFromCode(data.currency)

                val converter = CurrencyAmountConverter(true, currency, null, null)

                binding.totalAmount.text = if (account != null && !account.typeEnum!!.remote) {
                    resources.getString(R.string.total_amount, data.currency,
                            converter.convertBack(calculateAmount(data), null))
                }
                else {
                    null
                }
            }
            1 -> {
                val totalTime = itemManager.getTotalTimeSpan(item, true)

                if (totalTime != null) {
                    val numberOfSpans = timeSpans.size
                    
                    binding.totalDuration.text = resources.getQuantityString(R.plurals.total_duration, 
                            numberOfSpans, 
                            numberOfSpans,
                            Convert.DURATION_CONVERTER_HH_MM_SS.convertBack(totalTime.toLong(), null))
                }
            }
            else -> {
                // flip only ever sets flipper4 to 0 or 1, so reaching this branch means the
                // flipper was changed elsewhere.
                throw AssertionError()
            }
        }
    }

    /**
     * Clicking the place opens the map picker. Clearing empties only the adapter's item here.
     */
    @ProvidesAdapter(forComponent = R.id.geo_object_chooser)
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
                adapter.setItem(null)
            }
        })
        
        return adapter
    }

    /**
     * The map opens at the first position found: the selected place's coordinates, then the item's
     * stored position, then the form's current location. With none of them the map starts without
     * a position.
     */
    protected fun showGeoObjectSelectionActivity(selectedGeoObject: GeoObject?) {
        val data = getInput(null)!!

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
        // The map is put in expense-by-distance mode only for an EXPENSE_TYPE activity type whose
        // unit code equals the unit_km string resource.
        val isKmExpense = activityType?.valueUnitCode == getString(R.string.unit_km)
        
        val color = themeColor(R.attr.colorPrimary)

        val intent = if (initial == null) {
            GoogleMapsActivity.createLbsIntent(this, color, isExpense && isKmExpense, false)
        }
        else {
            GoogleMapsActivity.createLbsIntent(this, initial, null, null, null, color, isExpense && isKmExpense, false)
        }

        intent.putExtra(EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in)
        intent.putExtra(EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in)

        // LBS_REQUEST identifies this map result.
        startActivityForResult(intent, GoogleMapsActivity.LBS_REQUEST)
    }

    /**
     * This spinner and the three below share getEnumeratorSpinnerAdapter and differ only in view
     * id and enumerator type.
     */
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
     * Writes the picked currency as its code into the currency field as user input.
     */
    @OnActivityResult(REQUEST_SELECT_CURRENCY)
    fun onCurrencySelected(resultCode: Int, intent: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            val currency = CurrencyListActivity.getSelection(daoSession, intent)
            formAdapter.setCurrentValue(R.id.currency_spinner, Convert.currencyToCode(currency), true)
        }
    }

    /**
     * Clearing empties the spinner and, when the cleared data loads to an attachment whose item
     * has an id, removes the signature from that item in the database.
     */
    @ProvidesAdapter(forComponent = R.id.signature_spinner)
    fun makeSignatureSpinnerAdapter(): SignatureSpinnerAdapter {
        val adapter = SignatureSpinnerAdapter(this)
        adapter.setActionListener(object : SignatureSpinnerAdapter.ItemActionListener {
            override fun onClick(v: View, data: SignatureDetailsActivity.Data?) {
                // Opens the adapter's current signature, not the clicked data; the result returns
                // under REQUEST_SIGNATURE.
                val intent = SignatureDetailsActivity.createIntent(this@ActivityDetailsActivity, adapter.item)
                intent.putExtra(EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in)
                intent.putExtra(EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in)

                startActivityForResult(intent, REQUEST_SIGNATURE)
            }

            override fun onLongClick(v: View, data: SignatureDetailsActivity.Data?): Boolean {
                return false
            }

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

    /**
     * Koin's inject is lazy, so each of these is resolved on first access and not at construction.
     */
    private val uuidGenerator by inject<UuidGenerator>()
    private val eventBus by inject<EventBus>()
    private val abaCliKAccountManager by inject<AbaCliKAccountManager>()
    private val barcodeParser by inject<BarcodeParser>()
    private val appConfigUtils by inject<AppConfigUtils>()
    private val appLockState by inject<AppLockState>()
    internal val dbHelper by inject<DBHelper>()
    internal val refreshDataManager by inject<RefreshDataManager>()

    /**
     * The theme from the intent extra, 0 if missing, is passed on to the viewers. PDFs open in the
     * PDF viewer through a content URI, images in the attachment viewer, and other files through
     * FileUtil.displayNative. Deleting works only while the form is editable, and then the list
     * and UI are refreshed.
     */
    private fun makeAttachmentsAdapter(): AttachmentsAdapter =
        AttachmentsAdapter(this).also { adapter ->
            val theme = intent.getIntExtra(ActivityUtils.EXTRA_THEME, 0)

            adapter.setActionListener(object : AttachmentsAdapter.ActionListener {
                override fun onAddClicked() {
                    showAddAttachmentDialog()
                }

                // A long press on add opens the same dialog as a normal click.
                override fun onAddLongClicked() {
                    showAddAttachmentDialog()
                }

                override fun onOpen(attachment: Attachment) {
                    val attachmentFile = itemManager.getAttachmentFile(attachment)
                    if (MimeUtils.`is`(attachment.mimeType, MediaType.PDF)) {
                        PdfViewActivity.openPdfViewer(
                                this@ActivityDetailsActivity,
                                null,
                                ExtensibleFileProvider.getUriForFile(
                                        this@ActivityDetailsActivity,
                                        Constants.CONTENT_AUTHORITY_FILES,
                                        attachmentFile),
                                theme,
                                REQUEST_PDF_VIEWER,
                                0
                        )
                    } else if (MimeUtils.`is`(attachment.mimeType, MediaType.ANY_IMAGE_TYPE)) {
                        val intent = AttachmentViewActivity.createIntent(
                                this@ActivityDetailsActivity,
                                attachmentFile,
                                theme
                        )
                        startActivity(intent)
                    } else {
                        FileUtil.displayNative(
                                this@ActivityDetailsActivity,
                                attachmentFile,
                                attachmentFile.name,
                                0
                        )
                    }
                }

                override fun onDelete(attachment: Attachment) {
                    if (!isEditable()) return

                    try {
                        itemManager.delete(attachment)
                        adapter.refresh()
                        updateUI(formAdapter.data)
                    } catch (e: Exception) {
                        newMessage().withLevel(Level.ERROR).withTitle("Failed to delete document")
                                .forThrowable(e).show()
                    }
                }
            })
        }

    /**
     * One instance per enumerator spinner, created in getEnumeratorSpinnerAdapter. A click needs
     * an account, restricts the dialog by the current selections and, for work packages, needs a
     * parent project. Any pick is then passed to selectEnumerator for the spinner's view id.
     */
    inner class EnumerationActionListener(
        @field:IdRes @param:IdRes internal val itemViewId: Int,
        private val enumeration: Enumerator.Type
    ) : EnumeratorSpinnerAdapter.ItemActionListener {
        internal val activity get() = this@ActivityDetailsActivity

        override fun onClick(view: View, enumerator: Enumerator?) {
            val data = getInput(null)
            if (data.account == null) {
                newMessage()
                    .withLevel(Level.WARN)
                    .withMessage(R.string.validation_error_missing_account)
                    .show()
                return
            }

            val restrictingEnumerators = itemManager.resolveRestrictingEnumerators(
                data.account,
                enumeration,
                data.project,
                data.workPackage,
                data.activityType,
                data.folder
            )

            // selectedId is the database id of the current value of this spinner's kind, or 0 when
            // there is none or the type is not one of the four listed.
            val type = AbaEnumerators.mapTypeFromLegacy(enumeration)

            // Stays null for every enumeration except WORK_PACKAGE.
            var parentProjectId: Long? = null
            // id of the value currently selected for this enumeration, 0 if none
            var selectedId = 0L

            when (type) {
                AbaEnumerators.EnumeratorType.PROJECT -> selectedId = data.project?.id ?: 0L
                AbaEnumerators.EnumeratorType.WORK_PACKAGE -> selectedId = data.workPackage?.id ?: 0L
                AbaEnumerators.EnumeratorType.ACTIVITY_TYPE -> selectedId = data.activityType?.id ?: 0L
                AbaEnumerators.EnumeratorType.FOLDER -> selectedId = data.folder?.id ?: 0L
                else -> {}
            }

            when (enumeration) {
                Enumerator.Type.WORK_PACKAGE -> {
                    val project = data.project
                    // A local project without a remoteId is replaced by its linked enumerator. If
                    // there is no link, or no project at all, a warning explains which case
                    // applies and the dialog is not opened.
                    val linkedProject = if (project != null && project.remoteId == null) {
                        itemManager.getLinkedEnumerator(project, data.account)
                    } else {
                        project
                    }

                    // The project found here becomes the parent for the work package dialog.
                    // Without one the dialog is never opened.
                    if (linkedProject != null) {
                        parentProjectId = linkedProject.id
                    } else {
                        if (data.project == null) {
                            newMessage()
                                .withLevel(Level.WARN)
                                .withMessage(R.string.validation_error_missing_project)
                                .show()
                        } else {
                            newMessage()
                                .withLevel(Level.WARN)
                                .withMessage(R.string.notification_text_project_has_no_work_packages)
                                .show()
                        }
                        return
                    }
                }
                else -> {}
            }

            // The final flag is true only in the timesheet subclass and only for the activity type
            // dialog.
            val abaEnumerators = AbaEnumerators(AbaEnumerators.mapTypeFromLegacy(enumeration))
            abaEnumerators.restrictingEnumerators = ArrayList<Enumerator>().apply { addAll(restrictingEnumerators) }
            abaEnumerators.parentId = parentProjectId

            abaEnumerators.showDialog(
                this@ActivityDetailsActivity,
                object : AbaEnumeratorDialog.EnumeratorListener {
                    override fun enumeratorSelected(enumerator: Enumerator) {
                        val input = getInput(null)
                        selectEnumerator(input, itemViewId, enumerator, true)
                    }

                    override fun createAndSelectEnumerator(enumerator: Enumerator) {}
                },
                selectedId,
                this@ActivityDetailsActivity is TimesheetDetailsActivity && enumeration == Enumerator.Type.ACTIVITY_TYPE
            )
        }

        /**
         * Each scannable type has its own request code, so the result reaches the matching
         * onScanned handler; the folder type and any other type throw.
         */
        override fun onScan(source: View) {
            val requestCode = when (enumeration) {
                Enumerator.Type.PROJECT -> REQUEST_SCAN_PROJECT
                Enumerator.Type.WORK_PACKAGE -> REQUEST_SCAN_WORK_PACKAGE
                Enumerator.Type.ACTIVITY_TYPE -> REQUEST_SCAN_ACTIVITY_TYPE
                else -> throw AssertionError(enumeration)
            }
            startActivityForResult(
                    Intent(baseContext, BarcodeActivity::class.java),
                    requestCode
            )
        }

        /**
         * Clearing passes null through selectEnumerator, so the constraints and UI are refreshed
         * the same way as for a pick.
         */
        override fun onClear(view: View, item: Enumerator) {
            selectEnumerator(formAdapter.data, itemViewId, null, true)
        }

        override fun onLongClick(view: View, item: Enumerator): Boolean = false
    }

    /**
     * The component may be wrapped in an InputLayout, so the inner input view is taken first. Its
     * adapter then gets the account that limits the offered values.
     */
    private fun updateEnumeratorSpinner(@IdRes itemViewId: Int, account: AbaCliKAccount) {
        var view: View? = formAdapter.getComponent(itemViewId)
        if (view is InputLayout) {
            view = view.inputView
        }

        if (view != null) {
            val adapter = (view as ItemView<*>).adapter as EnumeratorSpinnerAdapter?
            if (adapter != null) {
                adapter.account = account
            }
        }
    }

    /**
     * The dialog's two choices lead to takePhoto and addFile.
     */
    private fun showAddAttachmentDialog() {
        AddAttachmentDialog(object : AddAttachmentDialog.Listener {
            override fun openCameraClicked() {
                takePhoto()
            }

            override fun chooseFileClicked() {
                addFile()
            }
        }).display(this)
    }

    /**
     * Without the camera permission this only sends the request. With the permission it creates a
     * new .jpg attachment file, gets a content URI for it through the file provider and launches
     * the system camera app. The app lock is suppressed for a while before leaving, and the result
     * arrives in onPhotoTakenWithExternalApp.
     */
    protected fun takePhoto() {
        if (ContextCompat.checkSelfPermission(
                baseContext,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf<String>(Manifest.permission.CAMERA),
                CAMERA_PERMISSION_REQUEST
            )
            // Set only when the permission request goes out, so the answer to this request can tell
            // that a photo capture is still pending. When permission is already granted, the
            // capture starts at once and the flag is left unchanged.
            takePhotoOnGrant = true
        } else {
            val attachmentFile = itemManager.newAttachmentFile(".jpg")
            val attachmentFileUri =
                ExtensibleFileProvider.getUriForFile(
                    this,
                    Constants.CONTENT_AUTHORITY_FILES,
                    attachmentFile
                )
            try {
                val intent = CameraUtils.createSystemCameraAppIntent(this, attachmentFileUri)
                val userData = Bundle()
                // The target file and its content URI travel with this request as user data, because
                // the camera app writes into the URI and the result handler needs to know which
                // file was filled.
                userData.putSerializable("attachmentFile", attachmentFile)
                userData.putParcelable("attachmentFileUri", attachmentFileUri)
                appLockState.suppressTemporarily()

                startActivityForResultWithUserData(intent, REQUEST_TAKE_ATTACHMENT_PHOTO_WITH_CAMERA_APP, null, userData)
            } catch (e: Exception) {
                newMessage().withLevel(Level.ERROR).withTitle("Failed to take photo").forThrowable(e).show()
            }
        }
    }

    /**
     * Needs an accountId and returns silently without one. The current contact's id, or 0, is
     * preselected. Refreshing from the server is offered unless the current account is STANDALONE.
     */
    private fun showAddressDialog() {
        val accountId = accountId ?: return
        val delegate = ContactPickerDelegate(
            dbHelper,
            accountId,
            object : ContactPickerDelegate.OnContactSelectedListener {
                override fun onContactSelected(contact: Contact) {
                    handleFilledAddressView(contact)
                }
            },
            address?.id ?: 0
        )
        AbaLookupDialog.Builder(delegate, delegate)
            .setHint(R.string.contact_picker_header)
            .setTheme(R.style.AbaBottomSheetDialog)
            .setIsRefresh(accountManager.currentAccount?.typeEnum != AbaCliKAccount.Type.STANDALONE)
            .build()
            .display(this)
    }

    /**
     * Same setup as showAddressDialog, for products.
     */
    private fun showProductsDialog() {
        val accountId = accountId ?: return
        val delegate = ProductPickerDelegate(
            dbHelper,
            accountId,
            object : ProductPickerDelegate.OnProductSelectedListener {
                override fun onProductSelected(productService: ProductService) {
                    handleFilledProductView(productService)
                }
            },
            productService?.id ?: 0
        )
        AbaLookupDialog.Builder(delegate, delegate)
            .setHint(R.string.product_picker_header)
            .setTheme(R.style.AbaBottomSheetDialog)
            .setIsRefresh(accountManager.currentAccount?.typeEnum != AbaCliKAccount.Type.STANDALONE)
            .build()
            .display(this)
    }

    /**
     * Only JPEG, PNG, PDF and the Excel and Word formats, old and OOXML, are offered in the
     * document picker.
     */
    protected fun addFile() {
        try {
            val pickIntent =
                IntentUtils.createSelectDocument(
                    arrayOf(
                        MediaType.JPEG.toString(),
                        MediaType.PNG.toString(),
                        MediaType.PDF.toString(),
                        MediaType.MICROSOFT_EXCEL.toString(),
                        MediaType.OOXML_SHEET.toString(),
                        MediaType.MICROSOFT_WORD.toString(),
                        MediaType.OOXML_DOCUMENT.toString()
                    ),
                    getString(R.string.activity_pick_file)
                )
            // The chosen document comes back under REQUEST_SELECT_ATTACHMENT_FILE.
            startActivityForResult(pickIntent, REQUEST_SELECT_ATTACHMENT_FILE)
        } catch (e: Exception) {
            notificationManager.newMessage()
                .fromActivity(this)
                .withLevel(Level.ERROR)
                .withTitle("Failed to add file")
                .forThrowable(e)
                .show()
        }
    }

    companion object {

        // region Logging
        private val TAG = ActivityDetailsActivity::class.java.name
        // endregion

        // region Request and activity result codes
        private const val REQUEST_SELECT_CURRENCY = 2
        private const val REQUEST_TAKE_ATTACHMENT_PHOTO = 6
        private const val REQUEST_TAKE_ATTACHMENT_PHOTO_WITH_CAMERA_APP = 7
        private const val REQUEST_SELECT_ATTACHMENT_FILE = 8
        private const val REQUEST_SCAN = 9
        private const val REQUEST_SCAN_ACTIVITY_TYPE = 10
        private const val REQUEST_SCAN_PROJECT = 11
        private const val REQUEST_SCAN_WORK_PACKAGE = 12
        private const val REQUEST_SIGNATURE = 13
        private const val REQUEST_PDF_VIEWER = 14
        // endregion

        private val PROPERTY_COMPONENTS: BiMap<String, Int> = ImmutableBiMap.Builder<String, Int>()
            .put("quantity", R.id.quantity_text)
            .put("duration", R.id.total_duration)
            .put("location", R.id.geo_object_chooser)
            .put("project", R.id.project_spinner)
            .put("workPackage", R.id.work_package_spinner)
            .put("activityType", R.id.activity_type_spinner)
            .put("start", R.id.begin_date_time_view)
            .put("end", R.id.end_date_time_view)
            .put("comment", R.id.comment_text)
            .put("internalComment", R.id.internal_text)
            .put("externalComment", R.id.external_text)
            .put("attachments", R.id.attachments)
            .put("userFields", R.id.item_properties)
            .put("hourlyRate", R.id.rate_text).build()

        /**
         * The ABANINJA subset has no location, project, work package, internal or external
         * comment, or user field entries.
         */
        private val PROPERTY_COMPONENTS_NINJA: BiMap<String, Int> = ImmutableBiMap.Builder<String, Int>()
            .put("quantity", R.id.quantity_text)
            .put("duration", R.id.total_duration)
            .put("activityType", R.id.activity_type_spinner)
            .put("start", R.id.begin_date_time_view)
            .put("end", R.id.end_date_time_view)
            .put("comment", R.id.comment_text)
            .put("attachments", R.id.attachments)
            .put("hourlyRate", R.id.rate_text).build()

        /**
         * Maps a layout property value to the property name and layout row it controls; onPreBind
         * passes this map or the full one to AndroidLayoutConfig.configure. ImmutableMap.Builder
         * rejects duplicate keys when build runs.
         */
        private val CONFIGURABLE_COMPONENTS_NINJA: Map<String, ViewConfig> = (ImmutableMap.Builder<String, ViewConfig>()
            .put(LayoutConfig.Property.ACTIVITY_TYPE.value, ViewConfig("activityType", R.id.activity_type_layout))
            .put(LayoutConfig.Property.UNIT_PRICE.value, ViewConfig(null, R.id.rate_layout))
            .put(LayoutConfig.Property.DATE_TIME.value, ViewConfig(null, R.id.date_time_layout))
            .put(LayoutConfig.Property.COMMENT.value, ViewConfig("comment", R.id.comment_layout))
            .put(LayoutConfig.Property.ATTACHMENTS.value, ViewConfig("attachments", R.id.attachments_layout))
            .put(LayoutConfig.Property.BARCODE.value, ViewConfig(null, R.id.barcode_layout))).build()

        /**
         * Full set for other accounts. Entries with a null name are rows without a matching item
         * property.
         */
        private val CONFIGURABLE_COMPONENTS: Map<String, ViewConfig> = (ImmutableMap.Builder<String, ViewConfig>()
            .put(LayoutConfig.Property.PROJECT.value, ViewConfig("project", R.id.project_layout))
            .put(LayoutConfig.Property.WORK_PACKAGE.value, ViewConfig("workPackage", R.id.work_package_layout))
            .put(LayoutConfig.Property.ACTIVITY_TYPE.value, ViewConfig("activityType", R.id.activity_type_layout))
            .put(LayoutConfig.Property.UNIT_PRICE.value, ViewConfig(null, R.id.rate_layout))
            .put(LayoutConfig.Property.DATE_TIME.value, ViewConfig(null, R.id.date_time_layout))
            .put(LayoutConfig.Property.SIGNATURE.value, ViewConfig(null, R.id.signature_layout))
            .put(LayoutConfig.Property.LOCATION.value, ViewConfig("location", R.id.geo_object_layout))
            .put(LayoutConfig.Property.FOLDER.value, ViewConfig(null, R.id.folder_layout))
            .put(LayoutConfig.Property.COMMENT.value, ViewConfig("comment", R.id.comment_layout))
            .put(LayoutConfig.Property.INTERNAL_TEXT.value, ViewConfig("internalComment", R.id.internal_comment_layout))
            .put(LayoutConfig.Property.EXTERNAL_TEXT.value, ViewConfig("externalComment", R.id.external_comment_layout))
            .put(LayoutConfig.Property.ATTACHMENTS.value, ViewConfig("attachments", R.id.attachments_layout))
            .put(LayoutConfig.Property.BARCODE.value, ViewConfig(null, R.id.barcode_layout))).build()
        private const val CAMERA_PERMISSION_REQUEST = 20



        /**
         * The listener is an inner instance bound to the given activity, so its clicks and scans
         * act on that screen.
         */
        protected fun getEnumeratorSpinnerAdapter(
                activity: ActivityDetailsActivity,
                @IdRes itemViewId: Int,
                enumeration: Enumerator.Type
        ): EnumeratorSpinnerAdapter {
            val adapter = EnumeratorSpinnerAdapter(
                    activity,
                    activity.preferenceManager,
                    activity.itemManager,
                    enumeration
            )
            adapter.actionListener = activity.EnumerationActionListener(itemViewId, enumeration)
            return adapter
        }

        /**
         * A null unit type accepts anything. A null enumerator is rejected. Otherwise the
         * enumerator must be an ACTIVITY_TYPE with the same unit code. For example, matches(type
         * with unit code H, H) is true and matches(null, H) is false.
         */
        protected fun matches(enumerator: Enumerator?, unitType: Unit.Type?): Boolean {
            return when {
                unitType == null -> true
                enumerator == null -> false
                else -> Enumerator.Type.ACTIVITY_TYPE.id == enumerator.type &&
                        enumerator.valueUnitCode == unitType.code
            }
        }

        /**
         * Leaves the flipper untouched when it already shows the requested child, and ignores a
         * null flipper.
         */
        private fun flip(viewFlipper: ViewFlipper?, child: Int) {
            if (viewFlipper != null && viewFlipper.displayedChild != child) {
                viewFlipper.displayedChild = child
            }
        }
    }
}
