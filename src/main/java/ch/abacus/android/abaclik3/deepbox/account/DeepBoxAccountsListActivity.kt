/*
 * Lists the stored DeepBox accounts and either opens one for editing or, in pick mode, returns the
 * chosen account's id as the activity result. onCreate sets up the views, toolbar, adapter and
 * listeners in that order. The adapter must exist before onResume, pull-to-refresh or result
 * handling call updateList or read its deepboxAccounts. Adding an account goes through a details
 * activity started for a result. In pick mode, the new account is then found by comparing the
 * database's accounts with those the adapter still holds. Pick mode and the preselected id are
 * read from the launching intent each time they are needed.
 */
package ch.abacus.android.abaclik3.deepbox.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ch.abacus.android.abaclik2.data.DeepboxAccount
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxUIUtils
import ch.abacus.android.abaclik3.utils.BouncyRecyclerViewUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.koin.android.ext.android.inject

/**
 * This activity shows a list of existing [DeepboxAccount]s, it is used in two scenarios:
 *
 * First scenario: regular user view. The user wants to see the existing [DeepboxAccount]s and
 * add new, edit or delete existing ones.
 *
 * Second scenario: started with [makeIntentPickDeepBoxAccount]. The user picks one
 * [DeepboxAccount] whose id is returned as the activity result.
 */
class DeepBoxAccountsListActivity : AppCompatActivity(),
    DeepBoxAccountsListAdapter.Callback {

    companion object {
        @JvmStatic
        fun makeIntentPickDeepBoxAccount(
            context: Context,
            selectedDeepBoxAccountId: Long = 0
        ): Intent {
            // The default selected id of 0 matches the fallback that getSelectedDeepBoxAccountId
            // uses when the extra is absent.
            val intent = Intent(context, DeepBoxAccountsListActivity::class.java)
            intent.putExtra(INTENT_PICK_DEEPBOX_ACCOUNT, true)
            intent.putExtra(INTENT_SELECTED_DEEPBOX_ACCOUNT_ID, selectedDeepBoxAccountId)
            return intent
        }

        /**
         * Lets onActivityResult recognise the return from the add flow.
         */
        private const val REQUEST_CODE_ADD_DEEPBOX_ACCOUNT = 100
        private const val INTENT_PICK_DEEPBOX_ACCOUNT = "pickDeepboxAccount"
        private const val INTENT_SELECTED_DEEPBOX_ACCOUNT_ID = "selectedDeepBoxAccountId"
    }

    private val dbHelper: DBHelper by inject()
    private val deepboxAccountManager: DeepBoxAccountManager by inject()

    private lateinit var toolbar: Toolbar
    private lateinit var fab: FloatingActionButton
    private lateinit var recyclerViewList: RecyclerView
    private lateinit var pullToRefresh: SwipeRefreshLayout
    private lateinit var adapter: DeepBoxAccountsListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deepbox_accounts)
        setupViews()
        setupToolbar()
        setupRecyclerView()
        setListeners()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the list is reloaded after coming back from the details
        // activity.
        adapter.updateList()
    }

    private fun isLaunchedToPickDeepboxAccount(): Boolean {
        // A missing extra means normal browsing mode.
        return intent.getBooleanExtra(INTENT_PICK_DEEPBOX_ACCOUNT, false)
    }

    private fun getSelectedDeepBoxAccountId(): Long {
        return intent.getLongExtra(INTENT_SELECTED_DEEPBOX_ACCOUNT_ID, 0)
    }

    private fun setupViews() {
        toolbar = findViewById(R.id.toolbar)
        fab = findViewById(R.id.addFab)
        recyclerViewList = findViewById(R.id.deepboxAccountsList)
        pullToRefresh = findViewById(R.id.pullToRefresh)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun setupRecyclerView() {
        // The activity is passed as the callback, so item clicks and deletes come back to
        // onItemClicked and onItemDelete.
        adapter =
                DeepBoxAccountsListAdapter(
                    this,
                    findViewById(R.id.txtEmptyView),
                    selectedDeepBoxAccountId = getSelectedDeepBoxAccountId(),
                    this
                )
        recyclerViewList.apply {
            layoutManager = LinearLayoutManager(this@DeepBoxAccountsListActivity)
            setHasFixedSize(true)
            adapter = this@DeepBoxAccountsListActivity.adapter
        }
        BouncyRecyclerViewUtils().setupBouncyRecyclerView(recyclerViewList)
    }

    private fun setListeners() {
        fab.setOnClickListener { launchAddDeepBoxAccountActivity() }
        pullToRefresh.setOnRefreshListener {
            // The spinner is turned off right after updateList returns.
            adapter.updateList()
            pullToRefresh.isRefreshing = false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Both branches fall through to super, which still receives the item.
            android.R.id.home -> {
                onBackPressed()
            }
            // Same action as the floating button.
            R.id.action_add -> {
                launchAddDeepBoxAccountActivity()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun launchAddDeepBoxAccountActivity() {
        startActivityForResult(
            DeepBoxAccountDetailsActivity.getCreateIntent(this),
            REQUEST_CODE_ADD_DEEPBOX_ACCOUNT
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked. If no new account exists, the scan finds nothing and the
        // activity stays open. Android delivers this call before onResume, so
        // adapter.deepboxAccounts still holds the list from before the add.
        if (requestCode == REQUEST_CODE_ADD_DEEPBOX_ACCOUNT && isLaunchedToPickDeepboxAccount()) {
            // Pick the first account that is not yet shown, i.e. the newly added one
            val allDeepboxAccounts = dbHelper.getAllDeepboxAccounts()
            // Example: the adapter holds ids 3 and 5 and the database returns 3, 5 and 8. Ids 3
            // and 5 are matched, and 8 is picked. Only the first unmatched account in database
            // order is used.
            for (deepboxAccount in allDeepboxAccounts) {
                var exists = false
                for (deepboxAccountToShow in adapter.deepboxAccounts) {
                    if (deepboxAccount.id == deepboxAccountToShow.id) {
                        exists = true
                        break
                    }
                }
                if (!exists) {
                    // In pick mode this sets the result and finishes the activity.
                    onItemClicked(deepboxAccount)
                    return
                }
            }
        }
    }

    private fun launchDeepBoxDetailsActivity(
        deepboxAccount: DeepboxAccount
    ) {
        startActivity(DeepBoxAccountDetailsActivity.getEditIntent(this, deepboxAccount.id))
    }

    private fun deleteDeepBox(deepboxAccount: DeepboxAccount) {
        // The deletion and its list refresh run only inside the callback handed to the dialog
        // helper.
        DeepBoxUIUtils.showDeepboxAccountDeleteDialog(this@DeepBoxAccountsListActivity) {
            deepboxAccountManager.deleteDeepboxAccount(deepboxAccount)
            adapter.updateList()
        }
    }

    override fun onItemClicked(deepboxAccount: DeepboxAccount) {
        if (isLaunchedToPickDeepboxAccount()) {
            val intent = Intent().apply {
                // Callers must read the picked id under this key.
                putExtra("deepboxAccountId", deepboxAccount.id)
            }
            // Normal mode opens the edit screen instead of returning a result.
            setResult(RESULT_OK, intent)
            finish()
        } else {
            launchDeepBoxDetailsActivity(deepboxAccount)
        }
    }

    override fun onItemDelete(deepboxAccount: DeepboxAccount) {
        deleteDeepBox(deepboxAccount)
        // deleteDeepBox refreshes again inside its own callback after the deletion.
        adapter.updateList()
    }

}
