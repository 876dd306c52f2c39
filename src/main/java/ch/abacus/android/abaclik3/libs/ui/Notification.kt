/*
 * Holds the settings of a Material-style notification as an immutable value built step by step.
 * Builder resolves the anchor view and text up front, from a given View or an Activity's content
 * view and from a literal or a string resource. Every other setting starts at a companion default
 * and changes only through chained setters. build() hands the Builder to the private constructor,
 * which copies each field once, so reassigning Builder fields afterwards does not change a
 * Notification already built.
 */
package ch.abacus.android.abaclik3.libs.ui

import android.app.Activity
import android.view.View
import android.view.View.OnClickListener
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import ch.abacus.android.abaclik3.R

/**
 * Boilerplate code for Material notifications.
 */
class Notification private constructor(builder: Builder) {

    val view: View = builder.view
    val text: String = builder.text
    val textColor: Int = builder.textColor
    val maxLines: Int = builder.maxLines
    val length: NotificationLength =builder.length
    val htmlOutput: Boolean = builder.htmlOutput
    /**
     * Null means no background colour was set; unlike textColor there is no default.
     */
    val backgroundColor: Int? = builder.backgroundColor
    val callback: NotificationCallback? = builder.callback
    val onClickListener: OnClickListener? = builder.onClickListener
    val notificationAction: NotificationAction? = builder.notificationAction
    val severity: Severity = builder.severity

    class Builder {
        val view: View
        val text: String
        /**
         * The default is a colour resource id (R.color.white), not a resolved colour value.
         */
        var textColor = textColorDefault
            private set
        var maxLines = maxLinesDefault
            private set
        var length = lengthDefault
            private set
        var htmlOutput = htmlOutputDefault
            private set
        var backgroundColor: Int? = null
            private set
        var onClickListener: OnClickListener? = null
            private set
        var callback: NotificationCallback? = null
            private set
        var notificationAction: NotificationAction? = null
            private set
        /**
         * Unlike the other settings, severity has a public setter, so it can be assigned directly
         * as well as through setSeverity.
         */
        var severity = severityDefault

        constructor(view: View, text: String) {
            this.view = view
            this.text = text
        }

        /**
         * The resource is resolved through the view's context right away, so the text is fixed at
         * construction.
         */
        constructor(view: View, @StringRes textRes: Int) {
            this.view = view
            this.text = view.context.getString(textRes)
        }

        constructor(activity: Activity, @StringRes textRes: Int) {
            // Anchors to the activity's content frame, looked up through the window's decor view.
            this.view = activity.window.decorView.findViewById<View>(android.R.id.content)
            this.text = activity.getString(textRes)
        }

        constructor(activity: Activity, text: String) {
            this.view = activity.window.decorView.findViewById<View>(android.R.id.content)
            this.text = text
        }

        fun setTextColor(textColor: Int): Builder {
            this.textColor = textColor
            return this
        }

        fun setMaxLines(maxLines: Int): Builder {
            this.maxLines = maxLines
            return this
        }

        fun setLength(length: NotificationLength): Builder {
            this.length = length
            return this
        }

        fun setHtmlOutput(htmlOutput: Boolean): Builder {
            this.htmlOutput = htmlOutput
            return this
        }

        fun setBackgroundColor(backgroundColor: Int): Builder {
            this.backgroundColor = backgroundColor
            return this
        }

        fun setAction(action: NotificationAction): Builder {
            this.notificationAction = action
            return this
        }

        fun setOnClickListener(listener: OnClickListener): Builder {
            this.onClickListener = listener
            return this
        }

        /**
         * Keeps one callback: a second call replaces the first.
         */
        fun addCallback(callback: NotificationCallback): Builder {
            this.callback = callback
            return this
        }

        fun setSeverity(severity: Severity): Builder {
            this.severity = severity
            return this
        }

        fun build(): Notification {
            return Notification(this)
        }
    }

    /**
     * An possible additional action user can do by using the [Notification]
     */
    data class NotificationAction(val text: String, @ColorRes val textColorRes: Int, val listener: OnClickListener?)

    enum class NotificationLength { SHORT, LONG, INDEFINITE }

    enum class Severity { INFO, WARNING, ERROR, SUCCESS }

    interface NotificationCallback {
        fun onDismissed()
    }

    companion object {

        private const val htmlOutputDefault = false
        @ColorRes private const val textColorDefault = R.color.white
        private const val maxLinesDefault = 5
        /**
         * A plain val rather than const, because enum values cannot be const.
         */
        private val lengthDefault = NotificationLength.SHORT
        private val severityDefault = Severity.INFO
    }
}
