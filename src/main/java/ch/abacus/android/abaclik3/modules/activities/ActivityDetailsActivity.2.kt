package ch.abacus.android.abaclik3.modules.activities

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.abacus.android.abaclik2.activity.ActivityUtils
import ch.abacus.android.abaclik2.activity.AndroidLayoutConfig
import ch.abacus.android.abaclik2.activity.activity.FormData
import ch.abacus.android.abaclik2.activity.currency.CurrencyListActivity
import ch.abacus.android.abaclik2.activity.document.AttachmentsAdapter
import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.data.ProductService
import ch.abacus.android.abaclik2.data.ZoneTrigger
import ch.abacus.android.abaclik2.dialog.SwitchBarcodeListener
import ch.abacus.android.abaclik2.geo.ForegroundLocationListener
import ch.abacus.android.abaclik2.persistence.Convert
import ch.abacus.android.abaclik2.sync.base.SyncRequest
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.helpers.propertyConstraints.PropertyConstraintsHelper
import ch.abacus.android.abaclik3.libs.ui.AbaEnumerators
import ch.abacus.android.abaclik3.modules.routing.GoogleMapsUtils
import ch.abacus.android.data.LayoutConfig
import ch.abacus.android.lib.annotation.OnActivityResult
import ch.abacus.android.lib.util.android.ViewUtils
import ch.abacus.android.message.LogMessage
import java.util.Date

open class ActivityDetailsActivity : ItemDetailsActivity<FormData>(), SwitchBarcodeListener {

    companion object {

        /**
         * Form layout for accounts that are not ABANINJA, applied in onPreBind. comment_layout is
         * listed twice because it carries two columns.
         */
        private val CONFIGURABLE_COMPONENTS: Map<String, AndroidLayoutConfig.ViewConfig> = hashMapOf(
                FormMappingUtils.getHideColumn(R.id.activity_type_layout, ActivityDescriptor.ACTIVITY_TYPE),
                FormMappingUtils.getHideColumn(R.id.project_layout, ItemDescriptor.PROJECT),
                FormMappingUtils.getHideColumn(R.id.work_package_layout, ActivityDescriptor.WORK_PACKAGE),
                FormMappingUtils.getHideColumn(R.id.employee_time_layout, ActivityDescriptor.EMPLOYEE_TIME),
                FormMappingUtils.getHideColumn(R.id.employee_cost_layout, ActivityDescriptor.EMPLOYEE_COST),
                FormMappingUtils.getHideColumn(R.id.external_cost_layout, ActivityDescriptor.EXTERNAL_COST),
                FormMappingUtils.getHideColumn(R.id.employee_layout, ActivityDescriptor.EMPLOYEE),
                FormMappingUtils.getHideColumn(R.id.folder_layout, ActivityDescriptor.FOLDER),
                FormMappingUtils.getHideColumn(R.id.comment_layout, ActivityDescriptor.COMMENT),
                FormMappingUtils.getHideColumn(R.id.comment_layout, ItemDescriptor.ITEM_ENUMERATOR),
                FormMappingUtils.getHideColumn(R.id.internal_comment_layout, ActivityDescriptor.INTERNAL_COMMENT),
                FormMappingUtils.getHideColumn(R.id.external_comment_layout, ActivityDescriptor.EXTERNAL_COMMENT),
                FormMappingUtils.getHideGroup(R.id.signature_and_attachments_layout, ActivityDescriptor.SIGNATURE, DocumentDescriptor.ITEM_DOCUMENTS)
        )
        /**
         * ABANINJA variant: it shows activity type, project, work package and comment, and hides
         * costs, times, employee, folder and the extra comments.
         */
        private val CONFIGURABLE_COMPONENTS_NINJA: Map<String, AndroidLayoutConfig.ViewConfig> = hashMapOf(
                FormMappingUtils.getShowColumn(R.id.activity_type_layout, ActivityDescriptor.ACTIVITY_TYPE),
                FormMappingUtils.getShowColumn(R.id.project_layout, ItemDescriptor.PROJECT),
                FormMappingUtils.getShowColumn(R.id.work_package_layout, ActivityDescriptor.WORK_PACKAGE),
                FormMappingUtils.getHideColumn(R.id.employee_time_layout, ActivityDescriptor.EMPLOYEE_TIME),
                FormMappingUtils.getHideColumn(R.id.employee_cost_layout, ActivityDescriptor.EMPLOYEE_COST),
                FormMappingUtils.getHideColumn(R.id.external_cost_layout, ActivityDescriptor.EXTERNAL_COST),
                FormMappingUtils.getHideColumn(R.id.employee_layout, ActivityDescriptor.EMPLOYEE),
                FormMappingUtils.getHideColumn(R.id.folder_layout, ActivityDescriptor.FOLDER),
                FormMappingUtils.getShowColumn(R.id.comment_layout, ActivityDescriptor.COMMENT),
                FormMappingUtils.getShowColumn(R.id.comment_layout, ItemDescriptor.ITEM_ENUMERATOR),
                FormMappingUtils.getHideColumn(R.id.internal_comment_layout, ActivityDescriptor.INTERNAL_COMMENT),
                FormMappingUtils.getHideColumn(R.id.external_comment_layout, ActivityDescriptor.EXTERNAL_COMMENT),
                FormMappingUtils.getHideGroup(R.id.signature_and_attachments_layout, ActivityDescriptor.SIGNATURE, DocumentDescriptor.ITEM_DOCUMENTS)
        )
    }

