/*
 * Hosts a browser over the nodes of one box: it shows files, offline files, the queue, the trash
 * or shares. Subfolders open as new instances of this activity and files open in a content dialog.
 * It also runs create, rename, move, delete, restore, share and upload actions. User actions are
 * forwarded to viewModel, and its LiveData results come back through the observers registered in
 * setupObservers, which turn them into list contents, notifications and view visibility. Nothing
 * tied to the account runs until validAccountIdAvailable emits true; only then are intent extras
 * read and the header and node policy refreshed. Paging, search suggestions and FAB state live in
 * activity fields that several observers share.
 */
package ch.abacus.android.abaclik3.deepbox

import android.annotation.SuppressLint
import android.app.Activity
import android.app.SearchManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.cursoradapter.widget.CursorAdapter
import androidx.cursoradapter.widget.SimpleCursorAdapter
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ch.abacus.android.abaclik2.data.DeepboxAccount
import ch.abacus.android.abaclik2.databinding.ActivityDeepBoxBinding
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.deepbox.models.ContentData
import ch.abacus.android.abaclik3.deepbox.models.LocalDeepBoxFile
import ch.abacus.android.abaclik3.deepbox.models.Node
import ch.abacus.android.abaclik3.deepbox.models.NodeInfo
import ch.abacus.android.abaclik3.deepbox.models.NodePolicy
import ch.abacus.android.abaclik3.deepbox.models.Path
import ch.abacus.android.abaclik3.deepbox.models.SearchData
import ch.abacus.android.abaclik3.deepbox.models.SearchItem
import ch.abacus.android.abaclik3.deepbox.models.Share
import ch.abacus.android.abaclik3.deepbox.models.ShareAdd
import ch.abacus.android.abaclik3.deepbox.models.ShareData
import ch.abacus.android.abaclik3.deepbox.models.Tuple
import ch.abacus.android.abaclik3.deepbox.network.Resource
import ch.abacus.android.abaclik3.deepbox.network.Status
import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxDocTypeHandler
import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxFileManager
import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxNetworkStatus
import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxUIUtils
import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxUtils
import ch.abacus.android.abaclik3.deepbox.viewmodels.DeepBoxViewModel
import ch.abacus.android.abaclik3.deepbox.views.DeepBoxContentDialog
import ch.abacus.android.abaclik3.deepbox.views.DeepBoxCreateOrRenameDialog
import ch.abacus.android.abaclik3.deepbox.views.DeepBoxInfoDialog
import ch.abacus.android.abaclik3.deepbox.views.DeepBoxNewItemDialog
import ch.abacus.android.abaclik3.deepbox.views.DeepBoxNodePathDialog
import ch.abacus.android.abaclik3.deepbox.views.DeepBoxSelectionDialog
import ch.abacus.android.abaclik3.deepbox.views.DeepBoxShareFolderDialog
import ch.abacus.android.abaclik3.libs.data.ExpenseItem
import ch.abacus.android.abaclik3.libs.data.LookupResultItem
import ch.abacus.android.abaclik3.libs.helpers.DocScanner
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import ch.abacus.android.abaclik3.modules.expenses.ExpensesDetailsActivity
import ch.abacus.android.abaclik3.modules.expenses.ExpensesHelper
import ch.abacus.android.abaclik3.utils.AbaNetworkHelper
import ch.abacus.android.abaclik3.utils.AbaUtils
import ch.abacus.android.abaclik3.utils.BouncyRecyclerViewUtils
import ch.abacus.android.abaclik3.utils.initTransitionReceivingActivity

import java.io.Serializable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.androidx.viewmodel.ext.android.getStateViewModel
import org.koin.android.ext.android.inject
import org.koin.core.KoinComponent

import retrofit2.Response

/**
 * Implements the callbacks of its adapters, dialogs, node popup and FAB handler, so each of those
 * components reports the user's choice straight back here and the activity forwards it to
 * viewModel.
 */
