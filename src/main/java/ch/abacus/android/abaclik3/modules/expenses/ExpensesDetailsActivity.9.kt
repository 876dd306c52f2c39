package ch.abacus.android.abaclik3.modules.expenses

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import ch.abacus.abaclik3.databinding.ActivityExpensesDetailsBinding
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik2.data.Enumerator.Type
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.data.ExpenseItem
import ch.abacus.android.abaclik3.libs.helpers.Account
import ch.abacus.android.abaclik3.libs.helpers.DocScanner
import ch.abacus.android.abaclik3.libs.helpers.propertyConstraints.PropertyConstraint
import ch.abacus.android.abaclik3.libs.helpers.propertyConstraints.PropertyConstraint.Constraint
import ch.abacus.android.abaclik3.libs.helpers.propertyConstraints.PropertyConstraintManager.Property
import ch.abacus.android.abaclik3.libs.ui.AbaEnumeratorDialog
import ch.abacus.android.abaclik3.libs.ui.AbaEnumerators
import ch.abacus.android.abaclik3.libs.ui.AccountSelectionDialog
import ch.abacus.android.abaclik3.libs.ui.LookupLocationListener
import ch.abacus.android.abaclik3.libs.ui.PaymentChangeDialog
import ch.abacus.android.abaclik3.modules.settings.AbacusSettings
import java.util.HashMap
import org.koin.core.KoinComponent

