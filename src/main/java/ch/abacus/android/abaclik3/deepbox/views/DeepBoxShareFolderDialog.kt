/*
 * newInstance puts the ids and the folder name into the arguments, and display shows the dialog on
 * the activity's fragment manager. When the view is created, loadRoles fetches the node's shares
 * on the IO dispatcher. The observer switches the progress and error views and, on success, fills
 * the role drop-down. The share button checks the email address, finds the chosen role by its
 * display name, hands the share to the host activity if that activity implements Callback, and
 * dismisses the dialog.
 */
package ch.abacus.android.abaclik3.deepbox.views

import android.content.Context
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.liveData
import ch.abacus.abaclik3.databinding.DialogDeepBoxShareFolderBinding
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.deepbox.DeepBoxRepository
import ch.abacus.android.abaclik3.deepbox.models.Role
import ch.abacus.android.abaclik3.deepbox.models.ShareAdd
import ch.abacus.android.abaclik3.deepbox.network.Resource
import ch.abacus.android.abaclik3.deepbox.network.Status
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.Dispatchers
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Shares a folder with a person: an email address and one of the roles the folder offers. The host
 * activity gets the share through [Callback.shareFolderReady].
 */
class DeepBoxShareFolderDialog : BottomSheetDialogFragment(), KoinComponent {

    /**
     * The host activity implements this interface; nodeId is the node id from the arguments, or ""
     * when that argument was missing.
     */
    interface Callback {
        fun shareFolderReady(nodeId: String?, shareAdd: ShareAdd)
    }

    private val repository: DeepBoxRepository by inject()
    private lateinit var binding: DialogDeepBoxShareFolderBinding
    /**
     * This holds the roles from the last successful load and stays empty before one, so any role
     * lookup made earlier finds nothing.
     */
    private var roles: List<Role> = emptyList()

    companion object {
        fun newInstance(deepBoxNodeId: String, boxNodeId: String, nodeId: String, name: String?) =
            DeepBoxShareFolderDialog().apply {
                arguments = Bundle().apply {
                    putString("deepBoxNodeId", deepBoxNodeId)
                    putString("boxNodeId", boxNodeId)
                    putString("nodeId", nodeId)
                    putString("name", name)
                }
            }
    }

    fun display(context: Context) {
        // Any other kind of context throws IllegalArgumentException, since only an
        // AppCompatActivity gives a support fragment manager.
        require(context is AppCompatActivity) { "Expecting the argument to be an instance of AppCompatActivity" }
        show(context.supportFragmentManager, "DeepBoxShareFolderDialog")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogDeepBoxShareFolderBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val nodeId = requireArguments().getString("nodeId") ?: ""
        binding.titleTextView.text = requireArguments().getString("name")
        binding.menu.hint = getString(R.string.deepbox_share_folder_role)
        // The cast requires the menu layout's edit text to be an AutoCompleteTextView, or it
        // throws ClassCastException.
        val roleField = binding.menu.editText as AutoCompleteTextView
        // Observing through viewLifecycleOwner stops the updates when the view is destroyed. Each
        // load emits loading first, then either success or error.
        loadRoles(nodeId).observe(viewLifecycleOwner) { resource ->
            binding.progressBar.visibility = if (resource.status == Status.LOADING) View.VISIBLE else View.GONE
            binding.errorView.visibility = if (resource.status == Status.ERROR) View.VISIBLE else View.GONE
            binding.errorView.text = resource.message
            if (resource.status == Status.SUCCESS) {
                roles = resource.data.orEmpty()
                // The first role is preselected, so the field is filled after any successful load
                // that returns roles.
                roleField.setAdapter(ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, roles.map { it.displayName }))
                roles.firstOrNull()?.let { roleField.setText(it.displayName, false) }
            }
        }
        binding.fabShareFolder.setOnClickListener {
            val email = binding.emailAddressEditText.text?.toString()?.trim() ?: ""
            // The email address is trimmed before it is matched against the platform's email
            // pattern; on a mismatch the dialog stays open with an error.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                binding.errorTextView.visibility = View.VISIBLE
                binding.errorTextView.setText(R.string.deepbox_share_folder_invalid_email)
                return@setOnClickListener
            }
            // The role is found by its displayed text. Text matching no role gives a null roleId,
            // and among duplicate names the first match wins.
            val role = roles.firstOrNull { it.displayName == roleField.text.toString() }
            (activity as? Callback)?.shareFolderReady(nodeId, ShareAdd(role?.roleId, arrayListOf(email), null))
            dismiss()
        }
    }

    /**
     * The builder runs the repository call off the main thread. Any exception becomes an error
     * resource, with a fixed message when the exception has none.
     */
    private fun loadRoles(nodeId: String) = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))
        try {
            // A null availableRoles gives null data, which the observer turns into an empty list.
            emit(Resource.success(repository.getSharesToNode(nodeId).availableRoles?.toList()))
        } catch (exception: Exception) {
            emit(Resource.error(null, exception.message ?: "Error occurred"))
        }
    }
}