class DeepBoxActivity :
      AppCompatActivity(),
      KoinComponent,
      DeepBoxAdapter.Callback,
      DeepBoxShareAdapter.Callback,
      DeepBoxSelectionDialog.Callback,
      DeepBoxNodePathDialog.Callback,
      FabDeepBoxHandler.Callback,
      DeepBoxNewItemDialog.Callback,
      DeepBoxNodePopup.Callback,
      DeepBoxAdapterOfflineFiles.Callback,
      DeepBoxShareFolderDialog.Callback,
      SearchView.OnQueryTextListener {

   /**
    * Set in initViewBinding during onCreate; any access before that throws, as with every lateinit
    * property.
    */
   lateinit var binding: ActivityDeepBoxBinding

   private val dbHelper by inject<DBHelper>()

   private val fabDeepBoxHandler by inject<FabDeepBoxHandler>()
   private val deepBoxNetworkStatus by inject<DeepBoxNetworkStatus>()
   private val deepBoxFileManager by inject<DeepBoxFileManager>()
   private val docTypeHandler by inject<DeepBoxDocTypeHandler>()
   private val networkHelper by inject<AbaNetworkHelper>()
   /**
    * Resolved on first access; setupRecyclerView already reads selectedListType from it during
    * onCreate.
    */
   internal val viewModel by lazy { getStateViewModel<DeepBoxViewModel>() }
   /**
    * Parallel to the rows of the suggestion cursor: cursor row n is suggestions[n], and both the
    * view binder and onSuggestionClick index it by position.
    */
   private var suggestions: ArrayList<SearchItem> = arrayListOf()
   /**
    * Read from the intent in handleIntentExtras. A non-empty value opens the node path dialog for
    * an upload, and it is the default session id of openFileUploader.
    */
   private var uri: String = ""
   /**
    * Shown in the header and passed to child folders under the headeInitials extra; an empty value
    * hides boxImageView.
    */
   private var initials: String = ""
   /**
    * Handed to deepBoxNetworkStatus in onCreate so connectivity changes reach this activity.
    */
   private var networkCallback: DeepBoxNetworkCallback = DeepBoxNetworkCallback(this)
   /**
    * Kept so that a storage permission result can be forwarded to the dialog that is open.
    */
   private var deepBoxContentDialog: DeepBoxContentDialog? = null
   private lateinit var adapter: DeepBoxAdapter
   private lateinit var adapterShares: DeepBoxShareAdapter
   /**
    * Set when a scan starts from the intent or a session id arrives in it. The next new-item
    * dialog opened from the scanner receives it, and the flag is then cleared; it is also saved
    * across recreation.
    */
   private var uploadToQueue = false
   private var searchView: SearchView? = null
   private var cursorAdapter: SimpleCursorAdapter? = null
   /**
    * Set when a load-more request starts and cleared only when a non-empty page arrives, so the
    * scroll listener does not request again while a page is pending.
    */
   private var listIsLoading = false
   private var docScanner: DocScanner? = null
   private var nodePopup: DeepBoxNodePopup? = null
   /**
    * Request code of the file chooser started in onFabSelectGalleryPressed, matched again in
    * onActivityResult.
    */
   private val GALLERY_CODE = 823
   private var boxPopupMenu: PopupMenu? = null
   private var deepBoxInfoDialog: DeepBoxInfoDialog? = null
   /**
    * True when onCreate received a saved state; handleIntentExtras then skips the one-shot actions
    * carried by the intent.
    */
   private var isRecreated = false
   /**
    * The scroll listener currently attached to recyclerView. refreshList and refreshSharedList
    * remove it before adding their own, so listeners do not pile up.
    */
   private var listScrollListener: RecyclerView.OnScrollListener? = null
   /**
    * The LiveData of the latest search; its observers are removed before the next query is
    * observed.
    */
   private var searchLiveData: LiveData<*>? = null

   /**
    * Order matters here. The window feature must be requested before setContentView adds content.
    * setupUI creates the lateinit adapters before any observer can deliver data. The observers are
    * registered before the network callback is set up.
    */
   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      isRecreated = savedInstanceState != null
      // Restores the flag written in onSaveInstanceState; a missing key reads as false.
      uploadToQueue = savedInstanceState?.getBoolean("uploadToQueue") == true
      window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
      initViewBinding()
      setContentView(binding.root)
      setupUI()
      setupObservers()
      setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
      deepBoxNetworkStatus.setupConnectivityManager(networkCallback)
      // Only the state at start is set here; later connectivity changes arrive through
      // networkCallback.
      if (!networkHelper.isNetworkAvailable()) {
         findViewById<ImageView>(R.id.offlineImageView).visibility = View.VISIBLE
      }
      initTransitionReceivingActivity(this, binding.root.id)
   }

   override fun onSaveInstanceState(outState: Bundle) {
      super.onSaveInstanceState(outState)
      // The scanner started from the intent outlives a recreation, and its result still goes to the queue.
      outState.putBoolean("uploadToQueue", uploadToQueue)
   }

   private fun initViewBinding() {
      binding = ActivityDeepBoxBinding.inflate(layoutInflater)
   }

   /**
    * A new popup is built for each use, so it always gets the list type selected at that moment.
    */
   private fun setupNodePopup() {
      nodePopup = DeepBoxNodePopup(this, this, viewModel.selectedListType)
   }

   /**
    * Copies the ids, user name and box name from the intent into the view model, loads doc types
    * if none are cached, and fills the title and the header fields. Everything after the
    * isRecreated check runs only on a fresh start. That part may open the uploader, the path
    * dialog, the scanner's new-item dialog or the scanner itself.
    */
   private fun handleIntentExtras() {
      val nodeId = DeepBoxUtils.getNodeIdFromIntent(intent)
      val boxNodeId = DeepBoxUtils.getBoxNodeIdFromIntent(intent)
      val deepBoxNodeId = DeepBoxUtils.getDeepBoxNodeIdFromIntent(intent)
      val userName = DeepBoxUtils.getUsernameFromIntent(intent)
      val boxName = DeepBoxUtils.getHeaderBoxNameFromIntent(intent)
      viewModel.setIntentData(
            nodeId,
            boxNodeId,
            deepBoxNodeId,
            userName,
            boxName
      )
      // Doc types are fetched only while the handler's list is empty. Only a SUCCESS with data
      // stores them; the other states are ignored.
      if (docTypeHandler.availableDocTypes.isEmpty()) {
         viewModel.getDocTypes().observe(this, Observer<Resource<out ArrayList<Tuple>>> { docTypes ->
            docTypes?.let {
               when (docTypes.status) {
                  Status.SUCCESS -> {
                     println(docTypes.data.toString())
                     docTypes.data?.let { tuples ->
                        docTypeHandler.availableDocTypes = tuples
                     }
                  }
                  Status.ERROR -> null
                  Status.EMPTY -> null
                  Status.LOADING -> null
               }
            }
         })
      }
      binding.titleTextView.text = DeepBoxUtils.getDeepBoxTitleFromIntent(intent, this)
      this.initials = DeepBoxUtils.getHeaderInitialsFromIntent(intent)
      this.uri = DeepBoxUtils.getUriFromIntent(intent)
      // After a recreation, the one-shot actions below have already run once, and running them
      // again would open the same dialogs or scanner a second time.
      if (isRecreated) return
      val fileUri = DeepBoxUtils.getFileUriFromIntent(intent)
      // A file URI in the intent opens the new-item dialog directly, with that URI as its session
      // id.
      if (fileUri.isNotEmpty()) {
         openFileUploader(sessionId = fileUri)
      }
      // A URI shared in needs a target folder first. The path dialog opens in UPLOAD mode, and its
      // choice comes back through onNodeSelected, which calls openFileUploader with this.uri as
      // the default session id.
      if (this.uri.isNotEmpty()) {
         DeepBoxNodePathDialog
               .newInstance(
                     viewModel.getDeepBoxAccountId(),
                     deepBoxNodeId,
                     boxNodeId,
                     null,
                     DeepBoxNodePathDialog.Method.UPLOAD,
                     uri = uri
               )
               .display(this)
      }
      // A session id in the intent is a scanner result. uploadToQueue is set before the dialog
      // opens so the dialog receives true, and openNewFileDialogFromDocScanner clears it again.
      val sessionId: String = DeepBoxUtils.getSessionIdFromIntent(intent)
      if (sessionId.isNotEmpty()) {
         this.uploadToQueue = true
         this.openNewFileDialogFromDocScanner(sessionId)
      }
      // Starts a scan only when the intent asks for a new item and carries a non-empty
      // deepBoxNodeId. The flag is set after the scan starts and is read when the scan result
      // returns through onActivityResult.
      if (intent?.extras?.getBoolean("deepBoxExtraNew") == true && deepBoxNodeId.isNotEmpty()) {
         startDocScanner()
         uploadToQueue = true
      }
   }

   //region Observer handling

   private fun refreshHeaderView() {
      // Fills the header from initials and the view model. It runs after the intent data is set
      // and again after a box change.
      binding.headerInitials.text = initials
      binding.boxImageView.visibility = if (initials.isNotEmpty()) View.VISIBLE else View.GONE
      binding.nameTextView.text = viewModel.userName
      binding.boxTextView.text = viewModel.selectedBox
      binding.titleTextView.isSelected = true
   }

   /**
    * Only a SUCCESS that carries a node policy changes the FAB and the upload text; the other
    * states leave them as they are.
    */
   private fun setupNodePolicyObserver() {
      viewModel.nodeInfoObservable.observe(this, Observer<Resource<NodeInfo>> { nodeInfo ->
         nodeInfo?.let {
            when (nodeInfo.status) {
               Status.SUCCESS -> {
                  nodeInfo.data?.node?.policy?.let { policy -> handlePolicies(policy) }
               }
               Status.ERROR -> { }
               Status.EMPTY -> { }
               Status.LOADING -> { }
            }
         }
      })
   }

   /**
    * The result arrives through nodeInfoObservable and is handled in setupNodePolicyObserver.
    */
   private fun fetchNodePolicy() {
      viewModel.getNodeInfo()
   }

   /**
    * Runs after the list type changes through the popup menu. The offline upload FAB is always
    * hidden here. The FAB and the upload text are shown only for the FILES list, and the node
    * policy is not checked.
    */
   private fun hideUploadNewFilesViewAndFab() {
      findViewById<View>(R.id.fabUploadOfflineFiles).visibility = View.GONE
      if (viewModel.selectedListType == DeepBoxConfig.ListType.FILES) {
         fabDeepBoxHandler.show()
         findViewById<TextView>(R.id.uploadNewFile).visibility = View.VISIBLE
      } else {
         fabDeepBoxHandler.hide()
         findViewById<TextView>(R.id.uploadNewFile).visibility = View.GONE
      }
   }

   /**
    * Shows the FAB and the upload text only when canAddChildren is true and the FILES list is
    * selected. A null canAddChildren counts as false, and a null policy leaves everything
    * unchanged.
    */
   private fun handlePolicies(policy: NodePolicy?) {
      if (policy == null) return
      val fab = this.fabDeepBoxHandler
      if (policy.canAddChildren == true && viewModel.selectedListType == DeepBoxConfig.ListType.FILES) {
         fab.show()
      } else {
         fab.hide()
      }

      if (policy.canAddChildren == true && viewModel.selectedListType == DeepBoxConfig.ListType.FILES) {
         val textView = findViewById<TextView>(R.id.uploadNewFile)
         textView.visibility = View.VISIBLE
         // The upload text opens the same FAB menu. In the hidden case, the listener is replaced
         // by an empty one so that a leftover click does nothing.
         textView.setOnClickListener { fab.openFabMenu() }
      } else {
         val textView = findViewById<TextView>(R.id.uploadNewFile)
         textView.visibility = View.GONE
         textView.setOnClickListener { }
      }
   }

   /**
    * Maps a resource status to which of the list, the empty view, the loading indicator and the
    * error views is visible. EMPTY changes nothing, and errorViewRefresh always follows errorView.
    */
   private fun handleVisibility(status: Status) {
      when (status) {
         Status.LOADING -> {
            binding.recyclerView.visibility = View.GONE
            binding.emptyView.visibility = View.GONE
            binding.loadingIndicator.visibility = View.VISIBLE
            binding.errorView.visibility = View.GONE
            binding.errorViewRefresh.visibility = binding.errorView.visibility
         }
         Status.EMPTY -> { }
         Status.ERROR -> {
            binding.recyclerView.visibility = View.GONE
            binding.emptyView.visibility = View.GONE
            binding.loadingIndicator.visibility = View.GONE
            binding.errorView.visibility = View.VISIBLE
            binding.errorViewRefresh.visibility = binding.errorView.visibility
         }
         Status.SUCCESS -> {
            // On SUCCESS, the list and the empty view depend on adapter.itemCount, so the adapter
            // must be refreshed before this runs. For example, 0 items shows only emptyView.
            binding.recyclerView.visibility = if (adapter.itemCount > 0) View.VISIBLE else View.GONE
            binding.emptyView.visibility = if (adapter.itemCount > 0) View.GONE else View.VISIBLE
            binding.loadingIndicator.visibility = View.GONE
            binding.errorView.visibility = View.GONE
            binding.errorViewRefresh.visibility = binding.errorView.visibility
         }
      }
   }

   //endregion

   //region Observers

   private fun setupObservers() {
      // Each call registers one observer bound to this activity's lifecycle. Since onCreate runs
      // this once, each stream gets one observer per activity instance.
      setupValidAccountIdAvailableObservable()
      setupPostNewFolderObservable()
      setupRenameFolderObservable()
      setupOfflineFilesObserver()
      setupOfflineFilesUploadedObserver()
      setupRootItemsObserver()
      setupNodePolicyObserver()
      setupSubListObserver()
      setupSharedListObserver()
      setupDeleteNodeObservable()
      setupMoveNodeObserver()
      setupSharedLinkObservable()
      setupRestoreNodeObservable()
      setupLoadMoreListElementsObservable()
      setupShareFolderObservable()
   }

   private fun setupValidAccountIdAvailableObservable() {
      viewModel.validAccountIdAvailable.observe(this, Observer<Boolean> { hasValidAccountId ->
         hasValidAccountId?.let { value ->
            if (value) {
               // Runs each time the account-check LiveData emits true. Intent extras are read only
               // after a valid account id exists, because the dialogs opened there need
               // viewModel.getDeepBoxAccountId().
               handleIntentExtras()
               refreshHeaderView()
               if (viewModel.nodeId.isNotEmpty()) {
                  fetchNodePolicy()
               }
            } else {
               // Without a valid account, the user is told so and the create FAB and box image are
               // hidden; handleIntentExtras is not run.
               DeepBoxUIUtils.showNoDeepboxAccountDialog(this)
               findViewById<View>(R.id.createDeepBoxFab).visibility = View.GONE
               findViewById<View>(R.id.boxImageView).visibility = View.GONE
            }
         }
      })
   }

   /**
    * On success this shows a notification and reloads the list; errors put the message into
    * errorView. handleVisibility runs for every status, so LOADING hides the list and ERROR shows
    * the error views.
    */
   private fun setupRenameFolderObservable() {
      viewModel.renameNodeObservable.observe(this, Observer<Resource<Response<Unit>>> { responseUnit ->
         responseUnit?.let {
            when (it.status) {
               Status.SUCCESS -> {
                  AbaNotification.showNotification(binding.root, R.string.deepbox_node_updated)
                  viewModel.loadListView()
               }
               Status.ERROR -> setErrorText(responseUnit)
               Status.EMPTY -> { }
               Status.LOADING -> { }
            }
            handleVisibility(it.status)
         }
      })
   }

   /**
    * Handled the same way as a rename, but for folder creation: a notification, a reload, and a
    * visibility update for every status.
    */
   private fun setupPostNewFolderObservable() {
      viewModel.newFolderObservable.observe(this, Observer<Resource<out ArrayList<Node>>> { nodes ->
         nodes?.let { nodeResource ->
            when (nodeResource.status) {
               Status.SUCCESS -> {
                  AbaNotification.showNotification(binding.root, R.string.deepbox_node_created)
                  viewModel.loadListView()
               }
               Status.ERROR -> setErrorText(nodeResource)
               Status.EMPTY -> { }
               Status.LOADING -> { }
            }
            handleVisibility(nodeResource.status)
         }
      })
   }

   private fun createNewFolder(name: String) {
      viewModel.createNewFolder(name)
   }

   private fun renameNode(name: String, nodeId: String) {
      viewModel.renameNode(name, nodeId)
   }

   /**
    * Offline files are handled by OfflineFilesObserver, which receives this activity.
    */
   private fun setupOfflineFilesObserver() {
      viewModel.offlineElements.observe(this, OfflineFilesObserver(this))
   }

   /**
    * Root listings also carry their path, and the policy of the first path segment decides whether
    * the FAB and upload text are shown. Sub-folder listings get their policy from fetchNodePolicy
    * instead.
    */
   private fun setupRootItemsObserver() {
      viewModel.getRootItemsObservable.observe(this, Observer<Resource<ContentData>> { contentData ->
         contentData?.let { contentDataResource ->
            when (contentDataResource.status) {
               Status.SUCCESS -> {
                  contentDataResource.data?.let { data ->
                     data.nodes?.let { array ->
                        refreshList(array, data.size)
                     }
                     updateItemSizeTextView(data.size)
                     handlePolicies(data.path?.segments?.firstOrNull()?.policy)
                  }
               }
               Status.ERROR -> setErrorText(contentDataResource)
               Status.EMPTY -> { }
               Status.LOADING -> { }
            }
            handleVisibility(contentDataResource.status)
         }
      })
   }

   /**
    * SUCCESS notifies only when data is present. ERROR opens a dialog with the message. EMPTY
    * shows the data's toString as the notification text.
    */
   private fun setupOfflineFilesUploadedObserver() {
      viewModel.offlineFilesToUpload.observe(this, Observer<Resource<out Serializable>> { serializable ->
         serializable?.let {
            when (it.status) {
               Status.SUCCESS -> if (it.data != null) {
                  AbaNotification.showNotification(binding.root, R.string.deepbox_offline_files_uploaded)
               }
               Status.ERROR -> DeepBoxUIUtils.showFileCouldNotBeUploadedDialog(this, it.message)
               Status.EMPTY -> AbaNotification.showNotification(binding.root, it.data.toString())
               Status.LOADING -> { }
            }
         }
      })
   }

   /**
    * Appends the item count to the title in smaller text, or strips it when size is 0. For a title
    * Reports, size 12 and the count label written as L, the text becomes "Reports  ( 12 L )", with
    * a 0.6 relative size from the "(" to the end. A title that already contains "L )" is left
    * alone, so repeated calls do not append twice.
    */
   fun updateItemSizeTextView(size: Int?, text: String? = null) {
      val titleTextView = binding.titleTextView
      // An explicit text replaces the title before the count check reads it.
      text?.let { titleTextView.text = text }
      val isSizeDifferentToZeroAndNotShownInTheTitleYet = size != 0 && size != null && !titleTextView.text.toString().contains("${getString(R.string.deepbox_title_item_count)} )")
      if (isSizeDifferentToZeroAndNotShownInTheTitleYet) {
         val text = "${titleTextView.text}  ( $size ${getString(R.string.deepbox_title_item_count)} )"
         val spannableString = SpannableString(text)
         spannableString.setSpan(
               RelativeSizeSpan(0.6f),
               text.indexOf("("),
               text.length,
               0
         )
         titleTextView.text = spannableString
         titleTextView.isSelected = true
      } else if (size == 0 && titleTextView.text.toString().contains(")") && titleTextView.text.toString().contains("(")) {
         val start = titleTextView.text.toString().indexOf("(")
         val text = titleTextView.text.toString().substring(0, start)
         titleTextView.text = text
      }
   }

   /**
    * Same handling as the root observer, except that the FAB policy is not updated here.
    */
   private fun setupSubListObserver() {
      viewModel.listElementsObservable.observe(this, Observer<Resource<ContentData>> { contentData ->
         contentData?.let { contentDataResource ->
            when (contentDataResource.status) {
               Status.SUCCESS -> {
                  contentDataResource.data?.let { data ->
                     data.nodes?.let { array -> refreshList(array, data.size) }
                     updateItemSizeTextView(data.size)
                  }
               }
               Status.ERROR -> setErrorText(contentDataResource)
               Status.EMPTY -> { }
               Status.LOADING -> { }
            }
            handleVisibility(contentDataResource.status)
         }
      })
   }

   /**
    * Shares go to their own adapter through refreshSharedList, and the visibility update follows
    * for every status.
    */
   private fun setupSharedListObserver() {
      viewModel.getSharedItemsObservable.observe(this, Observer<Resource<ShareData>> { shareData ->
         shareData?.let { shareDataResource ->
            when (shareDataResource.status) {
               Status.SUCCESS -> {
                  shareDataResource.data?.let { data ->
                     refreshSharedList(data.shares)
                  }
               }
               Status.ERROR -> setErrorText(shareDataResource)
               Status.EMPTY -> { }
               Status.LOADING -> { }
            }
            handleVisibility(shareDataResource.status)
         }
      })
   }

   /**
    * The chosen box comes back through onBoxSelected.
    */
   private fun openBoxSelection() {
      DeepBoxSelectionDialog
            .newInstance(
                  viewModel.getDeepBoxAccountId(),
                  viewModel.deepBoxNodeId,
                  viewModel.boxNodeId,
                  viewModel.userName
            )
            .display(this)
   }

   /**
    * The list is reloaded first. The message tells a permanent delete apart from a move to the
    * trash by the list type selected when the result arrives.
    */
   private fun setupDeleteNodeObservable() {
      viewModel.deleteNodeObservable.observe(this, Observer<Resource<Response<Unit>>> { responseUnit ->
         responseUnit?.let {
            when (it.status) {
               Status.SUCCESS -> {
                  viewModel.loadListView()
                  if (viewModel.selectedListType == DeepBoxConfig.ListType.TRASH) {
                     AbaNotification.showNotification(binding.root, R.string.deepbox_node_deleted)
                  } else {
                     AbaNotification.showNotification(binding.root, R.string.deepbox_node_moved_to_trash)
                  }
               }
               Status.ERROR -> setErrorText(responseUnit)
               Status.EMPTY -> { }
               Status.LOADING -> { }
            }
            handleVisibility(it.status)
         }
      })
   }

   private fun deleteNode(nodeId: String) {
      viewModel.deleteNodeClicked(nodeId)
   }

   /**
    * Only sets the text; showing errorView is left to handleVisibility.
    */
   internal fun setErrorText(responseUnit: Resource<*>) {
      binding.errorView.text = responseUnit.message
   }

   /**
    * Swaps recyclerView to the shares adapter and gives it a fresh scroll listener; a null list
    * changes neither the adapter nor the listener.
    */
   private fun refreshSharedList(array: ArrayList<Share>?) {
      if (array != null) {
         binding.recyclerView.adapter = adapterShares
         adapterShares.updateList(array)
         adapterShares.notifyDataSetChanged()
         // The previous list's scroll listener is replaced, as in refreshList.
         listScrollListener?.let { binding.recyclerView.removeOnScrollListener(it) }
         listScrollListener = DeepBoxSharedListScrollListener().also { binding.recyclerView.addOnScrollListener(it) }
      }
   }

   /**
    * Swaps back to the node adapter and replaces its contents. It then attaches a new scroll
    * listener that captures this array and elementAmount for paging.
    */
   private fun refreshList(array: ArrayList<Node>, elementAmount: Int?) {
      binding.recyclerView.adapter = adapter
      adapter.setNewList(array)
      adapter.updateListType(viewModel.selectedListType)
      adapter.notifyDataSetChanged()
      listScrollListener?.let { binding.recyclerView.removeOnScrollListener(it) }
      val scrollListener = object : RecyclerView.OnScrollListener() {
         override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // A page is requested only when nothing is loading, the last item is fully visible,
            // and the adapter holds at least 50 items and no more than elementAmount. With
            // elementAmount 120 and 50 items, reaching position 49 calls loadMore. With a null
            // elementAmount, or one under 50, the condition can never hold.
            val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager?
            if (!listIsLoading && linearLayoutManager != null &&
               linearLayoutManager.findLastCompletelyVisibleItemPosition() == adapter.itemCount - 1 &&
               adapter.itemCount <= (elementAmount ?: 0) && adapter.itemCount >= 50) {
               loadMore(array)
               // loadMore only posts its work, so this flag is already true before any of that
               // work runs.
               listIsLoading = true
            }
         }
      }
      listScrollListener = scrollListener
      binding.recyclerView.addOnScrollListener(scrollListener)
   }

   /**
    * Shows a loading row by passing a one-element list that holds null to the adapter, then asks
    * for the next page after 1500 ms. Both steps are posted, so they run after the current scroll
    * callback returns.
    */
   private fun loadMore(array: ArrayList<Node>) {
      val nullArray: ArrayList<Node?> = arrayListOf()
      nullArray.add(null)
      binding.recyclerView.post {
         adapter.updateList(nullArray as List<Node>)
         adapter.notifyItemInserted(array.size - 1)
      }
      Handler(Looper.getMainLooper()).postDelayed({
         loadMoreFiles()
      }, 1500)
   }

   /**
    * On SUCCESS the loading row is removed, and a non-empty page is passed to the adapter and
    * allows the next request. After an empty page or an ERROR, listIsLoading stays true and
    * scrolling does not request again.
    */
   private fun setupLoadMoreListElementsObservable() {
      viewModel.loadMoreListElementsObservable.observe(this, Observer<Resource<ContentData>> { contentData ->
         contentData?.let { contentDataResource ->
            when (contentDataResource.status) {
               Status.SUCCESS -> {
                  contentDataResource.data?.let { data ->
                     data.nodes?.let { array ->
                        adapter.removeLoadingView()
                        if (array.isNotEmpty()) {
                           adapter.updateList(array)
                           listIsLoading = false
                        }
                     }
                  }
               }
               Status.ERROR -> setErrorText(contentDataResource)
               Status.EMPTY -> { }
               Status.LOADING -> { }
            }
         }
      })
   }

   /**
    * One is subtracted from itemCount to match the single null entry that loadMore gave the
    * adapter. With 50 nodes plus the loading row, 50 is sent.
    */
   private fun loadMoreFiles() {
      viewModel.loadMoreListElements(adapter.itemCount - 1)
   }

   /**
    * Creates both adapters once, and refreshList and refreshSharedList later switch between them.
    * Both adapters share emptyView.
    */
   private fun setupRecyclerView() {
      binding.recyclerView.layoutManager = LinearLayoutManager(this)
      val listType = viewModel.selectedListType
      adapter = DeepBoxAdapter(listType, arrayListOf(), this, binding.emptyView)
      adapterShares = DeepBoxShareAdapter(arrayListOf(), binding.emptyView)
      binding.recyclerView.adapter = adapter
      BouncyRecyclerViewUtils().setupBouncyRecyclerView(binding.recyclerView)
   }

   /**
    * The options button and the title open the same list-type popup; the box title opens the box
    * selection.
    */
   private fun setupClickListeners() {
      binding.backButton.setOnClickListener { onBackPressed() }
      binding.optionsButton.setOnClickListener { showDeepBoxPopup() }
      binding.boxTitleContainer.setOnClickListener { openBoxSelection() }
      binding.titleTextView.setOnClickListener { showDeepBoxPopup() }
   }

   /**
    * The pull spinner stops at once; progress is shown by loadingIndicator through
    * handleVisibility instead.
    */
   private fun setupPullToRefresh() {
      binding.pullToRefresh.setOnRefreshListener {
         binding.pullToRefresh.isRefreshing = false
         viewModel.loadListView()
      }
   }

   private fun setupRetryButton() {
      binding.errorViewRefresh.setOnClickListener {
         viewModel.loadListView()
      }
   }

   /**
    * Must run before setupObservers, because the observers and handleVisibility read the lateinit
    * adapters created in setupRecyclerView.
    */
   private fun setupUI() {
      setupPullToRefresh()
      setupRetryButton()
      setupRecyclerView()
      setupClickListeners()
      fabDeepBoxHandler.setupFab(this, findViewById<View>(R.id.backgroundView), this)
   }

   /**
    * Success notifies and reloads only when the response is non-null. A failure shows a fixed
    * error text rather than the server message.
    */
   private fun setupMoveNodeObserver() {
      viewModel.moveNodeObservable.observe(this, Observer<Resource<Response<Unit>>> { responseUnit ->
         responseUnit?.let { responseUnitResource ->
            when (responseUnitResource.status) {
               Status.SUCCESS -> if (responseUnitResource.data != null) {
                  AbaNotification.showNotification(binding.root, R.string.deepbox_node_moved)
                  viewModel.loadListView()
               }
               Status.ERROR -> AbaNotification.showNotificationError(binding.root, R.string.deepbox_node_moved_failed)
               Status.EMPTY -> { }
               Status.LOADING -> { }
            }
         }
      })
   }

   private fun moveNode(srcNode: Node, node: Node) {
      viewModel.moveNode(srcNode.nodeId, node.nodeId)
   }

   /**
    * A given nodeId becomes the view model's current node, and stays so, before the dialog reads
    * viewModel.nodeId, so the upload goes to that folder. The default sessionId is this.uri, which
    * is how a URI shared in through the intent reaches the dialog after a folder is picked.
    */
   private fun openFileUploader(nodeId: String? = null, sessionId: String? = this.uri) {
      nodeId?.let { targetNodeId ->
         viewModel.nodeId = targetNodeId
      }
      DeepBoxNewItemDialog.newInstance(
            viewModel.getDeepBoxAccountId(),
            sessionId = sessionId,
            nodeId = viewModel.nodeId,
            deepBoxId = viewModel.deepBoxNodeId,
            boxId = viewModel.boxNodeId,
            isScannerImage = false
      ).display(this)
   }

   /**
    * Called by the new-item dialog; the reload shows the new file.
    */
   override fun onFileUploaded() {
      AbaNotification.showNotification(binding.root, R.string.deepbox_file_uploaded)
      viewModel.loadListView()
   }

   /**
    * The name typed in the dialog comes back through its callback and goes to createNewFolder; the
    * result arrives in newFolderObservable.
    */
   override fun onFabNewFolderPressed() {
      DeepBoxCreateOrRenameDialog(DeepBoxCreateOrRenameDialog.BaseType.FOLDER, null, object : DeepBoxCreateOrRenameDialog.Callback{
         override fun onCreateOrRename(name: String) {
            createNewFolder(name)
         }
      }).display(this)
   }

   /**
    * The notification lists the restored path. Segments Box and Docs give "Box/Docs/", which is
    * formatted into deepbox_node_restored. A null segments list gives an empty path. The list is
    * then reloaded.
    */
   private fun setupRestoreNodeObservable() {
      viewModel.restoreNodeObservable.observe(this, Observer<Resource<Path>> { path ->
         path?.let { pathResource ->
            when (pathResource.status) {
               Status.SUCCESS -> {
                  pathResource.data?.let { data ->
                     var message = ""
                     data.segments?.forEach { segment ->
                        message += "${segment.name}/"
                     }
                     AbaNotification.showNotification(
                           binding.root,
                           String.format(
                                 getString(R.string.deepbox_node_restored),
                                 message
                           )
                     )
                     viewModel.loadListView()
                  }
               }
               Status.ERROR -> AbaNotification.showNotificationError(binding.root, R.string.deepbox_node_restored_failed)
               Status.EMPTY -> { }
               Status.LOADING -> { }
            }
         }
      })
   }

   //endregion

   //region CallBack implementations

   override fun onCellClicked(nodeId: String?, view: View, position: String, nodeTitle: String?, type: String?, mimeType: String?, size: Int?, canListChildren: Boolean) {
      openDetailView(nodeId, nodeTitle, type, mimeType, size, canListChildren)
   }

   /**
    * Returns early when the id or the type is null, and clears and collapses any open search
    * first. A folder opens a new instance of this activity for that node, carrying the box ids and
    * the header values. Any other type opens the content dialog.
    */
   private fun openDetailView(nodeId: String?, nodeTitle: String?, type: String?, mimeType: String?, size: Int?, canListChildren: Boolean) {
      val id = nodeId ?: return
      val nodeType = type ?: return
      this.searchView?.setQuery("", false)
      this.searchView?.setIconified(true)
      if (nodeType == "folder") {
         // canListChildren gates folder opening. From search it comes from the node policy and
         // defaults to false.
         if (canListChildren.not()) {
            AbaNotification.showNotificationError(binding.root ,R.string.deepbox_cannot_open_subfolder)
         } else {
            // The count goes into the child's title: size 7 gives "Reports (7)", and size 0 or
            // null gives just "Reports".
            var listNode = ""
            if (size != null && size != 0) {
               listNode = " ($size)"
            }
            val intent = Intent(this, DeepBoxActivity::class.java).apply {
               putExtra("nodeId", id)
               putExtra("deepBoxNodeId", viewModel.deepBoxNodeId)
               putExtra("boxNodeId", viewModel.boxNodeId)
               putExtra("title", "$nodeTitle$listNode")
               putExtra("headerTextUsername", viewModel.userName)
               putExtra("headerTextBoxname", viewModel.selectedBox)
               putExtra("headeInitials", initials)
            }
            startActivity(intent)
            // Together with the same call in onPause, this turns off the transition animation
            // between folder levels.
            overridePendingTransition(0, 0)
         }
      } else {
         showContentDialog(id, nodeTitle, mimeType, size)
      }
   }

   override fun onPause() {
      super.onPause()
      overridePendingTransition(0, 0)
   }

   private fun showContentDialog(nodeId: String, title: String?, mimeType: String?, size: Int?) {
      deepBoxContentDialog = DeepBoxContentDialog.newInstance(viewModel.getDeepBoxAccountId(), nodeId, title, mimeType, size)
      deepBoxContentDialog?.display(this)
   }

   override fun onCellLongClicked(node: Node, view: View) {
      node?.let {
         setupNodePopup()
         nodePopup?.show(it, view)
      }
   }

   /**
    * Stores the chosen box in the saved account, then points the view model at that box's root in
    * the FILES list and reloads. A null node or node id does nothing. A missing saved account
    * skips only the database update.
    */
   override fun onBoxSelected(node: Node?) {
      val nodeId = node?.nodeId ?: return
      val deepBoxAccount = dbHelper.getDeepboxAccountToId(viewModel.getDeepBoxAccountId())
      deepBoxAccount?.apply {
         boxName = node.name
         boxNodeId = node.nodeId
         dbHelper.insertOrUpdateDeepboxAccount(this)
      }
      viewModel.boxNodeId = nodeId
      viewModel.selectedBox = node.name ?: ""
      viewModel.selectedListType = DeepBoxConfig.ListType.FILES
      viewModel.nodeId = ""

      // The list stays hidden until the reload's SUCCESS lets handleVisibility show it again.
      binding.recyclerView.visibility = View.GONE
      binding.titleTextView.text = getString(R.string.deepbox_title_files)
      refreshHeaderView()
      viewModel.loadListView()
   }

   override fun onItemDeleteClicked(nodeId: String) {
      deleteNode(nodeId)
   }

   override fun onRestoreItemClicked(nodeId: String?) {
      viewModel.restoreNode(nodeId)
   }

   override fun onInfoItemClicked(node: Node) {
      showInfoDialog(node)
   }

   /**
    * Kept in deepBoxInfoDialog so that a share result can refresh the dialog while it is visible.
    */
   private fun showInfoDialog(node: Node) {
      deepBoxInfoDialog = DeepBoxInfoDialog.newInstance(viewModel.getDeepBoxAccountId(), node)
      deepBoxInfoDialog?.display(this)
   }

   /**
    * Either scan outcome is stored in ExpensesHelper's shared fields. The expense detail screen
    * then starts with id -1L, and this activity finishes.
    */
   private fun setupDocScanner() {
      docScanner?.setOnScanListener(object : DocScanner.OnScanListener {

         override fun onScanAnalyzed(expenseItem: ExpenseItem) {
            ExpensesHelper.scannedExpenseItem = expenseItem
            ExpensesDetailsActivity.startActivity(this@DeepBoxActivity, -1L)
            finish()
         }

         override fun onScanReturned(scanResult: LookupResultItem) {
            ExpensesHelper.scanResult = scanResult
            ExpensesDetailsActivity.startActivity(this@DeepBoxActivity, -1L)
            finish()
         }
      })
   }

   /**
    * Opens the new-item dialog for a scanned image in the current node and passes the current
    * uploadToQueue. The flag is cleared afterwards so that only this dialog receives it.
    */
   private fun openNewFileDialogFromDocScanner(sessionId: String?)
   {
      DeepBoxNewItemDialog.newInstance(
            viewModel.getDeepBoxAccountId(),
            sessionId,
            nodeId =  viewModel.nodeId,
            deepBoxId = viewModel.deepBoxNodeId,
            boxId = viewModel.boxNodeId,
            isScannerImage = true,
            uploadToQueue = uploadToQueue
      ).display(this)
      uploadToQueue = false
   }

   /**
    * A successful gallery pick is turned into a file path on the IO dispatcher, and the uploader
    * then opens on the main thread with that path as its session id. Any other result, including a
    * cancelled gallery pick, is checked for a session_id extra, which opens the scanner's new-item
    * dialog.
    */
   override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
      super.onActivityResult(requestCode, resultCode, data)
      if (requestCode == GALLERY_CODE && resultCode == Activity.RESULT_OK) {
         GlobalScope.launch(Dispatchers.IO) {
            // Without an intent or a URI, the work ends without any message.
            data ?: return@launch
            val uri = data.data ?: return@launch
            val filePath = deepBoxFileManager.getPathFromInputStreamUri(uri)
            withContext(Dispatchers.Main) { openFileUploader(sessionId = filePath) }
         }

      } else {
         data?.getStringExtra("session_id")?.let { sessionId ->
            openNewFileDialogFromDocScanner(sessionId)
         }
      }
   }

   /**
    * MOVE needs a source node, which is moved into dstNode. UPLOAD makes dstNode the current node
    * and opens the uploader.
    */
   override fun onNodeSelected(node: Node?, dstNode: Node, method: DeepBoxNodePathDialog.Method) {
      if (method == DeepBoxNodePathDialog.Method.MOVE) {
         node?.let { moveNode(it, dstNode) }
      } else if (method == DeepBoxNodePathDialog.Method.UPLOAD) {
         openFileUploader(dstNode.nodeId)
      }
   }

   override fun onFabNewDocumentPressed() {
      startDocScanner()
   }

   /**
    * A new scanner is made for each scan, and its listener is set before the scan starts.
    */
   private fun startDocScanner() {
      docScanner = DocScanner(this)
      setupDocScanner()
      docScanner?.startScannerInDeepBoxMode()
   }

   /**
    * Any MIME type may be picked; the chooser's result returns under GALLERY_CODE.
    */
   override fun onFabSelectGalleryPressed() {
      val intent = Intent()
            .setType("*/*")
            .setAction(Intent.ACTION_GET_CONTENT)
      startActivityForResult(Intent.createChooser(intent, getString(R.string
            .deepbox_select_a_file)), GALLERY_CODE)
   }

   /**
    * Back closes the FAB menu first, then the node popup, and leaves the screen only when neither
    * is open.
    */
   override fun onBackPressed() {
      if (fabDeepBoxHandler.isFabMenuOpen()) {
         fabDeepBoxHandler.closeFabMenu()
      } else if (nodePopup?.isShowing() == true) {
         nodePopup?.close()
      } else {
         super.onBackPressed()
      }
   }

   override fun onActionInfoClicked(node: Node) {
      showInfoDialog(node)
   }

   /**
    * Opens the path dialog in MOVE mode with the node to move; the target arrives in
    * onNodeSelected.
    */
   override fun onActionMoveClicked(node: Node) {
      DeepBoxNodePathDialog
            .newInstance(
                  viewModel.getDeepBoxAccountId(),
                  viewModel.deepBoxNodeId,
                  viewModel.boxNodeId,
                  node,
                  DeepBoxNodePathDialog.Method.MOVE
            )
            .display(this)
   }
   /**
    * The link is handed to a share intent. An exception while building or starting it is caught
    * and shown as the share-link failure.
    */
   private fun setupSharedLinkObservable() {
      viewModel.shareLinkObservable.observe(this, Observer<Resource<String>> { url ->
         url?.let {
            when (it.status) {
               Status.SUCCESS -> {
                  it.data?.let { link ->
                     try {
                        DeepBoxUIUtils.createFileShareIntent(this, link)
                     } catch (e: Exception) {
                        e.printStackTrace()
                        AbaNotification.showNotification(binding.root, R.string.deepbox_node_create_share_link_failed)
                     }
                  }
               }
               Status.ERROR -> AbaNotification.showNotificationError(binding.root, R.string.deepbox_node_create_share_link_failed)
               Status.EMPTY -> { }
               Status.LOADING -> { }
            }
         }
      })
   }

   /**
    * On success, the info dialog is refreshed only while it is visible, so that it can show the
    * new share.
    */
   private fun setupShareFolderObservable() {
      viewModel.shareFolderObservable.observe(this, Observer<Resource<out ArrayList<Share>>> { shares ->
         shares?.let { sharesResource ->
            when (sharesResource.status) {
               Status.SUCCESS -> {
                  sharesResource.data?.let { array ->
                     println("*** share success")
                     if (deepBoxInfoDialog != null && deepBoxInfoDialog?.isVisible == true) {
                        deepBoxInfoDialog?.updateData()
                     }
                  }
               }
               Status.ERROR -> AbaNotification.showNotificationError(binding.root, R.string.deepbox_node_create_share_link_failed)
               Status.EMPTY -> { }
               Status.LOADING -> { }
            }
         }
      })
   }

   /**
    * Files get a share link directly through the view model. Folders open the share folder dialog,
    * which reports back through shareFolderReady. A null folder id is passed as an empty string.
    */
   override fun onActionShareClicked(node: Node, isFile: Boolean) {
      if (isFile) {
         viewModel.shareClicked(
               node,
               isFile
         )
      } else {
         DeepBoxShareFolderDialog.newInstance(
               viewModel.deepBoxNodeId,
               viewModel.boxNodeId,
               node.nodeId ?: "",
               node.name
         ).display(this)
      }
   }

   /**
    * The dialog is prefilled with the node's name; the rename is sent only when the node has an
    * id.
    */
   override fun onActionRenameClicked(node: Node) {
      DeepBoxCreateOrRenameDialog(DeepBoxCreateOrRenameDialog.BaseType.FOLDER, node.name, object : DeepBoxCreateOrRenameDialog.Callback{
         override fun onCreateOrRename(name: String) {
            node.nodeId?.let {
               renameNode(name, it)
            }
         }
      }).display(this)
   }

   override fun onActionDeleteClicked(node: Node) {
      node.nodeId?.let { deleteNode(it) }
   }

   override fun onActionRestoredClicked(node: Node) {
      viewModel.restoreNode(node.nodeId)
   }

   //endregion

   @SuppressLint("NewApi")
   override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
      // Only the storage request is handled. The content dialog is told when the first result is
      // granted; a denial or an empty result does nothing.
      when (requestCode) {
         DeepBoxContentDialog.REQUEST_STORAGE_CODE -> {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               deepBoxContentDialog?.permissionStorageGranted()
            }
            return
         }
      }
   }

   override fun onItemDeleteClicked(item: LocalDeepBoxFile) {
      viewModel.offlineFileDeleteClicked(item)
   }

   /**
    * Each click observes a new LiveData from uploadOfflineFile for the rest of this activity's
    * life. An error shows the first text available: a string resource in a dialog, else a generic
    * error when the message is empty, else the message itself.
    */
   override fun onItemUploadClicked(item: LocalDeepBoxFile) {
      viewModel.uploadOfflineFile(item).observe(this, Observer<Resource<out Any>> { resource ->
         resource?.let {
            when (it.status) {
               Status.SUCCESS -> {
                  AbaNotification.showNotification(binding.root, R.string.deepbox_queue_uploaded)
               }
               Status.ERROR -> {
                  it.errorStringId?.let { errorId ->
                     DeepBoxUIUtils.showFileCouldNotBeUploadedDialog(this, getString(errorId))
                  } ?: if (it.message.isNullOrEmpty()) {
                     AbaNotification.showNotificationError(binding.root, R.string.sync_item_error)
                  } else {
                     AbaNotification.showNotification(binding.root, it.message)
                  }
               }
               Status.EMPTY -> { }
               Status.LOADING -> { }
            }
         }
      })
   }

   /**
    * Called by the share folder dialog; the view model's result arrives in shareFolderObservable.
    */
   override fun shareFolderReady(nodeId: String?, shareAdd: ShareAdd) {
      viewModel.shareFolderClicked(nodeId, shareAdd)
   }

   //region Search function

   override fun onCreateOptionsMenu(menu: Menu): Boolean {
      // Sets up the search view with a cursor-backed suggestion list that search() fills. Choosing
      // a suggestion opens it the way a clicked cell is opened.
      menuInflater.inflate(R.menu.menu_deepbox, menu)
      val item = menu.findItem(R.id.appSearchBar)
      item.expandActionView()
      val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager

      searchView = item.actionView as SearchView
      searchView?.setOnQueryTextListener(this)
      searchView?.setSearchableInfo(searchManager.getSearchableInfo(ComponentName(this, DeepBoxActivity::class.java)))
      searchView?.setIconifiedByDefault(true)
      searchView?.setOnSearchClickListener{
         // While searching, the toolbar container is hidden so the search field takes the row.
         binding.toolbarContainer.visibility = View.GONE
      }
      // Closing the search shows the toolbar again and reloads the list; returning false lets
      // SearchView finish its default close.
      searchView?.setOnCloseListener {
         binding.toolbarContainer.visibility = View.VISIBLE
         viewModel.loadListView()
         false
      }
      searchView?.queryHint = getString(R.string.app_search)
      // Without this cap, the expanded search view would not stretch across the toolbar.
      searchView?.maxWidth = Integer.MAX_VALUE

      val from = arrayOf(SearchManager.SUGGEST_COLUMN_TEXT_1)
      val to = intArrayOf(R.id.item_label)

      // Starts with no cursor; search() supplies a new one for each result through changeCursor.
      cursorAdapter = SimpleCursorAdapter(this, R.layout.search_item, null, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER)
      // Binds each row by cursor position against suggestions, setting the label and either a
      // folder icon or a MIME-type icon. It always returns true, so SimpleCursorAdapter never does
      // its own binding. A row past the end of suggestions keeps its old content.
      cursorAdapter?.viewBinder = object : SimpleCursorAdapter.ViewBinder {
         override fun setViewValue(view: View?, cursor: Cursor?, columnIndex: Int): Boolean {
            cursor?.let {
               if (suggestions.isNotEmpty() && suggestions.size > it.position) {
                  val suggestion = suggestions[it.position]
                  (view as TextView).text = suggestion.name
                  // The label's parent RelativeLayout holds the thumbnail of the same row.
                  val relativeWrapper = (view.parent as RelativeLayout)
                  if (suggestion.type == "folder") {
                     relativeWrapper.findViewById<ImageView>(R.id.thumbnailImageView).setImageDrawable(ContextCompat.getDrawable(this@DeepBoxActivity, R.drawable.ic_action_folder_outline))
                  } else {
                     relativeWrapper.findViewById<ImageView>(R.id.thumbnailImageView).setImageDrawable(deepBoxFileManager.getDrawableToMimeType(suggestion.mimeType))
                  }
                  return true
               }
            }
            return true
         }
      }

      // This listener replaces the activity set a few lines above, since SearchView keeps only one
      // query listener. Each change of the text calls search.
      this.searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
         override fun onQueryTextChange(newText: String): Boolean {
            search(newText)
            return true
         }

         override fun onQueryTextSubmit(query: String?): Boolean {
            return true
         }
      })
      binding.toolbar.title = getString(R.string.app_search)
      searchView?.suggestionsAdapter = this.cursorAdapter
      searchView?.setOnSuggestionListener(object : SearchView.OnSuggestionListener {
         override fun onSuggestionSelect(position: Int): Boolean {
            return false
         }

         // The clicked row's text is put into the field, then the node at the same index in
         // suggestions is opened. canListChildren comes from the suggestion's policy and is false
         // when no policy is given.
         override fun onSuggestionClick(position: Int): Boolean {
            AbaUtils.hideKeyboard(this@DeepBoxActivity)
            val cursor: Cursor = searchView?.suggestionsAdapter?.getItem(position) as Cursor
            val selection = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1))
            searchView?.setQuery(selection, false)

            val suggestion = suggestions[position]
            openDetailView(
                  nodeId = suggestion.nodeId,
                  nodeTitle = suggestion.name,
                  type = suggestion.type,
                  mimeType = suggestion.mimeType,
                  size = suggestion.size,
                  canListChildren = suggestion.nodePolicy?.canListChildren ?: false)
            return true
         }
      })
      return true
   }

   /**
    * These overrides do nothing, because the listener set in onCreateOptionsMenu takes over from
    * the activity.
    */
   override fun onQueryTextChange(newText: String?): Boolean {
      return true
   }

   override fun onQueryTextSubmit(query: String?): Boolean {
      return true
   }
   /**
    * Only the newest query has an observer, so a result for an older query that arrives late
    * cannot overwrite the suggestions.
    */
   internal fun search(query: String) {
      searchLiveData?.removeObservers(this)
      val results = viewModel.search(query)
      searchLiveData = results
      results.observe(this, Observer<Resource<SearchData>> {
         it?.let { searchData ->
            when (searchData.status) {
               Status.SUCCESS -> {
                  println("*** search success: ${searchData.data?.items?.size}")
                  // Each row is the index and the name. CursorAdapter needs the _id column, and
                  // the index keeps each row aligned with suggestions.
                  val cursor = MatrixCursor(arrayOf("_id", SearchManager.SUGGEST_COLUMN_TEXT_1))
                  // A result without an items list keeps the previous suggestions.
                  searchData.data?.items?.let { items ->
                     suggestions = items
                  }
                  suggestions.forEachIndexed { index, item ->
                     cursor.addRow(arrayOf(index, item.name))
                  }
                  // changeCursor also closes the previous cursor.
                  cursorAdapter?.changeCursor(cursor)
               }
               Status.ERROR -> setErrorText(it)
               Status.EMPTY -> { }
               Status.LOADING -> { }
            }
         }
      })
   }

   //endregion

   //region Options Menu

   @SuppressLint("RestrictedApi")
   private fun showDeepBoxPopup() {
      // The popup is anchored on the title. Each choice clears the current node and the search,
      // then switches the list type.
      val popup = PopupMenu(this, binding.titleTextView)
      popup.menuInflater.inflate(R.menu.menu_box, popup.menu)
      // Forces the popup to show the menu item icons
      try {
         // Finds the mPopup field and calls its setForceShowIcon(true) through reflection. If any
         // step throws, the exception is printed and the popup shows without icons.
         val fields =
            popup.javaClass.declaredFields
         for (field in fields) {
            if ("mPopup" == field.name) {
               field.isAccessible = true
               val menuPopupHelper = field[popup]
               val classPopupHelper = Class.forName(
                  menuPopupHelper
                     .javaClass.name
               )
               val setForceIcons =
                  classPopupHelper.getMethod("setForceShowIcon", Boolean::class.javaPrimitiveType)
               setForceIcons.invoke(menuPopupHelper, true)
               break
            }
         }
      } catch (e: Exception) {
         e.printStackTrace()
      }
      // Clearing nodeId sends every list type to its root. SHARED loads through getSharedListItems
      // and skips updateTitle, so it neither calls loadListView nor changes the FAB. The listener
      // returns false for every item.
      popup.setOnMenuItemClickListener { menuItem ->
         viewModel.nodeId = ""
         searchView?.setQuery("", false)
         searchView?.setIconified(true)
         when (menuItem.itemId) {
            R.id.action_files -> {
               viewModel.selectedListType = DeepBoxConfig.ListType.FILES
               updateTitle(menuItem)
            }
            R.id.action_offline_files -> {
               viewModel.selectedListType = DeepBoxConfig.ListType.OFFLINE
               updateTitle(menuItem)
            }
            R.id.action_queue -> {
               viewModel.selectedListType = DeepBoxConfig.ListType.QUEUE
               updateTitle(menuItem)
            }
            R.id.action_trash -> {
               viewModel.selectedListType = DeepBoxConfig.ListType.TRASH
               updateTitle(menuItem)
            }
            R.id.action_shared -> {
               viewModel.selectedListType = DeepBoxConfig.ListType.SHARED
               binding.titleTextView.text = menuItem.title.toString()
               binding.titleTextView.isSelected = true
               binding.optionsButton.setImageDrawable(menuItem.icon)
               viewModel.getSharedListItems()
            }
         }
         false
      }
      popup.show()
      boxPopupMenu = popup
      // Runs after show on each opening: the item at index 1 is greyed out and disabled, and gets
      // the shared label as its title.
      disableMenuItem(1, getString(R.string.deepbox_menu_shared))
   }

   /**
    * Greys the title with a color span, and greys the icon with a SRC_ATOP BlendModeColorFilter on
    * Q and later or with setTint before that, then disables the item. With no popup shown yet,
    * menuItem is null and nothing changes.
    */
   private fun disableMenuItem(position: Int, string: String) {
      val menuItem = boxPopupMenu?.menu?.getItem(position)
      val spanString = SpannableString(string)
      spanString.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.light_gray)), 0, spanString.length, 0)
      menuItem?.title = spanString
      menuItem?.isEnabled = false
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         val blendModeColorFilter = BlendModeColorFilter(ContextCompat.getColor(this, R.color.light_gray), BlendMode.SRC_ATOP)
         menuItem?.icon?.colorFilter = blendModeColorFilter
      } else {
         menuItem?.icon?.setTint(ContextCompat.getColor(this, R.color.light_gray))
      }
   }

   /**
    * Shows the chosen entry's title and icon, reloads the list for the new type, then sets the FAB
    * and the upload text to match it.
    */
   private fun updateTitle(menuItem: MenuItem) {
      binding.titleTextView.text = menuItem.title.toString()
      binding.titleTextView.isSelected = true
      binding.optionsButton.setImageDrawable(menuItem.icon)
      viewModel.loadListView()
      hideUploadNewFilesViewAndFab()
   }

   //endregion

   companion object {

      /**
       * Builds the launch intent from a stored account; a null account puts null into every extra.
       * The header keys are the same ones openDetailView passes to child folders.
       */
      @JvmStatic
      fun getIntent(context: Context, deepBoxAccount: DeepboxAccount?): Intent {
         return Intent(context, DeepBoxActivity::class.java).apply {
            putExtra("deepBoxAccountId", deepBoxAccount?.id)
            putExtra("deepBoxNodeId", deepBoxAccount?.deepboxNodeId)
            putExtra("boxNodeId", deepBoxAccount?.boxNodeId)
            putExtra("headerTextBoxname", deepBoxAccount?.boxName)
            putExtra("headerTextUsername", deepBoxAccount?.username)
            putExtra("headeInitials", deepBoxAccount?.userInitials)
         }
      }
   }
}
