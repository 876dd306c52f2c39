/*
 * Persists the files kept offline as one Gson JSON array under a single SharedPreferences key,
 * shared by all DeepBox accounts and told apart by each file's deepBoxAccountId. Reads filter that
 * array down to one account. Add and remove first check membership in that account's slice, then
 * reload the full array, change it and write it back with apply, which writes asynchronously.
 * Membership and removal rely on LocalDeepBoxFile equality.
 */
package ch.abacus.android.abaclik3.deepbox.utils

import android.content.Context
import ch.abacus.android.abaclik3.deepbox.models.LocalDeepBoxFile
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object DeepBoxOfflineFilesHandler {
    private var PRIVATE_MODE = Context.MODE_PRIVATE

    /**
     * The same name serves as both the preferences file name and the single key inside it.
     */
    private const val PREF_NAME = "deepbox_offline_files"
    fun getDeepBoxOfflineFilesToAccount(
        context: Context,
        deepBoxAccountId: Long
    ): ArrayList<LocalDeepBoxFile> {
        val pref = context.getSharedPreferences(
            PREF_NAME, PRIVATE_MODE
        )
        val itemString = pref.getString(PREF_NAME, "")

        val result: ArrayList<LocalDeepBoxFile>

        // If nothing is stored yet, every account gets a new empty list.
        if(itemString.isNullOrEmpty()) {
            result = ArrayList()
        } else {
            val gsonResult = Gson()
            val listType = object : TypeToken<List<LocalDeepBoxFile>>() {}.type
            // For example, stored files with account ids 1, 2 and 1, filtered with
            // deepBoxAccountId 1, return the first and third files in stored order.
            result = ArrayList(gsonResult.fromJson<List<LocalDeepBoxFile>>(itemString, listType).filter {
                it.deepBoxAccountId == deepBoxAccountId
            })
        }
        return result
    }

    private fun updateDeepBoxOfflineFiles(context: Context, list: ArrayList<LocalDeepBoxFile>) {
        val gson = Gson()
        val json = gson.toJson(list)
        val pref = context.getSharedPreferences(
            PREF_NAME,
            PRIVATE_MODE
        )
        val editor = pref.edit()
        editor.putString(PREF_NAME, json)
        editor.apply()
    }

    /**
     * An item already in this account's list is not added again, so repeated calls leave a single
     * copy.
     */
    fun addItemToDeepBoxOfflineFiles(item: LocalDeepBoxFile, deepBoxAccountId: Long, context: Context) {
        val localFiles = getDeepBoxOfflineFilesToAccount(context, deepBoxAccountId)
        if(!localFiles.contains(item)) {
            // The full array is reloaded rather than the filtered one, so files of other accounts
            // survive the rewrite.
            val allFiles = getAllDeepBoxOfflineFiles(context)
            allFiles.add(item)
            updateDeepBoxOfflineFiles(context, allFiles)
        }
    }

    private fun getAllDeepBoxOfflineFiles(context: Context): ArrayList<LocalDeepBoxFile> {
        val itemString = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE).getString(PREF_NAME, "")
        if (itemString.isNullOrEmpty()) return ArrayList()
        val listType = object : TypeToken<List<LocalDeepBoxFile>>() {}.type
        return ArrayList(Gson().fromJson<List<LocalDeepBoxFile>>(itemString, listType))
    }

    fun removeFileFromDeepBoxOfflineFiles(item: LocalDeepBoxFile, deepBoxAccountId: Long, context: Context) {
        val localFiles = getDeepBoxOfflineFilesToAccount(context, deepBoxAccountId)
        if (localFiles.contains(item)) {
            val allFiles = getAllDeepBoxOfflineFiles(context)
            // Only the first element equal to the item is removed.
            allFiles.remove(item)
            updateDeepBoxOfflineFiles(context, allFiles)
        }
    }
}
