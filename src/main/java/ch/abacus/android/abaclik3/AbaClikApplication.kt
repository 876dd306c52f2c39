/*
 * Sets up the app process: it starts dependency injection and loads native libraries. After
 * injection it wires preference, locale and account listeners that keep network settings, builtin
 * data and app configuration in step with later changes. Injected services are lazy fields, so
 * each is resolved from Koin only when first read, and the Koin context must be started before any
 * of them is touched. Application and schema versions are recorded in the version history and sent
 * to Crashlytics as custom keys. When the properties enable it, a background task compares the
 * live database schema with a freshly generated one and shows a blocking dialog if they differ.
 */
package ch.abacus.android.abaclik3

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.Settings

import androidx.sqlite.db.SupportSQLiteDatabase

import ch.abacus.android.abaclik2.api.clik.ApiHelper
import ch.abacus.android.abaclik2.application.AbaClikApplicationProperties
import ch.abacus.android.abaclik2.application.GreenDaoSupportDatabase
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.DaoMaster
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager
import ch.abacus.android.abaclik2.manager.ItemManager
import ch.abacus.android.abaclik2.manager.base.BasicAccountManager
import ch.abacus.android.abaclik2.persistence.AbaClikSQLiteOpenHelperCallback
import ch.abacus.android.abaclik2.restriction.RestrictionProcessor
import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.abaclik3.base.BaseApplication
import ch.abacus.android.abaclik3.base.PrivacySettingsManager
import ch.abacus.android.abaclik3.base.VersionHistory
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.di.abaclik2Module
import ch.abacus.android.abaclik3.di.abaclikModule3
import ch.abacus.android.abaclik3.di.applicationModule
import ch.abacus.android.abaclik3.di.deepBoxModule
import ch.abacus.android.lib.https.IgnoreHttpsCertificateHackInstaller
import ch.abacus.android.lib.https.IgnoreHttpsHostnameHackInstaller
import ch.abacus.android.lib.lock.AppLock
import ch.abacus.android.lib.logging.AndroidLogHandler
import ch.abacus.android.lib.manager.preference.Preference
import ch.abacus.android.lib.manager.preference.PreferenceManager
import ch.abacus.android.lib.manager.task.TaskManager
import ch.abacus.android.lib.util.concurrent.ExecutionListener
import ch.abacus.android.lib.util.concurrent.Task
import ch.abacus.android.lib.util.concurrent.TaskCallbacks
import ch.abacus.android.lib.viewmodel.forms.text.EditTextAdapter
import ch.abacus.android.persistence.Diff
import ch.abacus.android.persistence.SQLite
import ch.abacus.android.persistence.SQLiteSchemaUtils
import ch.abacus.docscan.di.modules
import ch.abacus.docscan.di.shutdownKoin

import com.google.firebase.crashlytics.FirebaseCrashlytics

import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinComponent
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.get
import org.koin.core.inject

/**
 * Every field delegated with inject() is looked up lazily on first access. Reading one before
 * initKoin has started Koin cannot resolve it.
 */
class AbaClikApplication : BaseApplication(), KoinComponent {
    
    private val appLock: AppLock by inject()
    private val db: SupportSQLiteDatabase by inject()
    private val dbHelper: DBHelper by inject()
    private val ignoreHttpsCertificateHackInstaller: IgnoreHttpsCertificateHackInstaller by inject()
    private val ignoreHttpsHostnameHackInstaller: IgnoreHttpsHostnameHackInstaller by inject()
    private val preferenceManager: AbaCliKPreferenceManager by inject()
    private val accountManager: AbaCliKAccountManager by inject()
    private val taskManager: TaskManager by inject()
    private val versionHistory: VersionHistory by inject()
    private val applicationProperties: AbaClikApplicationProperties by inject()
    private val itemManager: ItemManager by inject()
    private val privacySettingsManager: PrivacySettingsManager by inject()

    /**
     * Kept so onTerminate unregisters the same receiver instance that onPostInject registered. It
     * stays null until then.
     */
    private var localeChangedReceiver: BroadcastReceiver? = null

