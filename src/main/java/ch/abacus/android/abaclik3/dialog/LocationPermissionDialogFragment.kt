/*
 * Shows the dialog_location_permission layout with two buttons bound through ButterKnife. Both
 * buttons first store true under PREF_LOCATION_PERMISSION_USER_RESPONSE in the
 * PREF_LOCATION_PERMISSION_NAME preferences. The noButton handler then just closes the dialog,
 * while the onButton handler asks the system for the permissions given to newInstance.
 */
package ch.abacus.android.abaclik3.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.app.ActivityCompat

import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.helpers.PermissionsHelper

/**
 * Explains why the app wants the location before the system asks for it. Either answer is
 * remembered, so PermissionsHelper shows this dialog only once.
 */
class LocationPermissionDialogFragment : AppCompatDialogFragment() {

    private var unbinder: Unbinder? = null

    companion object {
        private const val ARG_MISSING_PERMISSIONS = "missingPermissions"

        /**
         * Keeps the permission names in the arguments Bundle, so they come back when the fragment
         * is recreated.
         */
        @JvmStatic
        fun newInstance(missingPermissions: ArrayList<String>): LocationPermissionDialogFragment {
            return LocationPermissionDialogFragment().apply {
                arguments = Bundle().apply { putStringArrayList(ARG_MISSING_PERMISSIONS, missingPermissions) }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_location_permission, container, false)
        unbinder = ButterKnife.bind(this, view)
        return view
    }

    /**
     * Releases the bindings before the base class tears the view down, and clears the field so a
     * later view binds afresh.
     */
    override fun onDestroyView() {
        unbinder?.unbind()
        unbinder = null
        super.onDestroyView()
    }

    @OnClick(R.id.noButton)
    fun onClickButtonCancel() {
        rememberAnswer()
        dismiss()
    }

    @OnClick(R.id.onButton)
    fun onClickButtonRequestPermission() {
        rememberAnswer()
        // If the arguments are missing, an empty list is used, so the request goes out with no
        // permissions.
        val permissions = arguments?.getStringArrayList(ARG_MISSING_PERMISSIONS) ?: arrayListOf()
        // The request is made on the activity, so the activity's permission result callback
        // receives PERMISSION_REQUEST, not this fragment.
        ActivityCompat.requestPermissions(requireActivity(), permissions.toTypedArray(), PermissionsHelper.PERMISSION_REQUEST)
        dismiss()
    }

    private fun rememberAnswer() {
        requireContext().getSharedPreferences(PermissionsHelper.PREF_LOCATION_PERMISSION_NAME, Activity.MODE_PRIVATE)
            .edit().putBoolean(PermissionsHelper.PREF_LOCATION_PERMISSION_USER_RESPONSE, true).apply()
    }
}
