package ch.abacus.android.abaclik3.modules.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import ch.abacus.android.abaclik2.activity.activity.FormData
import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity
import ch.abacus.android.abaclik2.activity.signature.SignatureDetailsActivity
import ch.abacus.android.abaclik2.data.Attachment
import ch.abacus.android.abaclik2.data.Contact
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.data.ProductService
import ch.abacus.android.abaclik2.dialog.SwitchBarcodeListener
import ch.abacus.android.abaclik2.persistence.Convert
import ch.abacus.android.abaclik2.util.android.ImageUtils
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.helpers.propertyConstraints.PropertyConstraintsHelper
import ch.abacus.android.data.Unit
import ch.abacus.android.lib.annotation.OnActivityResult
import ch.abacus.android.lib.barcode.activity.BarcodeActivity
import ch.abacus.android.lib.viewmodel.conversion.Converter
import ch.abacus.android.lib.viewmodel.conversion.numeric.FixedPointConverter
import ch.abacus.android.message.LogMessage
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Details screen for an activity item, edited through FormData. It also handles results from the
 * camera, file picker, barcode scanner and signature screens by their request codes.
 */
open class ActivityDetailsActivity : ItemDetailsActivity<FormData>(),
    SwitchBarcodeListener {

    private var productService: ProductService? = null
    var item: Item? = null // the item, null for a new activity
    var address: Contact? = null

    /**
     * Unit for the form's activity type, or the item type's default unit when no activity type is
     * set.
     */
    private fun getUnit(data: FormData): Unit {
        var activityType = data.activityType
        val valueUnitDescriptiveName: String?
        var valueUnitCode: String? = null
        if (activityType != null) {
            // Prefer the linked enumerator when it uses the same unit
            val linkedEnumerator = itemManager.getLinkedEnumerator(activityType, data.account)
            // The linked enumerator replaces the activity type only when its unit code matches.
            // The unit code therefore never changes here; only the descriptive name may come from
            // the linked enumerator.
            if (linkedEnumerator != null && linkedEnumerator.valueUnitCode == activityType.valueUnitCode) {
                activityType = linkedEnumerator
            }
            valueUnitCode = activityType.valueUnitCode
            valueUnitDescriptiveName = activityType.valueUnitDescriptiveName
        } else {
            valueUnitDescriptiveName = null
        }
        val unit = if (activityType != null)
            itemManager.getUnit(valueUnitCode, valueUnitDescriptiveName)
        else
            itemManager.getDefaultUnit(itemType)
        return unit
    }

    /**
     * Moves the current quantity or amount onto the field that fits the new unit. Currency units
     * use the amount field; all other units use the quantity field.
     */
    private fun setUnit(dto: FormData, unit: Unit) {
        val formAdapter = formAdapter

        // Falls back to the default unit so the old unit type can be read below.
        if (dto.unit == null) {
            dto.unit = itemManager.getDefaultUnit(itemType)
        }

        // Get current quantity/amount field and value (based on old unit type)
        val currentTextFieldId =
            if (dto.unit.type == Unit.Type.CURRENCY) R.id.amount_text else R.id.quantity_text
        // Reads the value with the old field's converter before setConverter below replaces the
        // quantity converter. Read afterwards, the old value would be scaled wrongly.
        val currentConverter = formAdapter.getConverter<Converter<*, *>>(currentTextFieldId)
        val currentValue =
            Convert.getScaledValue(currentConverter, formAdapter.getDtoValue<Long>(dto, currentTextFieldId))

        // Determine new field and converter based on unit type
        val newTextFieldId: Int
        val newConverter: Converter<*, *>
        val unitConverter: FixedPointConverter<*, *>?
        if (unit.type == Unit.Type.CURRENCY) {
            newTextFieldId = R.id.amount_text
            unitConverter = null
            newConverter = formAdapter.getConverter<Converter<*, *>>(R.id.amount_text)
        } else {
            newTextFieldId = R.id.quantity_text
            unitConverter = itemManager.getUnitConverter(unit)
            newConverter = unitConverter
        }

        // Update converter on quantity field if needed
        if (unitConverter != null) {
            // The converter is set first so that the value written next is unscaled with the new
            // unit's scale.
            formAdapter.setConverter(newTextFieldId, unitConverter)
        }

        // Set new value on quantity/amount field
        formAdapter.setDtoValue(dto, newTextFieldId, Convert.getUnscaledValue(newConverter, currentValue))

        // Clear the old field if it's different than the new one
        if (currentTextFieldId != newTextFieldId) {
            // Clears the old field so that only one of quantity and amount holds the value.
            formAdapter.setDtoValue(dto, currentTextFieldId, null)
        }

        // Assigned last because currentTextFieldId was derived from the old unit.
        dto.unit = unit
    }

    /**
     * The file path comes from userData, not from the result intent. When targetPhotoResolution is
     * positive, the photo is downscaled and rewritten in place as a JPEG at quality 90; otherwise
     * it is attached unchanged. Any failure is logged and the file is not attached.
     */
    @OnActivityResult(6)
    fun onPhotoTaken(result: Int, data: Intent?, userData: Bundle) {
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
                        // Overwrites the original capture, so the full-size image is not kept.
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
                        // Recycled in finally so the bitmap is freed even when compress or close
                        // throws.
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
     * Same handling as onPhotoTaken, for photos taken with another camera app.
     */
    @OnActivityResult(7)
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
     * Errors from starting the attachment are shown to the user rather than only logged.
     */
    @OnActivityResult(8)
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
     * A barcode with no matching activity type leaves the current selection unchanged.
     */
    @OnActivityResult(10)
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

    @OnActivityResult(11)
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

    @OnActivityResult(12)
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
     * A new item is always inserted. An existing item is written only when a compared property or
     * the custom properties differ.
     */
    override fun onSave(formData: FormData) {
        val newItem = createItem(formData)
        // The contact and product chosen on this screen are copied onto the item being saved.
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
            // Compares the stored custom properties with the form's, so this relies on their
            // equals.
            val changedCustomProperties =
                currentProperties != formData.customProperties

            // Only insert or update if some property changed
            if (changedProperties.isNotEmpty() || changedCustomProperties) {
                // For properties that changed, set back what is in the activity UI
                itemManager.insertOrUpdate(newItem, formData.customProperties)

                // Remember the saved item and its id
                itemId = newItem.id
                // item and itemId are updated only after a save, so item keeps matching the stored
                // state.
                item = newItem
            }
        }
    }

    /**
     * When no signature is returned, the signature field is set to null.
     */
    @OnActivityResult(13)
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

    override fun onLoad() {
        super.onLoad()

        // item stays null for a new activity, which makes onSave insert it.
        item = if (itemId != null) daoSession.itemDao.loadDeep(itemId) else null
    }

    override fun loadDefaultData(): FormData {
        val defaultData = FormData()

        defaultData.unit = itemManager.getDefaultUnit(itemType)
        if (defaultData.currency == null) {
            defaultData.currency =
                Convert.currencyToCode(
                    itemManager.getDefaultCurrency(defaultData.account)
                )
        }
        // Numeric fields start at zero rather than null.
        defaultData.rate = 0L
        defaultData.quantity = 0L
        defaultData.amount = 0L

        return defaultData
    }

    override fun loadInitialData(): FormData {
        val formData = createFormData(item)

        if (itemId == null) {
            // New activity
            val arguments = intent.extras
            // business stays null when the extra is absent, so getDefaultAccount receives no
            // business preference.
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
                // Rate and currency are copied only when both are unset, so they always come from
                // the same source. Without a currency on the last activity, the account's default
                // currency is used.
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
                if (formData.activityType == null && lastActivity.activityType != null) {
                    // Deleted activity types and projects are not carried over from the last
                    // activity.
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

            // Computed after the activity type prefill because the unit depends on the activity
            // type.
            formData.unit = getUnit(formData)
        }
        // Default quantity of the activity type when no quantity is set
        if (formData.activityType != null && (formData.quantity != null && formData.quantity == (0L)
            || formData.quantity == null)
        ) {
            // Zero counts as unset. This also runs for existing items, so a stored quantity of 0
            // is replaced by the activity type's default.
            formData.quantity =
                PropertyConstraintsHelper.getDefaultQuantity(formData.activityType, formData.unit.type)
        }

        return formData
    }

    companion object {
        private val TAG = ActivityDetailsActivity::class.java.name
    }

}
