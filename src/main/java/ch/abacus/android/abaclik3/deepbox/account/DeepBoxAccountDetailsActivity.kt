/*
 * Lets the user connect a DeepBox login, pick a DeepBox and a box inside it, save the result as a
 * DeepboxAccount, and link it to AbaCliK accounts. onCreate loads the account named in the intent
 * and then either starts the OAuth login or, when a refresh token exists, calls
 * invokeOpenIdUserInfo. That call fetches the user info, fetches the user's initials and opens the
 * DeepBox choice. Each choice callback leads to the next step: onDeepBoxSelected, then
 * onBoxSelected, then save, then onAccountSelected, which closes the screen.
 * currentConnectionState decides whether the save menu item is shown.
 */
package ch.abacus.android.abaclik3.deepbox.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import ch.abacus.abaclik3.databinding.ActivityDeepboxAccountDetailsBinding
import ch.abacus.android.abaclik2.auth.AbaOAuth
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.DeepboxAccount
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.deepbox.models.Box
import ch.abacus.android.abaclik3.deepbox.models.DeepBox
import ch.abacus.android.abaclik3.deepbox.models.Me
import ch.abacus.android.abaclik3.deepbox.network.ApiClientDeepBox
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import ch.abacus.android.abaclik3.utils.AbaNetworkHelper
import ch.abacus.android.auth.AndroidOAuth
import ch.abacus.android.auth.authenticator.AndroidAuthenticator
import ch.abacus.android.auth.authenticator.AndroidAuthenticatorCallbacks
import ch.abacus.auth.ErrorInfo
import ch.abacus.auth.oauth2.dto.CodeResponse
import ch.abacus.auth.oauth2.dto.TokenRefreshResponse
import ch.abacus.auth.oauth2.dto.TokenResponse
import ch.abacus.auth.openid.connect1.impl.SpringRestOpenID1Client
import ch.abacus.auth.state.AuthState
import com.fasterxml.jackson.databind.node.ObjectNode
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import org.koin.android.ext.android.inject

/**
 * Acts as the callback for all three selection dialogs, and as its own coroutine scope so that
 * work it launches ends with the activity.
 */
