/*
 * Lazily builds and caches one shared SQLite open helper, a greenDAO DaoMaster on its writable
 * database, and a preference manager on a session of that DaoMaster. Each getter creates its
 * object on first call and reuses it after, and each depends on the one before: preference
 * manager, then DaoMaster, then open helper. All three getters hold the same lock, and since JVM
 * monitors are reentrant the nested getter calls do not deadlock.
 */
package ch.abacus.android.abaclik3.di

import android.content.Context

import androidx.sqlite.db.SupportSQLiteOpenHelper

import ch.abacus.android.abaclik2.application.GreenDaoSupportDatabase
import ch.abacus.android.abaclik2.data.DaoMaster
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager
import ch.abacus.android.abaclik2.persistence.AbaClikSQLiteOpenHelperCallback
import ch.abacus.android.persistence.SQLite

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import org.greenrobot.greendao.identityscope.IdentityScopeType

object ApplicationModule {

    val TAG: String = ApplicationModule::class.java.name

    /**
     * Shared serializer whose dates use a timestamp pattern with milliseconds and a numeric zone
     * offset.
     */
    val GSON: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create()

    private const val DATABASE_NAME = "abaclik-db"

    /**
     * Public and settable, so a value assigned here is returned as is and skips lazy creation.
     */
    var preferenceManager: AbaCliKPreferenceManager? = null

    private var sqLiteOpenHelper: SupportSQLiteOpenHelper? = null

    private var daoMaster: DaoMaster? = null

    // Guards lazy creation of the open helper, the DaoMaster and the preference manager.
    val lock = Any()

    //----------------------------------
    // AbaCliKSQLOpenHelper
    //----------------------------------

    fun getSqLiteOpenHelper(context: Context): SupportSQLiteOpenHelper? {
        synchronized(lock) {
            if (sqLiteOpenHelper == null) {
                try {
                    val openHelperFactory = SQLite.getOpenHelperFactory(context)
                    val configuration = SupportSQLiteOpenHelper.Configuration.builder(context)
                        .callback(AbaClikSQLiteOpenHelperCallback(context.applicationContext))
                        .name(DATABASE_NAME)
                        .build()
                    sqLiteOpenHelper = openHelperFactory.create(configuration)
                } catch (e: Exception) {
                    throw RuntimeException("Failed to create SQLite open helper", e)
                }
            }
            return sqLiteOpenHelper
        }
    }

    //----------------------------------
    // DaoMaster
    //----------------------------------

    fun getDaoMasterInstance(context: Context): DaoMaster {
        synchronized(lock) {
            if (daoMaster == null) {
                // Accessing writableDatabase opens the file, running the callback's create or
                // upgrade steps on first use.
                val sqLiteDatabase = getSqLiteOpenHelper(context)?.writableDatabase
                daoMaster = DaoMaster(GreenDaoSupportDatabase(sqLiteDatabase))
            }
            return daoMaster!!
        }
    }

    fun getAbaCliKPreferenceManagerInstance(context: Context): AbaCliKPreferenceManager {
        synchronized(lock) {
            if (preferenceManager == null) {
                val daoMaster = getDaoMasterInstance(context)
                // With no identity scope, this session caches no entities, so each load builds
                // fresh objects.
                val preferenceManagerSession = daoMaster.newSession(IdentityScopeType.None)
                preferenceManager = AbaCliKPreferenceManager(context, preferenceManagerSession)
            }
            return preferenceManager!!
        }
    }

}
