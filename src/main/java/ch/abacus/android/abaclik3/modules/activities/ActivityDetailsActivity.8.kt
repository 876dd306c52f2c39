package ch.abacus.android.abaclik3.modules.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ViewFlipper
import androidx.annotation.IdRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import ch.abacus.android.abaclik2.activity.ActivityUtils
import ch.abacus.android.abaclik2.activity.activity.FormData
import ch.abacus.android.abaclik2.activity.activity.TimesheetDetailsActivity
import ch.abacus.android.abaclik2.activity.attachment.AttachmentViewActivity
import ch.abacus.android.abaclik2.activity.document.AttachmentsAdapter
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorSpinnerAdapter
import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity
import ch.abacus.android.abaclik2.activity.pdf.PdfViewActivity
import ch.abacus.android.abaclik2.barcode.BarcodeParser
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Attachment
import ch.abacus.android.abaclik2.data.Contact
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.data.ProductService
import ch.abacus.android.abaclik2.dialog.SwitchBarcodeListener
import ch.abacus.android.abaclik2.export.ExtensibleFileProvider
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.util.AppConfigUtils
import ch.abacus.android.abaclik2.util.android.CameraUtils
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import ch.abacus.android.abaclik3.libs.ui.AbaEnumerators
import ch.abacus.android.abaclik3.libs.ui.AbaLookupDialog
import ch.abacus.android.abaclik3.modules.attachments.AddAttachmentDialog
import ch.abacus.android.abaclik3.modules.expenses.ContactPickerDelegate
import ch.abacus.android.abaclik3.modules.expenses.ProductPickerDelegate
import ch.abacus.android.abainbox.util.FileUtil
import ch.abacus.android.abainbox.util.UuidGenerator
import ch.abacus.android.lib.barcode.activity.BarcodeActivity
import ch.abacus.android.lib.lock.AppLockState
import ch.abacus.android.lib.util.android.IntentUtils
import ch.abacus.android.lib.util.android.MimeUtils
import ch.abacus.android.lib.widget.InputLayout
import ch.abacus.android.lib.widget.ItemView
import ch.abacus.android.message.LogMessage.Level
import com.google.common.collect.BiMap
import com.google.common.net.MediaType
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject

open class ActivityDetailsActivity : ItemDetailsActivity<FormData>(), SwitchBarcodeListener {

    private val uuidGenerator by inject<UuidGenerator>()
    private val eventBus by inject<EventBus>()
    private val abaCliKAccountManager by inject<AbaCliKAccountManager>()
    private val barcodeParser by inject<BarcodeParser>()
    private val appConfigUtils by inject<AppConfigUtils>()
    private val appLockState by inject<AppLockState>()
    internal val dbHelper by inject<DBHelper>()
    internal val refreshDataManager by inject<RefreshDataManager>()

    private var takePhotoOnGrant: Boolean = false


