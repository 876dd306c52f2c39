package ch.abacus.android.abaclik3.libs.ui

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.ui.Notification.NotificationLength
import com.google.android.material.snackbar.Snackbar

/**
 * Every showNotification overload ends in the single-argument version, which picks snackbar or
 * toast from activeType. The Explicitly methods bypass that choice.
 */
object AbaNotification {

    /**
     * Fixed at compile time, so all showNotification calls here show snackbars.
     */
    private val activeType = NotificationType.SNACKBAR

    /**
     *
     * Shows a snackbar notification for the given activity.
     *
     * @param activity The Activity to display the given notification on
     * @param stringResId The String resID of the String to display
     *
     */
    @JvmStatic
    fun showNotification(activity: Activity, stringResId: Int) {
        showNotification(Notification.Builder(activity, stringResId).build())
    }

    /**
     *
     * Shows a snackbar notification on the given view.
     *
     * @param view The View to display the given notification on
     * @param stringResId The String resID of the String to display
     *
     */
    @JvmStatic
    fun showNotification(view: View, stringResId: Int) {
        showNotification(Notification.Builder(view, stringResId).build())
    }

    /**
     *
     * Shows a snackbar notification for the given activity.
     *
     * @param activity The Activity to display the given notification on
     * @param text The String to display
     *
     */
    @JvmStatic
    fun showNotification(activity: Activity, text: String) {
        showNotification(Notification.Builder(activity, text).build())
    }

    /**
     *
     * Shows a snackbar notification on the given view.
     *
     * @param view The View to display the given notification on
     * @param text The String to display
     *
     */
    @JvmStatic
    fun showNotification(view: View, text: String) {
        showNotification(Notification.Builder(view, text).build())
    }

    /**
     * Show a notification with an error style for the given activity.
     *
     * @param activity The Activity to display the given notification on
     * @param stringResId The String resID of the String to display
     *
     */
    @JvmStatic
    fun showNotificationError(activity: Activity, stringResId: Int) {
        showNotification(Notification.Builder(activity, stringResId).setSeverity(Notification.Severity.ERROR).build())
    }

    /**
     * Show a notification with an error style on the given view.
     *
     * @param view The View to display the given notification on
     * @param stringResId The String resID of the String to display
     *
     */
    @JvmStatic
    fun showNotificationError(view: View, stringResId: Int) {
        showNotification(Notification.Builder(view, stringResId).setSeverity(Notification.Severity.ERROR).build())
    }

    /**
     * Show a notification with an error style for the given activity.
     *
     * @param activity The Activity to display the given notification on
     * @param text The String to display
     *
     */
    @JvmStatic
    fun showNotificationError(activity: Activity, text: String) {
        showNotification(Notification.Builder(activity, text).setSeverity(Notification.Severity.ERROR).build())
    }

    /**
     * Show a notification with an error style on the given view.
     *
     * @param view The View to display the given notification on
     * @param text The String to display
     *
     */
    @JvmStatic
    fun showNotificationError(view: View, text: String) {
        showNotification(Notification.Builder(view, text).setSeverity(Notification.Severity.ERROR).build())
    }

    /**
     * Shows a notification using the given Notification object.
     *
     * @param notification The Notification instance containing all the information required to show the notification
     *
     */
    @JvmStatic
    fun showNotification(notification: Notification) {
        when (activeType) {
            NotificationType.SNACKBAR -> showSnackbar(notification)
            NotificationType.TOAST -> showToast(notification)
        }
    }

    @JvmStatic
    fun showToastExplicitly(context: Context, stringRes: Int) {
        val text = context.getString(stringRes)
        showToastExplicitly(context, text)
    }

