package ch.abacus.android.abaclik3.modules.activities

import android.graphics.Color
import android.view.View
import ch.abacus.android.abaclik2.activity.activity.FormData
import ch.abacus.android.abaclik2.activity.activity.TimesheetDetailsActivity
import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity
import ch.abacus.android.abaclik2.api.ValidationResult
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik2.data.EnumeratorDao
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.dialog.SwitchBarcodeListener
import ch.abacus.android.abaclik3.R
import ch.abacus.android.data.LayoutConfig
import ch.abacus.android.data.Unit
import ch.abacus.android.lib.manager.task.TaskManager
import ch.abacus.android.lib.util.concurrent.Task
import ch.abacus.android.lib.util.concurrent.TaskCallbacks
import ch.abacus.android.message.LogMessage
import ch.abacus.android.validation.PropertyConstraint

open class ActivityDetailsActivity : ItemDetailsActivity<FormData>(), SwitchBarcodeListener
{

    companion object {

        private val TAG = ActivityDetailsActivity::class.java.name
    }

    private var item: Item? = null

    private var layoutConfig: LayoutConfig? = null

    private fun applyConstraints(data: FormData) {

        val business = data.account?.business == true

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
        data.project?.takeIf { itemManager.isAssignableInContextOf(it, data.account) == false }?.let { data.project = null }
        data.workPackage?.takeIf { itemManager.isAssignableInContextOf(it, data.account) == false }?.let { data.workPackage = null }
        data.folder?.takeIf { itemManager.isAssignableInContextOf(it, data.account) == false }?.let { data.folder = null }

        // Constraints are read only after unassignable links were cleared above, so createItem
        // sees the cleaned data. Every key read below with !! must be present in this map, or this
        // method throws.
        val constraints = itemManager.getItemConstraints(createItem(data))
        val showAttachments = (constraints["attachments"]!!.condition == PropertyConstraint.LinkConstraint.MANDATORY
                || viewExplicitlyInLayout(LayoutConfig.Property.ATTACHMENTS) || data.attachments != null)

        val showSignature = (viewExplicitlyInLayout(LayoutConfig.Property.SIGNATURE) || data.signature != null)

        setVisibility(binding.attachmentsLayout.id, showAttachments)
        setVisibility(binding.signatureLayout.id, showSignature)

        val abacusSettings = accountManager.getAbacusSettings(accountManager.currentAccount)

        var showProject = (!(abacusSettings?.isProjIsTimeControl() == true)
                && constraints["project"]!!.condition != PropertyConstraint.LinkConstraint.NONE
                && viewInLayoutProperty(LayoutConfig.Property.PROJECT)
                && (accountManager.currentAccount == null
                || accountManager.currentAccount?.typeEnum != AbaCliKAccount.Type.ABANINJA))

        // A constant project always replaces the user's choice. If constantValue is null, the
        // project ends up null rather than keeping the old value.
        if (constraints["project"]!!.constant) {
            var project: Enumerator? = null
            if (constraints["project"]!!.constantValue != null) {
                val dao = daoSession.enumeratorDao
                project = dao.queryBuilder()
                        .where(EnumeratorDao.Properties.Type.eq(Enumerator.Type.PROJECT.id))
                        .where(EnumeratorDao.Properties.AccountId.eq(data.account!!.id))
                        .where(EnumeratorDao.Properties.RemoteId.eq(constraints["project"]!!.constantValue))
                        .unique()
                // A constant project that is missing locally is logged, and the project is left
                // null.
                if (project == null) {
                    notificationManager.log(LogMessage.Level.ERROR, TAG, "cannot find project " + constraints["project"]!!.constantValue, null)
                }
            }
            data.project = project
            // Assignability is checked again because the constant lookup bypasses the check at the
            // top of this method.
            data.project?.takeIf { itemManager.isAssignableInContextOf(it, data.account) == false }?.let { data.project = null; notificationManager.log(LogMessage.Level.ERROR, TAG, "project is not assignable: " + constraints["project"]!!.constantValue, null) }
        }
        // This runs after the constant assignment, so a hidden project is cleared even when it is
        // constant.
        if (!showProject) {
            data.project = null
        }
        setVisibility(binding.projectLayout.id, showProject)
        formAdapter.setEditable(formAdapter.isEditable() && constraints["project"]!!.constant == false, R.id.project_spinner)

        // Resolved only after data.project is final, because showWorkPackage depends on it.
        var project = itemManager.resolveLinks(data.project, data.account)

        // Unlike project, a null constantValue here leaves the current work package unchanged.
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
        // A work package is shown only for business accounts, with a visible project whose
        // resolved form has a remoteId.
        val showWorkPackage = (constraints["workPackage"]!!.condition != PropertyConstraint.LinkConstraint.NONE
                && viewInLayoutProperty(LayoutConfig.Property.WORK_PACKAGE)
                && showProject && business && project != null && project.remoteId != null)

        val workPackage = data.workPackage

        // A work package is kept only if it is shown, there is an account and a project, and it is
        // valid for that project. Any other case clears it.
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


        // As with work package, a null constantValue keeps the current activity type.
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
        // This runs after the constant lookup, so a hidden activity type is cleared even when it
        // is constant.
        if (!showActivityType) {
            data.activityType = null
        }
        setVisibility(binding.activityTypeLayout.id, showActivityType)
        formAdapter.setEditable(formAdapter.isEditable() && constraints["activityType"]!!.constant == false, R.id.activity_type_spinner)

        if (accountManager.currentAccount?.typeEnum == AbaCliKAccount.Type.ABANINJA) {
            // With no item, the fields count as editable. They are disabled only when an existing
            // item is not editable.
            val editable = item?.let { itemManager.isEditable(it) } != false
            binding.productSpinner.isEnabled = editable
            binding.addressSpinner.isEnabled = editable
            binding.productSlider.isEnabled = editable
            binding.addressSlider.isEnabled = editable

            // Without an activity type, the product and address visibility stays as it was.
            data.activityType?.let { enumerator ->
                if (enumerator.isBillable) {
                    binding.addressSpinner.visibility = View.VISIBLE
                    binding.productSpinner.visibility = View.VISIBLE
                } else {
                    binding.productSpinner.visibility = View.GONE
                    binding.addressSpinner.visibility = View.GONE
                    // A non-billable activity drops any chosen product, not just its view.
                    clearProduct()
                }
            }

            // Timesheet screens never show the product, even for billable activity types.
            if (this is TimesheetDetailsActivity) {
                binding.productSpinner.visibility = View.GONE
            }
        }

        setVisibility(R.id.end_date_time_view, constraints["end"]!!.condition != PropertyConstraint.LinkConstraint.NONE
                && viewInLayoutProperty(LayoutConfig.Property.DATE_TIME))

        // Only NONE, ALLOWED and MANDATORY are listed. Any other condition, such as AUTOMATIC,
        // hides the internal text. The general comment below does accept AUTOMATIC.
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

        val showComment = (when (constraints["comment"]!!.condition) {
            PropertyConstraint.LinkConstraint.NONE -> false
            PropertyConstraint.LinkConstraint.ALLOWED -> true
            PropertyConstraint.LinkConstraint.AUTOMATIC -> true
            PropertyConstraint.LinkConstraint.MANDATORY -> true
            else -> false
        })

        // data.account must be non-null here, or this throws.
        val internalTextVisible = (showInternalText && viewInLayoutProperty(LayoutConfig.Property.INTERNAL_TEXT)
                && data.account!!.typeEnum != AbaCliKAccount.Type.ABANINJA)

        val externalTextVisible = (showExternalText && viewInLayoutProperty(LayoutConfig.Property.EXTERNAL_TEXT)
                && data.account!!.typeEnum != AbaCliKAccount.Type.ABANINJA)

        val commentVisible = viewInLayoutProperty(LayoutConfig.Property.COMMENT) && showComment

        setVisibility(binding.internalCommentLayout.id, internalTextVisible)

        setVisibility(binding.externalCommentLayout.id, externalTextVisible)

        setVisibility(binding.commentLayout.id, commentVisible)

        // Hidden text fields are cleared so values the user cannot see are not kept in the form
        // data.
        if (!internalTextVisible) {
            data.internalText = null
        }

        if (!externalTextVisible) {
            data.externalText = null
        }

        if (!commentVisible) {
            data.comment = null
        }

        // This runs last, after all standard link fields are settled.
        updateDynamicProperties(data)
    }