class DeepBoxAccountDetailsActivity : AppCompatActivity(),
    DeepBoxAccountDeepBoxSelectionDialog.Callback, DeepBoxAccountBoxSelectionDialog.Callback,
    DeepBoxAccountSelectionDialog.Callback, CoroutineScope {

    /**
     * Coroutines launched without a dispatcher run on the main thread, and cancelling job in
     * onDestroy stops all of them.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private lateinit var binding: ActivityDeepboxAccountDetailsBinding
    private lateinit var job: Job

    /**
     * All four dependencies are injected by Koin, and each is resolved the first time it is used.
     */
    val accountManager: AbaCliKAccountManager by inject()
    val deepboxAccountManager: DeepBoxAccountManager by inject()
    private val dbHelper: DBHelper by inject()
    private val networkHelper: AbaNetworkHelper by inject()

    /**
     * Holds the account being edited, or a new DeepboxAccount with a null id when nothing was
     * found, and every dialog step writes into it.
     */
    lateinit var deepboxAccount: DeepboxAccount
    /**
     * Set only by a finished login, and read by getRefreshToken and by save.
     */
    var tokenResponse: TokenResponse? = null
    lateinit var authenticator: AndroidAuthenticator
    private var currentConnectionState: ConnectionState? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The job must exist before setupAuthenticator or any launch runs, because
        // coroutineContext reads it.
        job = Job()
        initViewBinding()
        setContentView(binding.root)
        setupToolbar()
        // The account has to be loaded before populateView and setVisibility read it.
        setDeepBoxAccountFromId(getDeepBoxAccountIdFromIntent())
        populateView()
        setListeners()
        setVisibility()
        // The state is set to CONNECTING before setupAuthenticator runs, so the check below can
        // only see ERROR if onError was called while the result intent was being handled.
        setConnectionState(ConnectionState.CONNECTING)
        setLoadingIndicatorVisibility(false)
        setupAuthenticator()

        // A new account with no token starts the login, and any other case checks the stored or
        // new token by fetching user info.
        if (currentConnectionState == ConnectionState.ERROR) {
            // A failed login keeps its error on screen until the user connects again.
        } else if (deepboxAccount.id == null && tokenResponse == null) {
            launchAuthenticationProcess()
        } else {
            launch { invokeOpenIdUserInfo() }
        }
    }

    private fun initViewBinding() {
        binding = ActivityDeepboxAccountDetailsBinding.inflate(layoutInflater)
    }

    override fun onDestroy() {
        // The authenticator is destroyed before the job is cancelled, and both happen before the
        // superclass tears down the activity.
        authenticator.destroy()
        job.cancel()
        super.onDestroy()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // With no extras the title stays unchanged, and with extras but no title key the "new
        // account" string is used.
        val extras = intent.extras
        if (extras != null) {
            setTitle(extras.getInt(INTENT_TITLE, R.string.deepbox_new_account))
        }
    }

    private fun getDeepBoxAccountIdFromIntent(): Long {
        // The create intent puts no id, so 0 is returned for a new account.
        return intent.getLongExtra(INTENT_DEEPBOX_ACCOUNT_ID, 0)
    }

    private fun setDeepBoxAccountFromId(deepBoxAccountId: Long?) {
        // When the lookup returns null, a blank DeepboxAccount is used, so later code can treat id
        // == null as meaning "not yet saved".
        val deepboxAccount = dbHelper.getDeepboxAccountToId(deepBoxAccountId)
        this.deepboxAccount = deepboxAccount ?: DeepboxAccount()
    }

    private fun populateView() {
        // Null fields are shown as empty text, so the view can be refilled at any time while the
        // account is only partly set up.
        binding.txtUser.setText(deepboxAccount.username ?: "")
        binding.txtEmail.setText(deepboxAccount.email ?: "")
        binding.txtDeepbox.setText(deepboxAccount.deepboxName ?: "")
        binding.txtBox.setText(deepboxAccount.boxName ?: "")
        binding.txtUsedBy.setText(getUsedByValue(deepboxAccount))
    }

    /**
     * For an account that is already saved and used by two AbaCliK accounts named "A" and "B",
     * this returns "A\nB". An account that is not saved returns "" whatever the list holds.
     */
    private fun getUsedByValue(account: DeepboxAccount): String {
        return if (account.id != null) {
            account.abaClikAccounts.joinToString(separator = "\n") { it.name }
        } else {
            ""
        }
    }

    private fun setListeners() {
        binding.deepboxContainer.setOnClickListener {
            // The selection loaders are suspend functions, so the clicks start them in coroutines
            // on the main thread.
            launch(Dispatchers.Main) {
                launchDeepBoxSelectionDialog()
            }
        }
        binding.boxContainer.setOnClickListener {
            launch(Dispatchers.Main) {
                launchBoxSelectionDialog()
            }
        }
        binding.btnConnect.setOnClickListener {
            launchAuthenticationProcess()
        }
        binding.btnDelete.setOnClickListener {
            // After deleting, the account is reloaded by its old id, and a null lookup result
            // gives a blank account whose null id hides the delete and "used by" rows.
            deepboxAccountManager.deleteDeepboxAccount(deepboxAccount)
            setDeepBoxAccountFromId(deepboxAccount.id)
            setVisibility()
        }
    }

    private fun setVisibility() {
        // For example, id 5 shows both the delete button and the "used by" list, while a null id
        // hides both.
        binding.btnDelete.visibility = if (deepboxAccount.id != null) View.VISIBLE else View.GONE
        binding.usedByContainer.visibility =
            if (deepboxAccount.id == null) View.GONE else View.VISIBLE
    }

    /**
     * Only one of the loading area and the content area is visible at any time.
     */
    fun setLoadingIndicatorVisibility(loading: Boolean) {
        if (loading) {
            binding.contentContainer.visibility = View.GONE
            binding.loadingContainer.visibility = View.VISIBLE
        } else {
            binding.loadingContainer.visibility = View.GONE
            binding.contentContainer.visibility = View.VISIBLE
        }
    }

    fun setConnectionState(connectionState: ConnectionState, message: String? = null) {
        when (connectionState) {
            ConnectionState.CONNECTING -> {
                binding.txtConnectionState.setBackgroundColor(
                    ContextCompat.getColor(this, R.color.indicator_neutral)
                )
                binding.txtConnectionState.setText(R.string.deepbox_account_state_connecting)
            }
            ConnectionState.CONNECTED -> {
                binding.txtConnectionState.setBackgroundColor(
                    ContextCompat.getColor(this, R.color.indicator_success)
                )
                binding.txtConnectionState.setText(R.string.deepbox_account_state_connected)
            }
            ConnectionState.ERROR -> {
                binding.txtConnectionState.setBackgroundColor(
                    ContextCompat.getColor(this, R.color.indicator_error)
                )
                // An error shows the caller's message when one is given, and the generic error
                // text otherwise.
                binding.txtConnectionState.text = message
                    ?: getString(R.string.deepbox_account_state_error)
            }
        }
        currentConnectionState = connectionState
        // Rebuilding the menu makes onPrepareOptionsMenu run again, and that method shows Save
        // only while the state is CONNECTED.
        invalidateOptionsMenu()
    }

    private fun setupAuthenticator() {
        authenticator = AndroidAuthenticator(this, null)
        // The intent is checked for the result of a login that was started earlier, and the extras
        // come back with the keys that getUserData writes.
        authenticator.handleResultIntent(intent, object : AndroidAuthenticatorCallbacks() {

            override fun onTokenReceived(
                oauthState: AuthState?,
                tokenResponse: TokenResponse,
                extras: Bundle?
            ) {
                // The extras bring back the account id and title that were current when the login
                // started, so the screen returns to the same account.
                setDeepBoxAccountFromId(extras?.getSerializable("deepboxAccountId") as Long?)
                setVisibility()
                extras?.let { title = it.getString("title") }

                // The new token is stored here, and getRefreshToken then prefers it to the stored
                // one.
                this@DeepBoxAccountDetailsActivity.tokenResponse = tokenResponse
                setLoadingIndicatorVisibility(false)
            }

            override fun onCodeReceived(
                oauthState: AuthState?,
                tokenRequest: CodeResponse,
                extras: Bundle?
            ) {
            }

            override fun onError(
                oauthState: AuthState?,
                errorInfo: ErrorInfo,
                extras: Bundle?
            ) {
                // The account is restored in the same way as on success before the error is shown,
                // so the view matches the account that was being logged in.
                setDeepBoxAccountFromId(extras?.getSerializable("deepboxAccountId") as Long?)
                setVisibility()

                // AndroidOAuth turns the ErrorInfo into a readable message, and its text becomes
                // the error label.
                val errorMsg = AndroidOAuth.createErrorMessage(this@DeepBoxAccountDetailsActivity, errorInfo).message
                setConnectionState(ConnectionState.ERROR, errorMsg.toString())
                setLoadingIndicatorVisibility(false)
            }

            override fun onTokenRefreshed(
                oauthState: AuthState?,
                tokenRefreshResponse: TokenRefreshResponse,
                extras: Bundle?
            ) {
            }

        })

    }

    fun launchAuthenticationProcess() {
        // The loader is shown first, and checkInternetConnection hides it again if there is no
        // network.
        setLoadingIndicatorVisibility(true)
        if (checkInternetConnection()) {
            // The login runs on the IO dispatcher, and its result arrives later through
            // setupAuthenticator's callbacks.
            launch(Dispatchers.IO) {
                runAuthenticationProcess(this@DeepBoxAccountDetailsActivity)
            }
        }
    }

    /**
     * When the network is down, the error is shown, the loader is hidden and false is returned, so
     * each caller only has to return.
     */
    private fun checkInternetConnection(): Boolean {
        if (!networkHelper.isNetworkAvailable()) {
            setConnectionState(
                ConnectionState.ERROR,
                getString(R.string.deepbox_no_network_connection)
            )
            setLoadingIndicatorVisibility(false)
            return false
        }
        return true
    }

    suspend fun invokeOpenIdUserInfo() {
        // If there is no refresh token at all, a new login is started instead of making network
        // calls that are sure to fail.
        val refreshToken = getRefreshToken()
        if (refreshToken == null) {
            launchAuthenticationProcess()
            return
        }

        setConnectionState(ConnectionState.CONNECTING)
        if (!checkInternetConnection()) {
            return
        }

        try {
            // A null user info returns early, so the CONNECTING state set above stays on screen.
            val userInfoElement = fetchOpenIdUserInfo(refreshToken) ?: return
            fillUserInfoToView(userInfoElement)
            populateView()
            invokeMe()
            // This loader can set ERROR itself, for example when no DeepBox is found, which is why
            // the state is checked before CONNECTED is shown.
            launchDeepBoxSelectionDialog()

            if (currentConnectionState != ConnectionState.ERROR) {
                setConnectionState(ConnectionState.CONNECTED)
            }
        } catch (e: Exception) {
            setConnectionState(ConnectionState.ERROR, e.message)
        }
    }

    private suspend fun invokeMe() {
        if (!checkInternetConnection()) return
        val me = fetchMe()
        // Only the initials are copied, and a null result leaves the account as it was.
        me?.let { deepboxAccount.userInitials = it.initials }
    }

    /**
     * The refresh token is swapped for an access token, then the OpenID configuration is read from
     * the DeepBox auth URL, and the user info endpoint is called with that token.
     */
    private suspend fun fetchOpenIdUserInfo(refreshToken: String): ObjectNode? =
        withContext(Dispatchers.IO) {
            val oauthClient = fetchRefreshTokens(refreshToken)
            val openIdClient = SpringRestOpenID1Client(null)
            val configuration = openIdClient.getConfiguration(URI.create(deepboxAccountManager.deepboxAuthUrl))
            openIdClient.getUserInfo(configuration, oauthClient.accessToken)
        }

    /**
     * Each fetch on this screen does its own token refresh before calling the API, so every
     * request carries a newly issued access token.
     */
    private suspend fun fetchMe(): Me? {
        return withContext(Dispatchers.IO) {
            val refreshToken = getRefreshToken() ?: return@withContext null
            val accessToken = fetchRefreshTokens(refreshToken).accessToken
            val apiClient = ApiClientDeepBox.getClient(
                deepboxAccountManager.deepboxApiUrl,
                accessToken = accessToken
            )

            apiClient.getUser(null)
        }
    }

    private suspend fun fetchDeepBoxes(): MutableList<DeepBox>? {
        return withContext(Dispatchers.IO) {
            val refreshToken = getRefreshToken() ?: return@withContext null
            val accessToken = fetchRefreshTokens(refreshToken).accessToken
            val apiClient = ApiClientDeepBox.getClient(
                deepboxAccountManager.deepboxApiUrl,
                accessToken = accessToken
            )
            val deepBoxData = apiClient.getDeepBoxData()
            deepBoxData.deepBoxes
        }
    }

    private suspend fun fetchBoxes(): MutableList<Box>? {
        return withContext(Dispatchers.IO) {
            val refreshToken = getRefreshToken() ?: return@withContext null
            val accessToken = fetchRefreshTokens(refreshToken).accessToken
            val apiClient = ApiClientDeepBox.getClient(
                deepboxAccountManager.deepboxApiUrl,
                accessToken = accessToken
            )
            // The boxes are looked up under the DeepBox chosen before, so this needs deepboxNodeId
            // to be set by onDeepBoxSelected.
            val deepBoxData = apiClient.getDeepBoxesToDeepBoxNodeId(deepboxAccount.deepboxNodeId)
            deepBoxData.boxes
        }
    }

    /**
     * Every fetch helper calls this with the DeepBox auth URL and the DeepBox scopes.
     */
    private suspend fun fetchRefreshTokens(refreshToken: String): TokenRefreshResponse {
        return withContext(Dispatchers.IO) {
            authenticator.refreshToken(
                URI.create(deepboxAccountManager.deepboxAuthUrl),
                "YOUR_CLIENT_ID",
                AbaOAuth.getScopesDeepBox(),
                null,
                refreshToken
            )
        }
    }

    /**
     * For example, 0 DeepBoxes shows an error, 1 is chosen at once without a dialog, and 3 opens
     * the dialog with the current choice marked.
     */
    suspend fun launchDeepBoxSelectionDialog() {
        try {
            val deepBoxes = fetchDeepBoxes()
            if (deepBoxes.isNullOrEmpty()) {
                setConnectionState(
                    ConnectionState.ERROR,
                    getString(R.string.deepbox_account_no_deepbox_found)
                )
                return
            }
            if (deepBoxes.size == 1) {
                onDeepBoxSelected(deepBoxes.first())
                return
            }

            val dialog = DeepBoxAccountDeepBoxSelectionDialog.newInstance(
                deepBoxes, deepboxAccount.deepboxNodeId, deepboxAccount.username
            )
            dialog.display(this)
        } catch (e: Exception) {
            showSnackbar(e.message ?: getString(R.string.deepbox_account_no_deepbox_found))
            setConnectionState(ConnectionState.ERROR, e.message)
        }
    }

    suspend fun launchBoxSelectionDialog() {
        // Unlike the DeepBox loader, this method checks the network itself, because it can also
        // start from onDeepBoxSelected and from a click on the box row.
        if (!checkInternetConnection()) return

        try {
            val boxes = fetchBoxes()
            if (boxes.isNullOrEmpty()) {
                setConnectionState(
                    ConnectionState.ERROR,
                    getString(R.string.deepbox_account_no_box_found)
                )
                return
            }
            if (boxes.size == 1) {
                onBoxSelected(boxes.first())
                return
            }

            val dialog = DeepBoxAccountBoxSelectionDialog.newInstance(
                boxes, deepboxAccount.boxNodeId, deepboxAccount.username
            )
            dialog.display(this)
        } catch (e: Exception) {
            showSnackbar(e.message ?: getString(R.string.deepbox_account_no_box_found))
        }
    }

    private fun launchSelectAccountSelectionDialog() {
        try {
            // The account dialog is shown only when at least one AbaCliK account exists, and
            // otherwise a snackbar explains why nothing happens.
            val accounts = dbHelper.getAllAccounts()
            if (accounts.isNullOrEmpty()) {
                val msg = getString(R.string.deepbox_account_no_accounts_found)
                showSnackbar(msg)
                return
            }

            val dialog = DeepBoxAccountSelectionDialog.newInstance(accounts)
            dialog.display(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun fillUserInfoToView(userInfo: ObjectNode) {
        // The OpenID fields "name" and "email" are copied into the account, and the API URL used
        // for later calls is stored with it.
        deepboxAccount.username = userInfo.get("name").asText()
        deepboxAccount.email = userInfo.get("email").asText()
        deepboxAccount.apiUrl = deepboxAccountManager.deepboxApiUrl
    }

    /**
     * Uses the same keys that onTokenReceived and onError read back from their extras.
     */
    internal fun getUserData(): Bundle {
        return Bundle().apply {
            putSerializable("deepboxAccountId", deepboxAccount.id)
            putString("title", title.toString())
        }
    }

    // A token from a fresh login takes precedence over the stored one.
    private fun getRefreshToken(): String? {
        tokenResponse?.refreshToken?.let {
            return tokenResponse?.refreshToken
        }
        return deepboxAccountManager.peekRefreshToken(deepboxAccount)
    }

    private fun save() {
        // The account is saved only when both a DeepBox and a box are chosen, and only then does
        // the account-linking dialog open.
        if (inputsValid()) {
            deepboxAccountManager.updateOrCreateDeepBoxAccount(deepboxAccount, tokenResponse)
            launchSelectAccountSelectionDialog()
        }
    }

    private fun closeActivity() {
        // This runs only after onAccountSelected has stored the links, so the "saved" toast comes
        // after all writes are done.
        AbaNotification.showToastExplicitly(
            this,
            R.string.deepbox_account_action_saved
        )
        finish()
    }

    private fun inputsValid(): Boolean {
        // The DeepBox is checked before the box, so only the first missing choice is reported.
        if (deepboxAccount.deepboxNodeId.isNullOrEmpty()) {
            val msg = getString(R.string.deepbox_account_no_deepbox_selected)
            showSnackbar(msg)
            return false
        }
        if (deepboxAccount.boxNodeId.isNullOrEmpty()) {
            val msg = getString(R.string.deepbox_account_no_box_selected)
            showSnackbar(msg)
            return false
        }
        return true
    }

    private fun showSnackbar(message: String) {
        AbaNotification.showNotification(binding.root, message)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_deepbox_account_details, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Save is visible only in the CONNECTED state, so it stays hidden while connecting and
        // after any error.
        menu?.findItem(R.id.action_save)?.isVisible =
            currentConnectionState == ConnectionState.CONNECTED
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.action_save -> save()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDeepBoxSelected(deepBox: DeepBox) {
        deepboxAccount.deepboxNodeId = deepBox.deepBoxNodeId
        deepboxAccount.deepboxName = deepBox.name
        populateView()

        // The box dialog opens automatically only while no box is chosen, so changing the DeepBox
        // keeps the current box.
        if (deepboxAccount.boxNodeId.isNullOrEmpty()) {
            launch(Dispatchers.Main) { launchBoxSelectionDialog() }
        }
    }

    override fun onBoxSelected(box: Box) {
        deepboxAccount.boxNodeId = box.boxNodeId
        deepboxAccount.boxName = box.name
        populateView()

        // A new account is saved automatically once a box is chosen while the state is CONNECTED,
        // and existing accounts wait for Save.
        if (deepboxAccount.id == null && currentConnectionState == ConnectionState.CONNECTED) {
            save()
        }
    }

    override fun onAccountSelected(accounts: ArrayList<AbaCliKAccount>) {
        // Each chosen AbaCliK account points to this DeepboxAccount and is written to the database
        // before the screen closes.
        accounts.forEach {
            it.deepboxAccount = deepboxAccount
            dbHelper.insertOrUpdateAccount(it)
        }
        closeActivity()
    }

    companion object {
        /**
         * These keys match the ones that getUserData and the login callbacks use for the id and
         * title.
         */
        private const val INTENT_DEEPBOX_ACCOUNT_ID = "deepboxAccountId"
        private const val INTENT_TITLE = "title"

        @JvmStatic
        fun getCreateIntent(context: Context): Intent {
            return Intent(context, DeepBoxAccountDetailsActivity::class.java).apply {
                putExtra(
                    INTENT_TITLE,
                    R.string.deepbox_new_account
                )
            }
        }

        @JvmStatic
        fun getEditIntent(
            context: Context,
            deepboxAccountId: Long
        ): Intent {
            return Intent(context, DeepBoxAccountDetailsActivity::class.java).apply {
                putExtra(
                    INTENT_TITLE, R.string.deepbox_edit_account
                )
                putExtra(INTENT_DEEPBOX_ACCOUNT_ID, deepboxAccountId)
            }
        }
    }

    /**
     * CONNECTED is the only state in which Save is offered, and ERROR keeps a failed login on
     * screen in onCreate.
     */
    enum class ConnectionState {
        CONNECTING, CONNECTED, ERROR
    }
}