    /**
     * Kept so its listener can be unregistered in onTerminate. It is null when the preference
     * manager returns no preference for the embedded keyboard key.
     */
    private var auxKeyboardPreference: Preference<Boolean>? = null


    companion object {
        private val TAG = AbaClikApplication::class.java.name
    }

    override fun onCreate() {
        super.onCreate()

        // Loads three native libraries by name. Each call throws UnsatisfiedLinkError if the
        // library is missing for the device's ABI, which stops the process from starting.
        System.loadLibrary("cardrecognizer")
        System.loadLibrary("native")
        System.loadLibrary("opencv_java4")
    }

    override fun initKoin() {
        startKoin {
            printLogger()
            androidContext(this@AbaClikApplication)

            // The docscan modules are loaded through the global loadKoinModules call, while the
            // four application modules are loaded directly on this Koin instance.
            val appModules = arrayListOf(applicationModule, abaclikModule3, abaclik2Module, deepBoxModule)
            loadKoinModules(modules)
            koin.loadModules(appModules)
            koin.createRootScope()
        }
    }

    override fun onPreInject() {
        // A failure here is caught and only logged, so log handler registration can never abort
        // startup.
        try {
            AndroidLogHandler.register()
        } catch (e: Exception) {
            AbaLog.e(TAG, "failed to register " + AndroidLogHandler::class.java.simpleName, e)
        }
    }

