package ch.abacus.android.abaclik3.modules.activities

import android.os.Bundle
import androidx.viewbinding.ViewBinding
import ch.abacus.android.abaclik2.activity.AndroidLayoutConfig.ViewConfig
import ch.abacus.android.abaclik2.activity.activity.FormData
import ch.abacus.android.abaclik2.activity.base.FormActivity
import ch.abacus.android.abaclik2.activity.document.AttachmentsAdapter
import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity
import ch.abacus.android.abaclik2.barcode.Barcode
import ch.abacus.android.abaclik2.barcode.BarcodeParser
import ch.abacus.android.abaclik2.data.Contact
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.data.ProductService
import ch.abacus.android.abaclik2.databinding.ActivityDetailsActivityBinding
import ch.abacus.android.abaclik2.dialog.SwitchBarcodeListener
import ch.abacus.android.abaclik2.geo.ForegroundLocationListener
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.manager.RefreshDataManager
import ch.abacus.android.abaclik2.persistence.Convert
import ch.abacus.android.abaclik2.persistence.DbHelper
import ch.abacus.android.abaclik2.persistence.UUIDGenerator
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.abaclik3.base.AppConfigUtils
import ch.abacus.android.abaclik3.base.AppLockState
import ch.abacus.android.data.LayoutConfig
import com.google.common.collect.BiMap
import com.google.common.collect.ImmutableBiMap
import com.google.common.collect.ImmutableMap
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import java.io.IOException
import java.math.BigDecimal
import java.net.URISyntaxException

/**
 * PROPERTY_COMPONENTS lives in the companion object, so it is initialised before this superclass
 * constructor call reads it.
 */
open class ActivityDetailsActivity : ItemDetailsActivity<FormData>(
    FormData::class.java, Item.Type.ACTIVITY,
    PROPERTY_COMPONENTS, FormActivity.SaveMode.AUTO_SAVE
), SwitchBarcodeListener {

    private val dbHelper: DbHelper by inject()

    // region Layout configuration
    private var layoutConfig: LayoutConfig? = null
    // endregion

    // region Geolocation
    private var locationListener: ForegroundLocationListener? = null
    private var address: Contact? = null
    // endregion

    // region Camera
    private var enableCamera = false
    private var takePhotoOnGrant = false
    // endregion

    // region Attachments
    private var attachmentsAdapter: AttachmentsAdapter? = null
    // endregion

    // region Barcode
    private val barcodeParser: BarcodeParser by inject()
    // endregion

    // region Product service
    private var productService: ProductService? = null
    // endregion

    // region Update duration timer
    private val eventBus: EventBus by inject()
    private val appLockState: AppLockState by inject()

    // Recomputes the quantity shown from the current form input
    private val timerUpdateRunnable = Runnable { updateQuantityUI(createItem(getInput(null))) }
    // endregion

    private val abaCliKAccountManager: AbaCliKAccountManager by inject()
    private val appConfigUtils: AppConfigUtils by inject()
    private val uuidGenerator: UUIDGenerator by inject()
    private val refreshDataManager: RefreshDataManager by inject()

    internal var item: Item? = null

    /**
     * The cast only holds because getLayoutBinding inflates ActivityDetailsActivityBinding;
     * changing one requires changing the other.
     */
    private val binding
        get() = baseBinding as ActivityDetailsActivityBinding

    /**
     * A parse failure is logged and yields null, the same result as a barcode without an activity
     * type, so callers cannot tell the two apart.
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

        // A null barcode also lands here, because the safe call makes activityTypeId null.
        return if (barcode?.activityTypeId == null) {
            null
        } else itemManager.getEnumeratorByBarcode(getInput(null).account, barcode.activityTypeId, Enumerator.Type.ACTIVITY_TYPE)
    }

    /**
     * Returns null when the barcode has no quantity, but 0 when the quantity is present and not a
     * valid number.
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
                // The quantity field's own converter sets the scale, so the stored unscaled value
                // matches what the quantity field itself would store.
                val converter = formAdapter.getConverter<Any, Any>(R.id.quantity_text)
                value = Convert.getUnscaledValue(converter, BigDecimal(barcode.quantity))
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                AbaLog.wtf(TAG, e)
                // A malformed quantity falls back to 0 instead of null, so the scan still sets the
                // field.
                value = 0L
            }
        }

        return value
    }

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

        // A null barcode also lands here, because the safe call makes projectId null.
        return if (barcode?.projectId == null) {
            null
        } else itemManager.getEnumeratorByBarcode(getInput(null).account, barcode.projectId, Enumerator.Type.PROJECT)
    }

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

        // A null barcode also lands here, because the safe call makes workPackageId null.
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
        // Without a layout configuration or its property list, every view counts as present; only
        // a configured list can hide a view.
        return layoutConfig?.properties == null || layoutConfig!!.properties.contains(viewName)
    }

    /**
     * Check if a view is explicitly in the DetailsActivity layout.
     *
     * @param viewName the name of the view to query from the layout
     * @return flag
     */
    private fun viewExplicitlyInLayout(viewName: String?): Boolean {
        // Unlike viewInLayout, a missing configuration means false, so only views the
        // configuration names return true.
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
        // Unsaved referenced entities are stored before the state is written; the non-null
        // assertion throws if the form has no data at this point.
        persistReferencedEntities((formAdapter.data as FormData?)!!)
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
            // Only geo objects without an id are inserted, so saving the state repeatedly does not
            // insert the same object again.
            itemManager.insertOrUpdate(formData.geoObject)
        }
    }

    /**
     * This binding type must match the cast in the binding getter.
     */
    override fun getLayoutBinding(): ViewBinding {
        return ActivityDetailsActivityBinding.inflate(layoutInflater)
    }

    companion object {

        // region Logging
        private val TAG = ActivityDetailsActivity::class.java.name
        // endregion

        // region Request and activity result codes
        private const val REQUEST_SELECT_CURRENCY = 2
        /**
         * These codes tell activity results apart, so each value must stay unique within this
         * class.
         */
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
         * This map uses the same names and view ids as PROPERTY_COMPONENTS, for a smaller set of
         * properties.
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
         * Keyed by LayoutConfig.Property values; some entries carry no property name, only the
         * layout id. build() throws on a duplicate key.
         */
        private val CONFIGURABLE_COMPONENTS_NINJA: Map<String, ViewConfig> = (ImmutableMap.Builder<String, ViewConfig>()
            .put(LayoutConfig.Property.ACTIVITY_TYPE.value, ViewConfig("activityType", R.id.activity_type_layout))
            .put(LayoutConfig.Property.UNIT_PRICE.value, ViewConfig(null, R.id.rate_layout))
            .put(LayoutConfig.Property.DATE_TIME.value, ViewConfig(null, R.id.date_time_layout))
            .put(LayoutConfig.Property.COMMENT.value, ViewConfig("comment", R.id.comment_layout))
            .put(LayoutConfig.Property.ATTACHMENTS.value, ViewConfig("attachments", R.id.attachments_layout))
            .put(LayoutConfig.Property.BARCODE.value, ViewConfig(null, R.id.barcode_layout))).build()

        /**
         * The full set of configurable sections. ImmutableMap.Builder keeps insertion order and
         * throws on a duplicate key at build().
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
    }
}
