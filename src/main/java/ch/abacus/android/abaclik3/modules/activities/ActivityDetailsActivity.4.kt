package ch.abacus.android.abaclik3.modules.activities

import android.app.TaskStackBuilder
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.view.View
import ch.abacus.android.abaclik2.activity.ActivityUtils
import ch.abacus.android.abaclik2.activity.activity.FormData
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity
import ch.abacus.android.abaclik2.activity.document.AttachmentsAdapter
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity
import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity
import ch.abacus.android.abaclik2.activity.item.ItemListActivity
import ch.abacus.android.abaclik2.activity.trip.TripItemListActivity
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Attachment
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.dialog.SwitchBarcodeListener
import ch.abacus.android.abaclik2.geo.ForegroundLocationListener
import ch.abacus.android.abaclik2.geo.geocoding.dto.GeoObjectDto
import ch.abacus.android.abaclik2.geo.geocoding.nominatim.NominatimService
import ch.abacus.android.abaclik2.persistence.Convert
import ch.abacus.android.abaclik2.signing.PdfSigner
import ch.abacus.android.abaclik2.sync.ItemFileService
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import ch.abacus.android.data.LayoutConfig
import ch.abacus.android.data.Unit
import ch.abacus.android.lib.annotation.OnPermissionRequestResult
import ch.abacus.android.lib.util.CalendarUtils
import ch.abacus.android.lib.util.android.ViewUtils
import ch.abacus.android.message.LogMessage
import com.google.android.gms.maps.model.LatLng
import com.google.common.collect.BiMap
import java.io.File
import java.util.ArrayList
import java.util.Date
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ActivityDetailsActivity : ItemDetailsActivity<FormData>(), SwitchBarcodeListener {

    private var attachmentsAdapter: AttachmentsAdapter? = null

    private var enableCamera: Boolean = false

    @JvmField
    internal var item: Item? = null

    private var locationListener: ForegroundLocationListener? = null

    private var takePhotoOnGrant = false

    override fun onInit(formData: FormData) {
        super.onInit(formData)
        refreshData(formData)

        val unit = getUnit(formData)
        // Currency units use the plain quantity converter instead of a unit-specific one.
        val converter = if (formData.unit.type!=Unit.Type.CURRENCY) itemManager!!.getUnitConverter(unit) else Convert.QUANTITY_CONVERTER
        formAdapter.setConverter(R.id.quantity_text, converter)

        val propertyMap = if (accountManager!!.currentAccount?.typeEnum?.equals(AbaCliKAccount.Type.ABANINJA) == true) PROPERTY_COMPONENTS_NINJA else PROPERTY_COMPONENTS
        for (entry in propertyMap.entries) {
            val hint = itemManager!!.getItemPropertyTranslation(this, formData.account, entry.key)
            if (hint != null)
                formAdapter.setHint(entry.value, hint)
        }
        attachmentsAdapter?.attachTo(item)

        // A new item is always editable.
        val editable = item == null || itemManager!!.isEditable(item)
        setEditable(editable)
        setUnit(formData, unit)

        // The camera is enabled only on the first start for an item that has no id yet, not after
        // a restart.
        enableCamera = !isRestarted() && (item == null || item!!.id == null)

        val geoObject = formData.geoObject
        if (editable && geoObject == null) {
            var location: LatLng? = if (item != null && item!!.posLat != null && item!!.posLon != null) LatLng(item!!.posLat!!, item!!.posLon!!) else null

            if (location == null) {
                // The preference is in seconds and is scaled to milliseconds. For example, 300
                // becomes 300000 ms, so the cutoff is five minutes before now.
                val lastLocationTime = Date(System.currentTimeMillis() - 1000 * preferenceManager!!.getLong(R.string.pref_key_max_location_age))
                // The && binds tighter than ||. Tracking starts only when no location is stored
                // yet, and either the item is new or its date lies inside the max-age window.
                if (formData.location == null && (item == null || item!!.date != null && item!!.date.after(lastLocationTime))) {
                    locationListener?.start(1000, 10f, 1000 * preferenceManager!!.getLong(R.string.pref_key_max_location_age))
                }
            }
        }

        // The map is cleared first so that repeated init calls do not add the accept action twice.
        optionsActionMap.clear()
        if (editable) {
            optionsActionMap.appendAction(R.drawable.ic_action_accept, R.string.action_accept) { this.saveAndFinish() }
        }

        notifyOptionsActionMapChanged()
    }

    override fun onFormDataSet(formData: FormData) {
        onChange(R.id.external_text, formData.externalText)
        onChange(R.id.internal_text, formData.internalText)
    }

    override fun onRefresh() {
        super.onRefresh()

        val formData = getInput(null)
        refreshData(formData)
    }


    private fun difference(item1: Item, item2: Item): List<String> {
        val diff = ArrayList<String>()
        for (field in item1.javaClass.declaredFields) {
            field.isAccessible = true
            val o1 = field.get(item1)
            val o2 = field.get(item2)

            // Fields are read by reflection, so only fields declared on Item itself are compared.
            // A null on one side counts as equal to 0L or to "CHF" on the other, so those pairs
            // are never reported as differences.
            if (o1 != o2 && !(o1 == null && o2 is Long && o2 == 0L) && !(o1 == null && o2 == "CHF")) {
                diff.add(field.name)
            }
        }
        return diff
    }


    override fun onCancel() {
        super.onCancel()
        if (isEditable()) {
            val formData = createItem(formAdapter.data as FormData)
            // Only items that already have an id are validated on cancel.
            if (formData.id != null) {
                itemManager!!.validate(this, formData, null, 1)
            }
        }
    }

    private fun attachFile(file: File, type: Attachment.Type, label: String) {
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

    private fun updateOrAddAttachments(attachments: List<Attachment>) {
        // An empty list returns before any item is fetched or the UI is refreshed.
        if (attachments.isEmpty())
            return

        val item = getPersistentItem()
        for (attachment in attachments) {
            itemManager!!.attach(attachment, item)
        }

        attachmentsAdapter?.attachTo(item)
        ViewUtils.scrollToEnd(getBinding().attachments.attachmentsList)

        updateUI(formAdapter.data as FormData)
    }

    private fun refreshData(formData: FormData) {
        formData.account?.let { attachmentsAdapter?.updateAccount(it) }
        updateEnumeratorSpinner(R.id.activity_type_spinner, formData.account)
        updateEnumeratorSpinner(R.id.project_spinner, formData.account)
        updateEnumeratorSpinner(R.id.work_package_spinner, formData.account)
        updateEnumeratorSpinner(R.id.folder_spinner, formData.account)

        applyConstraints(formData)

        // The rate is shown only for accounts whose type is not remote and when the layout
        // includes the unit price. When hidden, its value is cleared so no stale rate stays in the
        // form.
        val priceVisible = (formData.account?.let { !it.typeEnum!!.remote } ?: false) and viewInLayoutProperty(LayoutConfig.Property.UNIT_PRICE)
        if (!priceVisible) {
            formAdapter.setCurrentValue(R.id.rate_text, null, false)
        }
        formAdapter.setEditable(priceVisible, R.id.rate_text)

        getBinding().rateLayout.apply {
            visibility = if (priceVisible) View.VISIBLE else View.GONE
        }

        formAdapter.setCurrentData(formData, false)
        updateUI(formData)
    }

    protected fun onLocationReceived(location: Location?) {
        val formData = getInput(null)
        val locationDate = Date(getFormCreationDate().getTime() - 1000 * preferenceManager!!.getLong(R.string.pref_key_max_location_age, resources!!.getInteger(R.integer.pref_default_max_location_age)))

        // A fix is taken when none is stored yet. Otherwise it must be more accurate than the
        // stored one and no older than the max-age window before the form was created.
        if (location != null && (formData.location == null || formData.location.accuracy > location.accuracy && location.time >= locationDate.getTime())) {
            formAdapter.setCurrentValue("location", location, false)

            // Once a fix is within 30 m, listening stops. A fix that is less accurate keeps the
            // listener running for better ones.
            if (location!!.accuracy <= 30) {
                locationListener?.stop()
            }

            invokeGeocoder(location)
        }
    }

    @OnPermissionRequestResult(CAMERA_PERMISSION_REQUEST)
    fun onCameraPermissionRequestResult(permissions: Array<String>, grantResults: IntArray) {
        if (takePhotoOnGrant) {
            // The flag is cleared before the result is checked, so a later permission result never
            // triggers a photo unless a new request set the flag again.
            takePhotoOnGrant = false
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto()
            }
        }
    }

    private fun navigateUp(): Boolean {
        val caller = intent.getStringExtra(AbaCliKActivity.EXTRA_CALLER)

        // For trip list callers this returns false and leaves navigation to the default behaviour.
        if (TripItemListActivity.TAG == caller) {
            return false
        }

        if (intent.getBooleanExtra(ItemDetailsActivity.EXTRA_USE_UP_NAVIGATION, false)) {
            val intent = ItemListActivity.createTileIntent(this, getItem())
            // This rebuilds the back stack as inbox, then the item list.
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
        invokeGeocoder(LatLng(location!!.latitude, location.longitude))
    }

    private fun invokeGeocoder(latLng: LatLng) {
        // start service to get human readable address
        val geocodingIntent = NominatimService.createReverseGeocodingIntent(this, latLng.latitude, latLng.longitude)
        AbaLog.d(TAG, "Geocoding: $latLng")
        startService(geocodingIntent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(geoObjectDto: GeoObjectDto?) {
        val data = getInput(null)
        // The geocoded address is applied only while no geoObject is set, so an existing address
        // is never overwritten.
        if (data.geoObject == null) {
            formAdapter.setCurrentValue("geoObject", Convert.geoObjectFromDto(geoObjectDto), false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(signedEvent: PdfSigner.UploadFinishedEvent) {
        attachmentsAdapter?.refresh(signedEvent.attachmentId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ItemFileService.OnAttachmentDownloadedEvent<*>?) {
        attachmentsAdapter?.refresh()
        onChangesFinished(R.id.attachments, null, true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncEvent(apiCall: RefreshDataManager.API_CALL) {

        when (apiCall) {

            RefreshDataManager.API_CALL.GET_ALL_PROJECTS -> {
                val formData = formAdapter.data as FormData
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

    protected fun isTemporal(activityData: FormData): Boolean {
        return (activityData.unit?: itemManager!!.getDefaultUnit(itemType)).isTemporal()
    }

    override fun onDestroy() {
        // Unregistering and stopping location here keeps events and fixes from reaching a
        // destroyed activity.
        getEventBus().unregister(this)
        locationListener?.stop()
        super.onDestroy()
    }

    private fun getEndDate(data: FormData): Date? {
        val beginDate = data.beginDate
        val quantity = data.quantity

        // The quantity is added to the begin time in milliseconds, and -1 is excluded as a
        // sentinel. For example, a begin of 08:00 plus 5400000 gives 09:30.
        return if (beginDate != null && quantity != null && quantity != -1L && isTemporal(data)) {
            CalendarUtils.roundToMinutes(Date(beginDate!!.getTime() + quantity))
        } else null

    }

    companion object {

        private val TAG = ActivityDetailsActivity::class.java.name
        private const val CAMERA_PERMISSION_REQUEST = 20

        private lateinit var PROPERTY_COMPONENTS: BiMap<String, Int>
        private lateinit var PROPERTY_COMPONENTS_NINJA: BiMap<String, Int>
    }

}
