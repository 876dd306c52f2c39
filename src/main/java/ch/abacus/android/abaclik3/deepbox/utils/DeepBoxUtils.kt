package ch.abacus.android.abaclik3.deepbox.utils

import android.content.Context
import android.content.Intent
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.deepbox.DeepBoxConfig

/**
 * Reads the extras that [ch.abacus.android.abaclik3.deepbox.DeepBoxActivity.getIntent] and the callers that
 * open DeepBox put on the intent; a missing extra reads as an empty string.
 */
object DeepBoxUtils {

    const val FILE_URI = "fileUri"

    private fun Intent?.extra(key: String): String = this?.getStringExtra(key) ?: ""

    fun getNodeIdFromIntent(intent: Intent?) = intent.extra(DeepBoxConfig.NODE_ID)

    fun getBoxNodeIdFromIntent(intent: Intent?) = intent.extra(DeepBoxConfig.BOX_NODE_ID)

    fun getDeepBoxNodeIdFromIntent(intent: Intent?) = intent.extra(DeepBoxConfig.DEEP_BOX_NODE_ID)

    fun getUsernameFromIntent(intent: Intent?) = intent.extra(DeepBoxConfig.HEADER_USERNAME)

    fun getHeaderBoxNameFromIntent(intent: Intent?) = intent.extra(DeepBoxConfig.HEADER_BOXNAME)

    fun getHeaderInitialsFromIntent(intent: Intent?) = intent.extra(DeepBoxConfig.HEADER_INITIALS)

    fun getUriFromIntent(intent: Intent?) = intent.extra(DeepBoxConfig.DEEP_BOX_EXTRA_URI)

    fun getFileUriFromIntent(intent: Intent?) = intent.extra(FILE_URI)

    fun getSessionIdFromIntent(intent: Intent?) = intent.extra(DeepBoxConfig.DEEP_BOX_SESSION_ID)

    /** The folder's title a subfolder gets, else the box name, else the plain "files" title. */
    fun getDeepBoxTitleFromIntent(intent: Intent?, context: Context): String =
        intent.extra(DeepBoxConfig.HEADER_TITLE).ifEmpty { getHeaderBoxNameFromIntent(intent) }
            .ifEmpty { context.getString(R.string.deepbox_title_files) }
}