    private fun makeAttachmentsAdapter(): AttachmentsAdapter =
        AttachmentsAdapter(this).also { adapter ->
            val theme = intent.getIntExtra(ActivityUtils.EXTRA_THEME, 0)

            adapter.actionListener = object : AttachmentsAdapter.ActionListener {
                override fun onAddClicked() {
                    showAddAttachmentDialog()
                }

                // A long press does the same as a tap.
                override fun onAddLongClicked() {
                    showAddAttachmentDialog()
                }

                override fun onOpen(attachment: Attachment) {
                    val attachmentFile = itemManager.getAttachmentFile(attachment)
                    // PDFs open in the in-app viewer through a content URI, images open in
                    // AttachmentViewActivity straight from the file, and every other type is
                    // handed to the system.
                    if (MimeUtils.`is`(attachment.mimeType, MediaType.PDF)) {
                        PdfViewActivity.openPdfViewer(
                                this@ActivityDetailsActivity,
                                null,
                                ExtensibleFileProvider.getUriForFile(
                                        this@ActivityDetailsActivity,
                                        "ch.abacus.android.abaclik3.provider.files",
                                        attachmentFile),
                                theme,
                                14,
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
                    // On a read-only form, deletion is silently ignored.
                    if (!isEditable()) return

                    try {
                        itemManager.delete(attachment)
                        // The adapter is refreshed before updateUI so the form redraws against the
                        // shortened attachment list.
                        adapter.refresh()
                        updateUI(formAdapter.data)
                    } catch (e: Exception) {
                        newMessage().withLevel(Level.ERROR).withTitle("Failed to delete document")
                                .forThrowable(e).show()
                    }
                }
            }
        }

    inner class EnumerationActionListener(
        @field:IdRes @param:IdRes internal val itemViewId: Int,
        private val enumeration: Enumerator.Type
    ) : EnumeratorSpinnerAdapter.ItemActionListener {

        override fun onClick(view: View, enumerator: Enumerator?) {
            val data = getInput(null)
            // Restricting enumerators are resolved per account, so nothing can be looked up until
            // an account is set.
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

            val type = AbaEnumerators.mapTypeFromLegacy(enumeration)

            // Stays null for every enumeration except ACTIVITY_TYPE.
            var actId: Long? = null
            // id of the value currently selected for this enumeration, 0 if none
            var selectedId = 0L

            // Types other than these four keep selectedId at 0, which means nothing is
            // preselected.
            when (type) {
                AbaEnumerators.EnumeratorType.PROJECT -> selectedId = data.project?.id ?: 0L
                AbaEnumerators.EnumeratorType.WORK_PACKAGE -> selectedId = data.workPackage?.id ?: 0L
                AbaEnumerators.EnumeratorType.ACTIVITY_TYPE -> selectedId = data.activityType?.id ?: 0L
                AbaEnumerators.EnumeratorType.FOLDER -> selectedId = data.folder?.id ?: 0L
                else -> {}
            }

            when (enumeration) {
                Enumerator.Type.ACTIVITY_TYPE -> {
                    val project = data.project
                    // A project without a remote id is local, so it is swapped for the enumerator
                    // linked to it on this account. A project that already has a remote id is used
                    // as is.
                    val linkedProject = if (project != null && project.remoteId == null) {
                        itemManager.getLinkedEnumerator(project, data.account)
                    } else {
                        project
                    }

                    // The project found here becomes the parent for the activity type dialog.
                    // Without one the dialog is never opened.
                    if (linkedProject != null) {
                        actId = linkedProject.id
                    } else {
                        // Two different warnings: no project was chosen at all, or the chosen
                        // local project has no linked counterpart.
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

            val abaEnumerators = AbaEnumerators(AbaEnumerators.mapTypeFromLegacy(enumeration))
            // The dialog gets its own ArrayList copy of the restricting enumerators.
            abaEnumerators.restrictingEnumerators = ArrayList<Enumerator>().apply { addAll(restrictingEnumerators) }
            abaEnumerators.parentId = actId

            abaEnumerators.showDialog(
                this@ActivityDetailsActivity,
                { selectedEnumeration ->
                    val input = getInput(null)
                    selectEnumerator(input, itemViewId, selectedEnumeration, true)
                },
                selectedId,
                this@ActivityDetailsActivity is TimesheetDetailsActivity && enumeration == Enumerator.Type.ACTIVITY_TYPE
            )
        }

        override fun onScan(source: View) {
            // Each scannable enumeration gets its own request code so the barcode result can be
            // routed back. Any other type throws, so scanning must only be offered for these
            // three.
            val requestCode = when (enumeration) {
                Enumerator.Type.PROJECT -> 10
                Enumerator.Type.WORK_PACKAGE -> 11
                Enumerator.Type.ACTIVITY_TYPE -> 12
                else -> throw AssertionError(enumeration)
            }
            startActivityForResult(
                    Intent(baseContext, BarcodeActivity::class.java),
                    requestCode
            )
        }

        override fun onClear(view: View, item: Enumerator) {
            // Clearing writes null into the current form data rather than into freshly read input.
            selectEnumerator(formAdapter.data, itemViewId, null, true)
        }

        override fun onLongClick(view: View, item: Enumerator): Boolean = false
    }

    private fun updateEnumeratorSpinner(@IdRes itemViewId: Int, account: AbaCliKAccount) {
        // Components wrapped in an InputLayout are unwrapped to their inner view first.
        var view: View? = formAdapter.getComponent(itemViewId)
        if (view is InputLayout) {
            view = view.inputView
        }

        if (view != null) {
            // Assumes the component is an ItemView whose adapter, if any, is an
            // EnumeratorSpinnerAdapter. Any other type makes the casts throw.
            val adapter = (view as ItemView).adapter as EnumeratorSpinnerAdapter?
            if (adapter != null) {
                adapter.account = account
            }
        }
    }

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

    protected fun takePhoto() {
        if (ContextCompat.checkSelfPermission(
                baseContext,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf<String>(Manifest.permission.CAMERA),
                20
            )
            // Set only when the permission request goes out, so the answer to request 20 can tell
            // that a photo capture is still pending. When permission is already granted, the
            // capture starts at once and the flag is left unchanged.
            takePhotoOnGrant = true
        } else {
            // The empty .jpg file is created before the camera runs, so it exists even if the
            // capture is cancelled.
            val attachmentFile = itemManager.newAttachmentFile(".jpg")
            val attachmentFileUri =
                ExtensibleFileProvider.getUriForFile(
                    this,
                    "ch.abacus.android.abaclik3.provider.files",
                    attachmentFile
                )
            try {
                val intent = CameraUtils.createSystemCameraAppIntent(this, attachmentFileUri)
                val userData = Bundle()
                // The target file and its content URI travel with request 7 as user data, because
                // the camera app writes into the URI and the result handler needs to know which
                // file was filled.
                userData.putSerializable("attachmentFile", attachmentFile)
                userData.putParcelable("attachmentFileUri", attachmentFileUri)
                // Called right before control passes to the camera app, so the lock suppression
                // covers the switch away from this screen.
                appLockState.suppressTemporarily()

                startActivityForResultWithUserData(intent, 7, null, userData)
            } catch (e: Exception) {
                newMessage().withLevel(Level.ERROR).withTitle("Failed to take photo").forThrowable(e).show()
            }
        }
    }

    private fun showAddressDialog() {
        // Without an account id the picker is not shown and nothing is reported.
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

    protected fun addFile() {
        try {
            // The picker only offers JPEG, PNG, PDF, and the Excel and Word formats, old and OOXML
            // alike.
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
            // The chosen document comes back under request code 8.
            startActivityForResult(pickIntent, 8)
        } catch (e: Exception) {
            notificationManager.newMessage()
                .fromActivity(this)
                .withLevel(Level.ERROR)
                .withTitle("Failed to add file")
                .forThrowable(e)
                .show()
        }
    }

    //region statics
    companion object {

        /**
         * Because this is a BiMap, both property names and view ids must be unique, so a view id
         * can be mapped back to its property.
         */
        val PROPERTY_COMPONENTS: BiMap<String, Int> = bimapOf(
                "activity" to R.id.document_title,
                "executionValueUnitCode" to R.id.document_execution_value_unit_picker,
                "executionDate" to R.id.document_execution_date_picker,
                "timeFrom" to R.id.document_timesheet_time_from_picker,
                "timeTo" to R.id.document_timesheet_time_to_picker,
                "project" to R.id.document_project_picker,
                "workPackage" to R.id.document_work_package_picker,
                "activityType" to R.id.document_activity_type_picker,
                "executionValue" to R.id.document_execution_value,
                "folder" to R.id.document_execution_folder_picker,
                "remarks" to R.id.document_remarks
        )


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
         * A null unit type means no filter, so anything matches. Otherwise only an activity type
         * enumerator with the same unit code matches.
         */
        protected fun matches(enumerator: Enumerator?, unitType: ch.abacus.android.data.Unit.Type?): Boolean {
            return when {
                unitType == null -> true
                enumerator == null -> false
                else -> Enumerator.Type.ACTIVITY_TYPE.id == enumerator.type &&
                        enumerator.valueUnitCode == unitType.code
            }
        }

        private fun flip(viewFlipper: ViewFlipper?, child: Int) {
            // Nothing is set when the requested child is already the one being shown.
            if (viewFlipper != null && viewFlipper.displayedChild != child) {
                viewFlipper.displayedChild = child
            }
        }
    }
    //endregion


    private var productService: ProductService? = null

    private var address: Contact? = null
    internal var item: Item? = null

}