class ExpensesDetailsActivity : AppCompatActivity(), KoinComponent, View.OnClickListener,
    ExpensePaymentDialog.OnPaymentListener, ExpenseCommentsDialog.CommentsListener,
    ExpenseTaxDialog.OnTaxDialogListener, AccountSelectionDialog.AccountChangeListener, LookupLocationListener,
    ExpenseMerchantDialog.ExpenseMerchantListener, PaymentChangeDialog.PaymentChangeListener,
    NewPaymentDialog.PaymentAddedListener, DocScanner.CompanyInfoInterface {

    private var abacusSettings: AbacusSettings? = null
    lateinit var binding: ActivityExpensesDetailsBinding
    lateinit var item: ExpenseItem

    private fun refreshEnumeratorViews() {
        val expenseTypeEnumerator = dbHelper.getEnumeratorToId(mainPaymentItem.expenseTypeId)
        val constraints = propertyConstraintManager.getPropertyConstraints(expenseTypeEnumerator)
        val projectConstraint = constraints[Property.PROJECT]

        val canHaveProject = canHaveProject(constraints)
        // The `!!` requires the constraint map to hold a PROJECT entry, otherwise this throws. A
        // constant constraint replaces any user choice with its constantValue, looked up by remote
        // id in the item's account. A null value or an unknown remote id becomes 0, which means no
        // project.
        if (projectConstraint!!.constant) {
            item.projectId = projectConstraint.constantValue?.let {
                getEnumeratorId(Type.PROJECT, it)
            } ?: 0L
        }
        var allowCancelOnProject = true
        // A constant project cannot be cleared. With allowClear false, the change label is hidden
        // and the name is greyed out.
        if (projectConstraint.constant) {
            allowCancelOnProject = false
        }
        // This runs after the constant assignment, so when projects are not allowed the project is
        // cleared even if the constraint named one.
        if (!canHaveProject) {
            item.projectId = 0
        }
        refreshProjectView(canHaveProject, allowCancelOnProject)

        val workpackageConstraint = constraints[Property.WORK_PACKAGE]
        val canHaveWorkPackage = canHaveWorkPackage(constraints)
        // Same rules as for the project: the `!!` requires a WORK_PACKAGE entry, and an unresolved
        // constant becomes 0.
        if (workpackageConstraint!!.constant) {
            item.workPackageId = workpackageConstraint.constantValue?.let {
                getEnumeratorId(Type.WORK_PACKAGE, it)
            } ?: 0L
        }
        var allowCancelOnWorkPackage = true
        if (workpackageConstraint.constant) {
            allowCancelOnWorkPackage = false
        }
        if (!canHaveWorkPackage) {
            item.workPackageId = 0
        }
        refreshWorkPackageView(canHaveWorkPackage, allowCancelOnWorkPackage)

        val canHaveFolder = canHaveFolder()
        refreshFolderView(canHaveFolder, true)
        val canHaveTag = canHaveTag()
        refreshTagView(canHaveTag, true)
        // The whole enumerator container is hidden only when none of the four panels can be shown.
        if (!canHaveProject && !canHaveWorkPackage && !canHaveFolder && !canHaveTag) {
            binding.body.enumeratorContainer.visibility = View.GONE
        } else {
            binding.body.enumeratorContainer.visibility = View.VISIBLE
        }
    }

    private fun refreshProjectView(canHaveProject: Boolean, allowClear: Boolean) {
        val btnCancelProject = binding.body.buttonClearProject
        val panel = binding.body.txtProjectPanel
        val txtProjectName = binding.body.txtProjectName
        val txtProjectChange = binding.body.txtProjectChange

        val enumerator = dbHelper.getEnumeratorToId(item.projectId)
        // For example, label "Alpha" with remoteId 42 shows "Alpha (42)". Without remoteId it
        // shows only "Alpha". A missing enumerator gives "", which shows the placeholder text.
        val projectName = if (enumerator == null) "" else enumerator.label + if (enumerator.remoteId != null) " (${enumerator.remoteId})" else ""
        setValuesToEnumeratorView(
            projectName,
            txtProjectName,
            txtProjectChange,
            R.string.no_projects,
            allowClear
        )
        panel.visibility = if (canHaveProject) View.VISIBLE else View.GONE
        // An id of 0 or less means nothing is set, so there is nothing to clear.
        btnCancelProject.visibility =
            if (allowClear && item.projectId > 0) View.VISIBLE else View.GONE
    }

    private fun refreshWorkPackageView(
        canHaveWorkPackage: Boolean,
        allowClear: Boolean
    ) {
        val btnCancelWorkpackage = binding.body.buttonClearWorkpackage
        val panel = binding.body.txtWorkpackagePanel
        val txtWorkpackageName = binding.body.txtWorkpackageName
        val txtWorkpackageChange = binding.body.txtWorkpackageChange

        val enumerator = dbHelper.getEnumeratorToId(item.workPackageId)
        val workpackageName =
            if (enumerator == null) "" else enumerator.label + if (enumerator.remoteId != null) " (${enumerator.remoteId})" else ""
        setValuesToEnumeratorView(
            workpackageName,
            txtWorkpackageName,
            txtWorkpackageChange,
            R.string.no_workpackage,
            allowClear
        )
        panel.visibility = if (canHaveWorkPackage) View.VISIBLE else View.GONE
        btnCancelWorkpackage.visibility =
            if (allowClear && item.workPackageId > 0) View.VISIBLE else View.GONE
    }

    private fun refreshFolderView(canHaveFolder: Boolean, allowClear: Boolean) {
        val btnCancelFolder = binding.body.buttonClearFolder
        val panel = binding.body.txtFolderPanel
        val txtFolderName = binding.body.txtFolderName
        val txtFolderChange = binding.body.txtFolderChange

        val enumerator = dbHelper.getEnumeratorToId(item.folderId)
        val folderName =
            if (enumerator == null) "" else enumerator.label + if (enumerator.remoteId != null) " (${enumerator.remoteId})" else ""
        setValuesToEnumeratorView(
            folderName,
            txtFolderName,
            txtFolderChange,
            R.string.no_folder,
            allowClear
        )
        panel.visibility = if (canHaveFolder) View.VISIBLE else View.GONE
        btnCancelFolder.visibility =
            if (allowClear && item.folderId > 0) View.VISIBLE else View.GONE
    }

    private fun refreshTagView(canHaveTag: Boolean, allowClear: Boolean) {
        val btnCancelTag = binding.body.buttonClearTag
        val panel = binding.body.txtTagPanel
        val txtTagName = binding.body.txtTagName
        val txtTagChange = binding.body.txtTagChange

        // The tag shown is the enumerator of the main payment item's expense type, not a separate
        // tag id.
        val enumerator: Enumerator? =
            dbHelper.getEnumeratorToId(mainPaymentItem.expenseTypeId)
        val tagName = enumerator?.label ?: ""
        setValuesToEnumeratorView(
            tagName,
            txtTagName,
            txtTagChange,
            R.string.no_tag,
            allowClear
        )
        panel.visibility = if (canHaveTag) View.VISIBLE else View.GONE
        btnCancelTag.visibility =
            if (allowClear && mainPaymentItem.expenseTypeId > 0) View.VISIBLE else View.GONE

        // Load the merchant code groups when none are stored for an Abacus account
        val account: AbaCliKAccount? = dbHelper.getAccountToId(item.account.id)
        if (account != null && account.typeEnum === AbaCliKAccount.Type.ABACUS) {
            val merchantCodeGroups =
                dbHelper.getEnumeratorsToType(account.id, Type.MCG)
            // A null list and an empty list both start the fetch.
            if (merchantCodeGroups == null || merchantCodeGroups.isEmpty()) {
                refreshDataManager.fetchMerchantCodeGroups(this)
            }
        }

        // Without a tag, pick one from the tags allowed for the merchant code group
        if (enumerator == null && canHaveTag && item.statusEnum !== Item.Status.REMOTE_PROCESSED) {
            val merchantCodeGroup = dbHelper.getEnumeratorToRemoteId(
                item.account.id, Type.MCG,
                mainPaymentItem.merchantGroupId.toString()
            )
            if (merchantCodeGroup != null) {
                val enumerators =
                    AbaEnumerators(AbaEnumerators.EnumeratorType.EXPENSE_TYPE)
                enumerators.account =
                    dbHelper.getAccountToId(item.account.id)
                enumerators.restrictingEnumerators =
                    arrayListOf(merchantCodeGroup)
                enumerators.setRestrictEnumeratorsWhenNoCombinationConstraintsAvailable(
                    true
                )
                enumerators.layout = AbaEnumeratorDialog.Layout.TAGS
                val filteredEnumerators = enumerators.results
                // Exactly one allowed tag is assigned without asking, and the views are redrawn.
                // Several matches open the tag picker instead. No match leaves the tag unset.
                if (filteredEnumerators.size == 1) {
                    mainPaymentItem.expenseTypeId = filteredEnumerators.first().id
                    refreshViews()
                } else if (filteredEnumerators.size > 1) {
                    // The picker opens 500 ms later on the main thread, after this refresh has
                    // returned.
                    Handler(Looper.getMainLooper()).postDelayed({
                        tagChangeClicked(
                            enumerators
                        )
                    }, 500)
                }
            }
        }
    }

    private fun setValuesToEnumeratorView(
        name: String,
        enumeratorName: TextView,
        enumeratorChange: TextView,
        noItemValue: Int,
        allowClear: Boolean
    ) {

        if (name.isNotEmpty()) {
            enumeratorName.text = name
            enumeratorName.setTextColor(ContextCompat.getColor(this, R.color.content_text_primary))
            enumeratorChange.setText(R.string.app_change)
        } else {
            enumeratorName.setText(noItemValue)
            enumeratorName.setTextColor(ContextCompat.getColor(this, R.color.content_text_secondary))
            enumeratorChange.setText(R.string.app_add)
        }
        // INVISIBLE keeps the label's space in the layout, so the row does not shift.
        enumeratorChange.visibility = if (allowClear) View.VISIBLE else View.INVISIBLE
        // This runs after the branch above, so a value that cannot be changed is greyed out even
        // when it is set.
        if (!allowClear)
            enumeratorName.setTextColor(ContextCompat.getColor(this, R.color.content_text_secondary))
    }

    private fun getEnumeratorId(type: Type, name: String): Long {
        val account = item.account
        val enumerator = dbHelper.getEnumeratorToRemoteId(account.id, type, name)
        // 0 stands for "none" and matches the id checks used by the views.
        return enumerator?.id ?: 0L
    }

    private fun canHaveProject(constraints: HashMap<Property, PropertyConstraint>): Boolean {
        val constraint = constraints[Property.PROJECT]
        // A project is allowed only when the constraint is not NONE, the account is not ABANINJA,
        // and proj-is-time-control is not on. Missing settings, or a null result from
        // isProjIsTimeControl, count as allowed.
        return constraint!!.constraint != Constraint.NONE && item.account.type !== Account.Type.ABANINJA && (abacusSettings == null || abacusSettings?.isProjIsTimeControl() != true)
    }

}
