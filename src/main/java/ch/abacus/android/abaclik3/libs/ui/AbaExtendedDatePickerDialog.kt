/*
 * Wraps a DatePickerDialog that starts at initialDate and changes the dialog each time it is
 * shown. It optionally sets a minimum selectable date and hides the cancel button. It also appends
 * two image buttons to the button bar: one jumps to the next Sunday, the other to the last day of
 * the current month. This work runs in the show listener because an AlertDialog's buttons do not
 * exist until it is shown. The buttonsAdded flag keeps the image buttons from being added again on
 * later shows.
 */
package ch.abacus.android.abaclik3.libs.ui

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.util.TypedValue
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.utils.getLastDayOfMonth
import ch.abacus.android.abaclik3.utils.getNextSunday
import ch.abacus.android.abaclik3.utils.setDateFromCalendar
import java.util.Calendar
import java.util.Date

/**
 * Wraps a [DatePickerDialog] and adds two buttons.
 * - the initial date is preset
 * - possible finish date minimum is defined by oldestFinishDate
 */
class AbaExtendedDatePickerDialog(
    context: Context,
    listener: DatePickerDialog.OnDateSetListener,
    initialDate: Calendar,
    oldestFinishDate: Date? = null
) {
    /**
     * Calendar.MONTH is zero-based, like DatePickerDialog's month argument, so it is passed
     * unchanged. For example, March is 2.
     */
    private val datePickerDialog = DatePickerDialog(
        context, listener,
        initialDate.get(Calendar.YEAR),
        initialDate.get(Calendar.MONTH),
        initialDate.get(Calendar.DAY_OF_MONTH)
    )


    fun show() {
        datePickerDialog.show()
    }

    // get select background attributes, they can differ for different themes
    private val typedValue = TypedValue().also { typedValue: TypedValue ->
        context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true)
    }

    /**
     * Pixel size used as the right margin of each added image button.
     */
    private val margin = context.resources.getDimensionPixelSize(R.dimen.content_separation)

    /**
     * Set on the first show and never reset, so later shows skip adding the buttons.
     */
    private var buttonsAdded = false

    init {
        datePickerDialog.setOnShowListener {
            val datePicker = datePickerDialog.datePicker
            // Applied on every show. Without an oldestFinishDate the picker keeps its default
            // minimum.
            oldestFinishDate?.also {
                datePicker.minDate = oldestFinishDate.time
            }

            val cancelButton = datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            // Runs before the early return, so the cancel button is hidden on every show.
            cancelButton.visibility = View.GONE
            // The image buttons stay in the button bar, so they are added on the first show only.
            if (buttonsAdded) return@setOnShowListener
            buttonsAdded = true
            // The cast assumes the button bar holding the cancel button is a LinearLayout.
            val parentView = cancelButton.parent as LinearLayout

            ImageButton(context).apply {
                setImageResource(R.drawable.ic_date_range)
                setBackgroundResource(typedValue.resourceId)
                setOnClickListener {
                    // The target is computed from today, not from the date currently selected in
                    // the picker.
                    val nextSunday = Calendar.getInstance().getNextSunday()
                    datePicker.setDateFromCalendar(nextSunday)
                }
                // The view is added before layoutParams is read, because the parent assigns the
                // LinearLayout params only when the view is added.
                parentView.addView(this)

                // set margin to have some spacing between buttons
                val buttonLayoutParams = this.layoutParams as LinearLayout.LayoutParams
                buttonLayoutParams.rightMargin = margin
                layoutParams = buttonLayoutParams
            }

            ImageButton(context).apply {
                setImageResource(R.drawable.ic_calendar)
                setBackgroundResource(typedValue.resourceId)
                setOnClickListener {
                    // Computed from the current month each time it is clicked, regardless of the
                    // month the picker shows.
                    val endOfMonth = Calendar.getInstance().getLastDayOfMonth()
                    datePicker.setDateFromCalendar(endOfMonth)
                }
                // Added after the first image button, so it follows it in the button bar.
                parentView.addView(this)

                // set margin to have some spacing between buttons
                val buttonLayoutParams = this.layoutParams as LinearLayout.LayoutParams
                buttonLayoutParams.rightMargin = margin
                layoutParams = buttonLayoutParams
            }
        }
    }
}
