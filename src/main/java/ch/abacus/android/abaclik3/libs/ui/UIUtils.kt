/*
 * Provides view helpers that make a Toolbar title scroll as a marquee, spin icons endlessly, and
 * turn an expense item's status and validation result into a status icon drawable.
 */
package ch.abacus.android.abaclik3.libs.ui

import android.text.TextUtils
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.data.ExpenseItem
import ch.abacus.android.abaclik3.utils.ValidationErrorUtils
import io.zerocopy.json.validator.SchemaViolation

object UIUtils {
    fun makeToolbarTitleEllipsize(toolbar: Toolbar) { // Make title scrollable in case it's too long
        val toolbarClass: Class<*> = toolbar.javaClass
        try {
            // Reads the Toolbar's private title TextView by reflection; if the field is missing or
            // inaccessible, the exception is printed and the title stays as it is.
            val titleField = toolbarClass.getDeclaredField("mTitleTextView")
            titleField.isAccessible = true
            val titleTextView = titleField[toolbar] as? TextView ?: return
            titleTextView.ellipsize = TextUtils.TruncateAt.MARQUEE
            titleTextView.isFocusable = true
            titleTextView.isFocusableInTouchMode = true
            // A marquee only scrolls while the view is selected and on a single line, hence these
            // settings; a repeat limit of -1 keeps it scrolling forever.
            titleTextView.requestFocus()
            titleTextView.setSingleLine(true)
            titleTextView.isSelected = true
            titleTextView.marqueeRepeatLimit = -1
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    fun rotateIcon(icon: ImageView): RotateAnimation {
        // Going from 360 to 0 degrees turns the icon counter-clockwise around its own center, 900
        // ms per turn, without end, so the caller must cancel the returned animation to stop it.
        val rotateAnimation = RotateAnimation(360f, 0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation.duration = 900
        rotateAnimation.repeatCount = Animation.INFINITE
        icon.startAnimation(rotateAnimation)
        return rotateAnimation
    }

    /**
     * Same turn as rotateIcon, but at 2000 ms per turn and not started on any view.
     */
    fun getRotateAnimation() : RotateAnimation {
        val rotateAnimation = RotateAnimation(360f, 0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation.repeatCount = Animation.INFINITE
        rotateAnimation.duration = 2000
        return rotateAnimation
    }

    @Suppress("NestedBlockDepth")
    @DrawableRes
    fun getStatusIconResIdToExpenseItemStatus(expenseItem: ExpenseItem, status: Item.Status, isAccountSyncable: Boolean): Int {
        // Returns 0, meaning no icon, whenever isAccountSyncable is false, whatever the status.
        if (isAccountSyncable.not()) {
            return 0
        }
        run {
            when (status) {
                Item.Status.CREATED,
                Item.Status.FLAGGED -> {
                    // Only a validationError longer than two characters is parsed, and only ERROR
                    // severity counts, so a CREATED item with nothing but warnings still gets
                    // expenses_flag_send.
                    if (expenseItem.validationError.length > 2) {
                        val errors = ValidationErrorUtils.getValidationErrors(expenseItem).filter { it.severity == SchemaViolation.Severity.ERROR }
                        if (errors.isNotEmpty()) {
                            return R.drawable.expenses_flag_error
                        }
                    }
                    return R.drawable.expenses_flag_send
                }
                Item.Status.REMOTE_PROCESSING -> {
                    return R.drawable.expenses_flag_sending
                }
                Item.Status.REMOTE_FAILED,
                Item.Status.INVALID -> {
                    return R.drawable.expenses_flag_error
                }
                else -> {
                    return 0
                }
            }
        }
    }
}