    // The id must exist in the current layout. The view is hidden with GONE, not INVISIBLE, so it
    // frees its space.
    private fun setVisibility(id: Int, visible: Boolean) {
        val view = findViewById<View>(id)
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    final override fun updateUI(formData: FormData) {
        // The item is built once, so the background validation checks this snapshot and not later
        // edits.
        val item = createItem(formData)

        updateQuantityUI(item)

        // Validation runs as a job tied to the CREATED lifecycle scope. Its result reaches
        // validationResultListener, not this method.
        val job = newJob(object : Task<ValidationResult> {
            override fun execute(callbacks: TaskCallbacks): ValidationResult {
                return itemManager.validate(this@ActivityDetailsActivity, item, itemManager.createItemProperties(item, formData.customProperties), 0)
            }
        })
                .inScope(TaskManager.LifecycleScope.CREATED)
                .notify(validationResultListener)
        validationJob.schedule(job)

        // Without a layout config, the folder row is always hidden.
        if (layoutConfig == null) {
            setVisibility(binding.folderLayout.id, false)
        }

        if (accountManager.currentAccount?.typeEnum == AbaCliKAccount.Type.ABANINJA) {
            val unit: Unit = formData.unit
            // For a day unit, only an end time is needed. This path hides the end view but never
            // shows it again.
            if (unit.type == Unit.Type.D) {
                setVisibility(R.id.end_date_time_view, false)
            }
        }
    }

    final override fun getItem(): Item {
        // The item is always rebuilt from the current form input, not taken from the stored item
        // field.
        return createItem(getInput(null))
    }
}