    override fun onPostInject() {
        // resolved eagerly so the instances exist from startup on
        val apiHelper: ApiHelper = get()
        val abaClikNotificationManager: AbaClikNotificationManager = get()
        val restrictionProcessor: RestrictionProcessor = get()

        // Both reports run on every start, adding the current application and database versions to
        // the history before their values go to Crashlytics.
        reportApplicationVersions()
        reportSchemaVersions()

        // Applies the stored HTTPS preferences once at startup. The listener below reapplies them
        // only when one of the two keys changes later.
        updateHttpsCertificateHack()
        updateHttpsHostnameHack()

        preferenceManager.addChangeListener(object : PreferenceManager.ChangeListener {
            // Both keys are read from resources once, when the listener is created. Each changed
            // key is compared with them by string equality, and any other key is ignored.
            private val KEY_IGNORE_HTTPS_CERTIFICATE: String = getString(R.string.pref_key_ignore_https_certificate)
            private val KEY_IGNORE_HTTPS_HOSTNAME: String = getString(R.string.pref_key_ignore_https_hostname)
            override fun onPreferenceChanged(key: String) {
                if (key == KEY_IGNORE_HTTPS_CERTIFICATE) {
                    updateHttpsCertificateHack()
                } else if (key == KEY_IGNORE_HTTPS_HOSTNAME) {
                    updateHttpsHostnameHack()
                }
            }
        })

        // On a locale change the receiver refreshes builtin database rows, then default
        // preferences, then builtin item resources. Any other action delivered to it is ignored.
        localeChangedReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (Intent.ACTION_LOCALE_CHANGED == intent.action) {
                    // update builtins for the new locale
                    AbaClikSQLiteOpenHelperCallback.updateBuiltins(this@AbaClikApplication, db)

                    // reload default preferences
                    preferenceManager.loadDefaults(false, false)

                    // update resources of builtin items
                    itemManager.updateResources()
                }
            }
        }
        registerReceiver(localeChangedReceiver, IntentFilter(Intent.ACTION_LOCALE_CHANGED))

        // Enable/disable aux keyboard
        auxKeyboardPreference = preferenceManager.getPreference<Boolean>(PreferenceManager.BOOLEAN, R.string.pref_key_use_embedded_keyboard)
        if (null != auxKeyboardPreference) {
            // Comparing with true maps a null value to false, so the keyboard is enabled only for
            // an explicit true.
            auxKeyboardPreference!!.addChangeListener { key, value -> EditTextAdapter.setAuxKeyboardEnabled(true == value) }
        }
        // Applies the current value once, because the listener fires only on later changes. A
        // missing preference or a null value disables the aux keyboard.
        EditTextAdapter.setAuxKeyboardEnabled(true == auxKeyboardPreference?.get())

        // re-apply app configs whenever an account is created, updated or deleted
        accountManager.addChangeListener(object : BasicAccountManager.ChangeListener<AbaCliKAccount?> {
            override fun onChange(type: BasicAccountManager.Event?, entity: AbaCliKAccount?) {
                when (type) {
                    // Only these three events reapply the config. Any other event, or a null type,
                    // falls into the empty else branch.
                    BasicAccountManager.Event.CREATED, BasicAccountManager.Event.UPDATED, BasicAccountManager.Event.DELETED -> preferenceManager.applyAppConfig(accountManager)
                    else -> {}
                }
            }
        })

        // apply all app configs now
        preferenceManager.applyAppConfig(accountManager)

        // The app lock receives lifecycle callbacks for every activity created after this
        // registration.
        registerActivityLifecycleCallbacks(appLock)

        // A failure while scheduling is only logged, and startup continues without schema
        // validation.
        try {
            if (applicationProperties.VALIDATE_DATABASE) {
                taskManager.scheduleAsyncTask(DatabaseSchemaValidationTask(), DatabaseSchemaValidationListener(), null)
            }
        } catch (e: Exception) {
            AbaLog.e(TAG, "failed to schedule debug checks", e)
        }

        dbHelper.createDefaultPaymentMedium()
    }

    override fun onTerminate() {
        // The receiver and keyboard listener are removed before Koin shuts down, while the
        // injected preference manager can still be reached.
        unregisterReceiver(localeChangedReceiver)
        if (null != auxKeyboardPreference) {
            auxKeyboardPreference!!.unregister()
        }
        shutdownKoin()
        super.onTerminate()
    }

    /**
     * Installs or uninstalls the certificate installer to match the boolean preference. It runs at
     * startup and on each change of that key, so it switches between the two states as often as
     * the preference changes.
     */
    private fun updateHttpsCertificateHack() {
        if (preferenceManager.getBoolean(R.string.pref_key_ignore_https_certificate)) {
            ignoreHttpsCertificateHackInstaller.install()
        } else {
            ignoreHttpsCertificateHackInstaller.uninstall()
        }
    }

    /**
     * Same pattern as the certificate case, driven by the hostname preference key.
     */
    private fun updateHttpsHostnameHack() {
        if (preferenceManager.getBoolean(R.string.pref_key_ignore_https_hostname)) {
            ignoreHttpsHostnameHackInstaller.install()
        } else {
            ignoreHttpsHostnameHackInstaller.uninstall()
        }
    }

    private fun reportApplicationVersions() {
        // Joins version name and code as "name (code)", with the code in parentheses after the
        // name.
        val applicationVersion = String.format("%s (%s)", BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)
        versionHistory.add(VersionHistory.KEY_APPLICATION_VERSION, applicationVersion)
        // Crashlytics receives the value read back from the version history under the same key,
        // not the freshly formatted string itself.
        FirebaseCrashlytics.getInstance()
            .setCustomKey(VersionHistory.KEY_APPLICATION_VERSION, versionHistory.get(VersionHistory.KEY_APPLICATION_VERSION))
    }


    private fun reportSchemaVersions() {
        // db.version is an Int, and the concatenation turns it into the text stored in the
        // history.
        val schemaVersion = "" + db.version
        versionHistory.add(VersionHistory.KEY_SCHEMA_VERSION, schemaVersion)
        FirebaseCrashlytics.getInstance()
            .setCustomKey(VersionHistory.KEY_SCHEMA_VERSION, versionHistory.get(VersionHistory.KEY_SCHEMA_VERSION))
    }

    /**
     * Builds the expected schema by creating every greenDAO table in a throwaway database, then
     * diffs its column and index declarations against the live database. It returns true only when
     * both diffs are empty.
     */
    private inner class DatabaseSchemaValidationTask : Task<Boolean> {

        override fun execute(taskCallbacks: TaskCallbacks): Boolean {
            // ":memory:" gives a private database that vanishes when use closes it, so table
            // creation never touches the real database file.
            SQLite.open(this@AbaClikApplication, ":memory:", SQLiteDatabase.CREATE_IF_NECESSARY).use { database ->
                DaoMaster.createAllTables(DaoMaster(GreenDaoSupportDatabase(database)).database, false)

                // Schema diff, compare expected schema with real schema
                val exp = SQLiteSchemaUtils.getSchemaMetadata(database, null)
                val act = SQLiteSchemaUtils.getSchemaMetadata(db, null)
                // Columns and indices are diffed separately, with the actual schema first and the
                // expected schema second, using the two declaration comparators from
                // SQLiteSchemaUtils.
                val colDiff: Diff<String?> = Diff.create(act.columns, exp.columns, SQLiteSchemaUtils.DeclComparator(), SQLiteSchemaUtils.DeclIdentityComparator())
                val idxDiff: Diff<String?> = Diff.create(act.indices, exp.indices, SQLiteSchemaUtils.DeclComparator(), SQLiteSchemaUtils.DeclIdentityComparator())

                // return result
                return colDiff.isEmpty && idxDiff.isEmpty
            }
        }
    }

    /**
     * Only the finish and failure callbacks do anything. The others have empty bodies, and
     * isCancelled always reports false, so the task is never treated as cancelled through this
     * listener.
     */
    private inner class DatabaseSchemaValidationListener : ExecutionListener<Boolean?> {

        override fun onPreExecute() {

        }

        override fun onPostExecute() {

        }

        override fun onProgressChanged(progress: Int, max: Int) {

        }

        override fun onMetaInfoChanged(key: String, value: String) {

        }

        override fun onExecutionFinished(result: Boolean?) {
            // A null result shows nothing, and only an explicit false logs the error and shows the
            // dialog. Without a current activity the problem is only logged.
            if (result != null && !result) {
                AbaLog.e(TAG, "the database schema is invalid")
                val activity = taskManager.currentActivity
                if (activity != null) {
                    // The dialog cannot be cancelled, so the user must choose Ignore, which
                    // dismisses it, or the button that opens the app settings.
                    AlertDialog.Builder(activity, R.style.dialogTheme_Alert_FatalError)
                        .setIcon(R.drawable.ic_notification_level_error)
                        .setTitle(R.string.dialog_title_database_schema_invalid)
                        .setMessage(R.string.dialog_message_database_schema_fix)
                        .setCancelable(false)
                        .setNeutralButton(R.string.dialog_button_ignore) { dialog, which -> dialog.dismiss() }
                        .setPositiveButton(R.string.dialog_button_open_app_settings) { dialog, which -> openAppSettings() }
                        .show()
                }
            }
        }

        override fun isCancelled(): Boolean {
            return false
        }

        override fun onExecutionCancelled() {

        }

        /**
         * Any throwable from the task, such as one raised while opening the in-memory database,
         * gets its own title but the same message and buttons as an invalid schema.
         */
        override fun onExecutionFailed(throwable: Throwable) {
            AbaLog.e(TAG, "database validation failed", throwable)
            val activity = taskManager.currentActivity
            if (activity != null) {
                AlertDialog.Builder(activity, R.style.dialogTheme_Alert_FatalError)
                    .setIcon(R.drawable.ic_notification_level_error)
                    .setTitle(R.string.dialog_title_database_schema_verification_failed)
                    .setMessage(R.string.dialog_message_database_schema_fix)
                    .setCancelable(false)
                    .setNeutralButton(R.string.dialog_button_ignore) { dialog, which -> dialog.dismiss() }
                    .setPositiveButton(R.string.dialog_button_open_app_settings) { dialog, which -> openAppSettings() }
                    .show()
            }
        }

        /**
         * Opens the system details screen for this package, where the user can manage the app's
         * data.
         */
        private fun openAppSettings() {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", packageName, null)
            // NEW_TASK is required because startActivity is called on the Application context
            // rather than on an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }
}