    private var attachmentsAdapter: AttachmentsAdapter? = null

    internal var item: Item? = null

    private var layoutConfig: LayoutConfig? = null
    private var locationListener: ForegroundLocationListener? = null
    private var productService: ProductService? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = binding

        binding.productSpinner.setHint(getString(R.string.product))
        binding.productSlider.setOnClickListener { showProductsDialog() }
        binding.clearButtonProduct.setOnClickListener(ClearProductClickListener(binding, this))

        binding.addressSpinner.setHint(getString(R.string.addresses))
        binding.addressSlider.setOnClickListener { showAddressDialog() }
        binding.clearButtonAddress.setOnClickListener(ClearAddressClickListener(binding, this))

        binding.buttonScan.setOnLongClickListener { onLongClickScan() }

        val attachmentsAdapter = makeAttachmentsAdapter()
        this.attachmentsAdapter = attachmentsAdapter
        binding.attachments.attachmentsList.let { attachmentsList ->
            attachmentsList.adapter = attachmentsAdapter
            attachmentsList.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            attachmentsList.itemAnimator = DefaultItemAnimator()
        }

        binding.currencySpinner.setOnClickListener {
            val intent = CurrencyListActivity.createIntent(this,
                    daoSession, preferenceManager, Convert.currencyFromCode(formAdapter.data!!.currency), getInput(null)!!.account)
            intent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in)
            intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in)
            // Request code 2 is for the currency picker.
            startActivityForResult(intent, 2)
        }

        // adjust form if Ninja
        val isNinja = accountManager.currentAccount?.typeEnum == AbaCliKAccount.Type.ABANINJA
        // For Ninja, the Abacus-only views and the geo object are hidden. Otherwise only the Ninja
        // address and product views are hidden.
        if (isNinja) {
            // hides fields we don't need
            setNinjaViewsVisibility(true)
            setAbacusViewsVisibility(false)
            binding.geoObjectLayout.visibility = View.GONE
        } else {
            setNinjaViewsVisibility(false)
        }
    }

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
     * The cleared product is saved to the database at once, not on form save.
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

    override fun onPreBind(savedInstanceState: Bundle?) {
        super.onPreBind(savedInstanceState)

        layoutConfig = appConfigUtils.getActivityDetailsLayout()

        // adjust form if Ninja
        val isNinja = accountManager.currentAccount?.typeEnum == AbaCliKAccount.Type.ABANINJA
        if (isNinja) {
            AndroidLayoutConfig.configure(this, R.id.configurable_layout, CONFIGURABLE_COMPONENTS_NINJA, layoutConfig)
        } else {
            AndroidLayoutConfig.configure(this, R.id.configurable_layout, CONFIGURABLE_COMPONENTS, layoutConfig)
            // Location updates are only wired up for accounts that are not Ninja, and they are
            // delivered on the main looper.
            locationListener = object : ForegroundLocationListener(Handler(Looper.getMainLooper()), this) {
                override fun onLocationChanged(provider: String, location: Location) {
                    onLocationReceived(location)
                }
            }
        }

        focusContentView()
        eventBus.register(this)

        // An existing item counts as already saved once, so its validation results show straight
        // away.
        validationResultListener.setSaveAttempted(itemId != null)
    }

    override fun onChangesFinished(id: Int, value: Any?, userInput: Boolean) {
        var changed = false
        val data: FormData = getInput(null)!!
        when (id) {
            R.id.activity_type_spinner -> {
                applyConstraints(data)
                changed = true
            }
            R.id.begin_date_time_view -> {
                if (isTemporal(data)) {
                    // Editing either time first stops any running recording on this item, with the
                    // MANUALLY trigger.
                    doStopItem(getItem(), false, ZoneTrigger.Type.MANUALLY)
                    val beginDate = data.beginDate
                    if (beginDate != null && data.endDate != null) {
                        // if begin changes, adjust end
                        data.endDate = Date(beginDate.getTime()+ data.quantity!!)
                    }
                    changed = true
                }
            }
            R.id.end_date_time_view -> {
                if (isTemporal(data)) {
                    // Same stop as for the begin time, before the duration is recomputed from the
                    // new end.
                    doStopItem(getItem(), false, ZoneTrigger.Type.MANUALLY)
                    val beginDate = data.beginDate
                    val endDate = data.endDate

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
            R.id.quantity_text -> {
                // The -1 case is skipped so that an automatic duration never places the end one
                // millisecond before the begin.
                if (isTemporal(data) && data.beginDate != null && data.quantity != null && data.quantity != -1L) {
                    data.endDate = Date(data.beginDate!!.time + data.quantity!!)
                    changed = true
                }
            }
            R.id.project_spinner -> {
                applyConstraints(data)
                changed = true
            }
            R.id.currency_spinner ->
                // refresh amount when currency changes
                formAdapter.refresh(R.id.amount_text, R.id.rate_text)
        }

        // Data is only pushed back to the form when a handler changed it. Currency changes only
        // refresh the amount and rate fields.
        if (changed) {
            formAdapter.setCurrentData(data, true)
        }
        updateUI(data)
    }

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

    override fun onEditableStateChanged(componentIds: IntArray, isEditable: Boolean) {
        // Only an empty id array toggles the attachments list.
        if (componentIds.isEmpty()) {
            attachmentsAdapter?.setEditable(isEditable)
            if (isEditable) {
                // When editing is enabled the list jumps to the last attachment. For example, 3
                // attachments scroll to position 2.
                binding.attachments.attachmentsList.scrollToPosition((attachmentsAdapter?.itemCount?:0) - 1)
            }

            ViewUtils.setEnableStates(binding.attachments.attachmentsList, isEditable, isEditable, isEditable)
        }
    }

    override fun onMessage(requestCode: Int, level: LogMessage.Level, title: CharSequence, message: CharSequence) {
        notificationManager.newMessage()
                .withLevel(level)
                .withTitle(title)
                .withMessage(message)
                .show()
    }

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

    private fun setFocusOnQuantity() {
        if (formAdapter.getVisibility(R.id.quantity_text) == View.VISIBLE) {
            formAdapter.getComponent(R.id.quantity_text)?.requestFocus()
        }
    }


    @OnActivityResult(123)
    open fun onGoogleGeoObjectSelected(resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            val locationData = GoogleMapsUtils.LocationData(data, this)
            //set geo object
            val geoObject = GoogleMapsUtils.getSelectionResult(dbHelper, locationData)
            formAdapter.setCurrentValue("geoObject", geoObject, true)

            // set distance
            val distanceKm = GoogleMapsUtils.getDistanceResult(locationData)
            GoogleMapsUtils.setDestinationData(this.item, dbHelper, locationData)

            // Comment, quantity and amount are only filled in when a distance is known. The geo
            // object and destination are stored either way.
            if(distanceKm != null) {
                formAdapter.setCurrentValue("comment", locationData.label, true)
                formAdapter.setCurrentValue("quantity", distanceKm.toLong(), true)
                val pricePerMeter = 10
                // The amount is 10 per kilometre after toLong. For example, 12 km gives quantity
                // 12 and amount 120, and any fraction is dropped.
                formAdapter.setCurrentValue("amount", pricePerMeter.toLong()*distanceKm.toLong(), true)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        updateUI(getInput(null)!!)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Without an up target, the default home handling applies.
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

    fun onEnumeratorSelected(enumerator: Enumerator?, id: Int) {
        val data: FormData = getInput(null)!!
        selectEnumerator(data, id, enumerator, true)
    }

    @OnActivityResult(14)
    fun onPdfViewer(resultCode: Int, data: Intent?) {
        // Only result code 1 reports an error. Cancel and OK stay silent.
        if (resultCode == 1) {
            newMessage()
                    .withLevel(LogMessage.Level.ERROR)
                    .withTitle(R.string.error_title_cannot_open_attachment)
                    .withMessage(R.string.error_unexpected)
                    .show()
        }
    }

    private fun selectEnumerator(data: FormData, id: Int, enumerator: Enumerator?, isUserInput: Boolean) {
        val dataAccount = data.account
        // The constraint sync runs only for syncable accounts with a resolved remote id. A failure
        // is logged and the selection still goes ahead.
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
        // The enumerator is written into the data first, because the constraints and the project
        // lookup below read it from the data.
        formAdapter.setDtoValue(data, id, enumerator)
        applyConstraints(data)

        setRelatedProjectForActivityType(data)

        // if activity type changes, set default quantity
        if (enumerator?.typeEnum == Enumerator.Type.ACTIVITY_TYPE && (data.quantity == null || data.quantity == 0L)) {
            val unit = data.unit
            data.quantity = PropertyConstraintsHelper.getDefaultQuantity(enumerator, unit.type)
        }

        formAdapter.setCurrentData(data, isUserInput)
        updateUI(data)
        // A form that is not time based cannot keep a recording running, so it is stopped here.
        if (!isTemporal(data)) {
            doStop(false, ZoneTrigger.Type.MANUALLY)
        }
    }

    /**
     * The project is only set when the activity type allows exactly one project. Returns true only
     * if that replaced a different project.
     */
    private fun setRelatedProjectForActivityType(data: FormData): Boolean {
        if(data.activityType != null) {
            val enumerators = AbaEnumerators(AbaEnumerators.EnumeratorType.PROJECT)
            val restrictingActivityType = data.activityType!!
            enumerators.restrictingEnumerators = arrayListOf(restrictingActivityType)

            val matchedEnumerators = itemManager.getEnumerators(enumerators.filter, null)
            if(matchedEnumerators.size == 1) {
                if(data.project?.id != matchedEnumerators.get(0).id) {
                    data.project = matchedEnumerators[0]
                    return true
                }
            }
        }
        return false
    }
}
