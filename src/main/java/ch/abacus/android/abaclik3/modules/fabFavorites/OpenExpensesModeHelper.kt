/*
 * Turns a favorite's numeric value into an expense action. Values 0 to 4 are fixed actions (scan,
 * gallery pick, new expense, ESR scan, camera). Any other value is treated as an enumerator id,
 * and its category decides which argument of ExpensesDetailsActivity.startActivityWithEnumeratorId
 * receives it. Gallery and camera check runtime permissions on API 23 and above, and every scanner
 * action is skipped when docScanner is null.
 */
package ch.abacus.android.abaclik3.modules.fabFavorites

import android.Manifest
import android.content.Intent
import android.os.Build

import androidx.appcompat.app.AppCompatActivity

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik3.libs.helpers.DocScanner
import ch.abacus.android.abaclik3.libs.helpers.PermissionsHelper
import ch.abacus.android.abaclik3.modules.expenses.ExpensesDetailsActivity

object OpenExpensesModeHelper {

    fun setupItemClickListener(value: Long, fabCategory: BottomSheetDialogFabFavorites.FabCategories?, activity: AppCompatActivity,
        docScanner: DocScanner?, accountManager: AbaCliKAccountManager) {
        // Example: value 7 with category ROUTE reaches the else branch and calls
        // startActivityWithEnumeratorId(activity, null, 7).
        when (value) {
            0L -> openScanner(docScanner)
            1L -> pickReceiptFromGallery(activity, docScanner, accountManager)
            2L -> onCreateNewClicked(activity)
            3L -> openScannerInESRMode(docScanner, accountManager)
            4L -> pickImageFromCamera(activity, docScanner)
            else -> createNewExpenseWithGivenEnumeratorId(value, fabCategory, activity)
        }
    }


    private fun pickImageFromCamera(activity: AppCompatActivity, docScanner: DocScanner?) {
        // Runtime permissions exist only from Marshmallow on, so older versions open the camera
        // directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            docScanner?.pickImageFromCamera()
        }
        else {
            val permissionsHelper = PermissionsHelper(activity)
            val permission = arrayOf(Manifest.permission.CAMERA)
            // When isPermissionGranted returns false, this call does not open the camera.
            if (permissionsHelper.isPermissionGranted(permission, true)) {
                docScanner?.pickImageFromCamera()
            }
        }
    }


    private fun pickReceiptFromGallery(activity: AppCompatActivity, docScanner: DocScanner?, accountManager: AbaCliKAccountManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            docScanner?.pickReceiptFromGallery(DocScanner.isDeepBoxAccountAvailable(accountManager))
        }
        else {
            val permissionsHelper = PermissionsHelper(activity)
            // Both read and write storage permissions must be granted before the gallery is
            // opened.
            val permission = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (permissionsHelper.isPermissionGranted(permission, true)) {
                docScanner?.pickReceiptFromGallery(DocScanner.isDeepBoxAccountAvailable(accountManager))
            }
        }
    }


    private fun onCreateNewClicked(activity: AppCompatActivity) {
        val expensesIntent = Intent(activity, ExpensesDetailsActivity::class.java)
        activity.startActivity(expensesIntent)
    }


    private fun createNewExpenseWithGivenEnumeratorId(value: Long, fabCategory: BottomSheetDialogFabFavorites.FabCategories?, activity: AppCompatActivity) {
        // PAYMENT fills the first id argument, ROUTE the second and ALLOWANCE the third; any other
        // category, including null, fills the fourth.
        when (fabCategory) {
            BottomSheetDialogFabFavorites.FabCategories.ROUTE -> ExpensesDetailsActivity.startActivityWithEnumeratorId(activity, null, value)
            BottomSheetDialogFabFavorites.FabCategories.PAYMENT -> ExpensesDetailsActivity.startActivityWithEnumeratorId(activity, value)
            BottomSheetDialogFabFavorites.FabCategories.ALLOWANCE -> ExpensesDetailsActivity.startActivityWithEnumeratorId(activity, null, null, value)
            else -> ExpensesDetailsActivity.startActivityWithEnumeratorId(activity, null, null, null, value)
        }

    }


    private fun openScanner(docScanner: DocScanner?) {
        docScanner?.scanReceiptDocument(null, null, false)
    }

    private fun openScannerInESRMode(docScanner: DocScanner?, accountManager: AbaCliKAccountManager) {
        // Whether a DeepBox account is available is checked at click time and passed to the ESR
        // scan.
        docScanner?.startESRScan(DocScanner.isDeepBoxAccountAvailable(accountManager))
    }
}