    @JvmStatic
    fun showToastExplicitly(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showSnackbarExplicitly(notification: Notification): Snackbar {
        // The snackbar is returned so the caller can keep it, for example to dismiss it later.
        return getSnackbar(notification).also {
            it.show()
        }
    }

    private fun showToast(notification: Notification) {
        getToast(notification).show()
    }

    private fun showSnackbar(notification: Notification) {
        getSnackbar(notification).show()
    }

    private fun getSnackbar(notification: Notification): Snackbar {
        val snackbar = Snackbar.make(
            notification.view,
            notification.text,
            mapLengthToSnackbar(notification.length)
        )

        // The lookup can return null if the snackbar layout has no such id. Text colour and
        // maxLines are then not applied.
        val textView = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
        textView?.let {
            it.setTextColor(ContextCompat.getColor(notification.view.context, notification.textColor))
            it.maxLines = notification.maxLines
        }

        // Apply severity styles
        when (notification.severity) {
            Notification.Severity.ERROR -> {
                snackbar.view.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(notification.view.context, R.color.indicator_error)
                )
            }

            Notification.Severity.WARNING -> {
                snackbar.view.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(notification.view.context, R.color.indicator_warning)
                )
            }

            Notification.Severity.SUCCESS -> {
                snackbar.view.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(notification.view.context, R.color.indicator_success)
                )
            }

            else -> {
                // Use default color
            }
        }

        // Runs after the severity block, so an explicit backgroundColor overrides the severity
        // tint.
        notification.backgroundColor?.let {
            snackbar.view.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(notification.view.context, it)
            )
        }

        // Replaces the plain text given to Snackbar.make, so HTML markup is rendered rather than
        // shown as raw tags.
        if (notification.htmlOutput) {
            snackbar.setText(HtmlCompat.fromHtml(notification.text, HtmlCompat.FROM_HTML_MODE_LEGACY))
        }

        // Set the action for the snackbar
        notification.notificationAction?.let {
            // setAction adds the button; the colour and bold typeface below only style it.
            snackbar.setAction(it.text, it.listener)
            snackbar.setActionTextColor(ContextCompat.getColor(snackbar.context, it.textColorRes))

            val textActionView = snackbar.view.findViewById<TextView>(R.id.snackbar_action)
            textActionView?.let { action ->
                action.typeface = Typeface.DEFAULT_BOLD
            }
        }

        // onDismissed fires for every dismissal event, including timeout, swipe, action and the
        // tap-to-dismiss below.
        notification.callback?.let { cb ->
            snackbar.addCallback(object : Snackbar.Callback() {
                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                    super.onDismissed(transientBottomBar, event)
                    cb.onDismissed()
                }
            })
        }

        // Use the given click listener, otherwise dismiss the snackbar on click
        notification.onClickListener?.let {
            snackbar.view.setOnClickListener(it)
        } ?: run {
            snackbar.view.setOnClickListener {
                snackbar.dismiss()
            }
        }

        return snackbar
    }

    private fun getToast(notification: Notification): Toast {
        val toast = Toast.makeText(
            notification.view.context,
            notification.text,
            mapLengthToToast(notification.length)
        )
        // Toast has no dismiss callback, so onDismissed is posted on the main looper after the
        // delay from getToastLengthAsMillis.
        notification.callback?.let {
            Handler(Looper.getMainLooper()).postDelayed({
                it.onDismissed()
            }, getToastLengthAsMillis(notification.length))
        }
        // The HTML text replaces the plain text the toast was created with.
        if (notification.htmlOutput) {
            toast.setText(HtmlCompat.fromHtml(notification.text, HtmlCompat.FROM_HTML_MODE_LEGACY))
        }
        return toast
    }

    /**
     * Milliseconds matching Toast's short (2000) and long (3500) durations.
     */
    private fun getToastLengthAsMillis(length: NotificationLength): Long {
        return when (length) {
            NotificationLength.SHORT -> 2000
            NotificationLength.LONG -> 3500
            NotificationLength.INDEFINITE -> -1
        }
    }

    /**
     * Toast has no indefinite length, so any other value falls back to LENGTH_LONG.
     */
    private fun mapLengthToToast(length: NotificationLength): Int = when (length) {
        NotificationLength.SHORT -> Toast.LENGTH_SHORT
        NotificationLength.LONG -> Toast.LENGTH_LONG
        else -> Toast.LENGTH_LONG
    }

    private fun mapLengthToSnackbar(length: NotificationLength): Int = when (length) {
        NotificationLength.SHORT -> Snackbar.LENGTH_SHORT
        NotificationLength.LONG -> Snackbar.LENGTH_LONG
        NotificationLength.INDEFINITE -> Snackbar.LENGTH_INDEFINITE
    }

    enum class NotificationType {
        SNACKBAR,
        TOAST
    }
}
