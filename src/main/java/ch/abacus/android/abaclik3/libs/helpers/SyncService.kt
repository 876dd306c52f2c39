package ch.abacus.android.abaclik3.libs.helpers

import android.content.Context
import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.abaclik3.libs.data.BaseItem
import ch.abacus.android.abaclik3.libs.helpers.SyncHelper.SyncResult

/**
 * The SyncService synchronizes the data of the provided type, or of all types if no type is given
 */
class SyncService(context: Context, private val type: BaseItem.Type?) {
    /**
     * A null type means "all types", so the helper gets Type.None and synchronize() calls
     * synchronizeAll().
     */
    private val syncHelper = SyncHelper(context, type ?: BaseItem.Type.None)

    fun startService() {
    }

    fun stopService() {
    }

    fun synchronize() {
        if (type == null) {
            syncHelper.synchronizeAll()
        } else {
            // Both success results are ignored; every other result is only logged.
            syncHelper.synchronize(type) { result, e ->
                when (result) {
                    SyncResult.SUCCESS_NO_DATA -> { // Nothing to do
                    }
                    SyncResult.SUCCESS_NEW_DATA -> { // Nothing to do
                    }
                    else -> {
                        syncError(result, e)
                    }
                }
            }
        }
    }

    private fun syncError(result: SyncResult, e: Throwable?) {
        // A null exception prints as "Failure: null".
        AbaLog.println(if (result == SyncResult.NOT_IMPLEMENTED) "NOT_IMPLEMENTED" else "Failure: $e")
    }

    companion object
}
