package ch.abacus.android.abaclik3.deepbox.utils

import android.app.DownloadManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import ch.abacus.android.abaclik3.R

/**
 * Tells the user that a DeepBox file was saved to the downloads folder; a tap opens the downloads.
 */
object DeepBoxNotificationUtils {

    /** The app's channel for silent information, which the notification manager creates. */
    private const val CHANNEL_ID = "silent-infos"
    private const val DOWNLOAD_NOTIFICATION_ID = 1010

    fun createDownloadCompleteNotification(context: Context) {
        val intent = Intent(DownloadManager.ACTION_VIEW_DOWNLOADS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification_tasks)
            .setContentTitle(context.getString(R.string.deepbox_download_complete))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        NotificationManagerCompat.from(context).notify(DOWNLOAD_NOTIFICATION_ID, notification)
    }
}
