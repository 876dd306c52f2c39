/*
 * Fills the rows of an activity list (item, footer and gap) from BaseItem data, and drives one
 * live elapsed-time display for the item whose timer is running. bindItem sets the row's
 * background, check icon, texts, read-only colouring and long-click action. When an item has no
 * end and matches the Timer for its type, bindItem hands its total-time view and a progress bar to
 * the shared TimerHandler. The handler runs on the main looper and ticks every 100 ms, rewriting
 * the text and animating the bar across each minute. runningView records which view the handler
 * writes to, so rebinding other rows stops the loop only when their view is the one ticking.
 */
package ch.abacus.android.abaclik3.modules.activities

import android.animation.ObjectAnimator
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import ch.abacus.abaclik3.databinding.ActivityListFooterBinding
import ch.abacus.abaclik3.databinding.ActivityListGapBinding
import ch.abacus.abaclik3.databinding.ActivityListItemBinding
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.data.BaseItem
import ch.abacus.android.abaclik3.libs.helpers.Timer
import ch.abacus.android.abaclik3.modules.settings.AbacusSettings
import ch.abacus.android.abaclik3.utils.AbaSettingsUtils
import ch.abacus.android.abaclik3.utils.DateTimeUtils

import kotlin.math.abs

class ItemBinder(private val showDecimalTimes: Boolean) {

    private val timerHandler = TimerHandler()
    /**
     * The TextView that timerHandler is writing to, or null when no loop runs; stopTimerFor
     * compares it by identity.
     */
    private var runningView: TextView? = null

    /**
     * Stops the shared loop only when this view is the ticking one, so binding any other row
     * leaves the running counter alone.
     */
    private fun stopTimerFor(view: TextView) {
        if (runningView === view) {
            timerHandler.stopTimer()
            runningView = null
        }
    }

    fun bindItem(binding: ActivityListItemBinding,
                 item: BaseItem,
                 items: List<BaseItem>,
                 helper: DayHelper,
                 abacusSettings: AbacusSettings?,
                 progressBar: ProgressBar,
                 callback: () -> Unit) {
        val context = binding.root.context
        val timer = Timer(item.type)

        binding.apply {
            // Rows that DayHelper reports as conflicting with another item of the list get the
            // conflict background.
            if (helper.hasConflicts(item, items)) {
                root.setBackgroundResource(R.color.activities_conflict)
            } else {
                root.setBackgroundResource(R.color.white)
            }

            if (item.type == BaseItem.Type.InOut && item.statusEnum == Item.Status.REMOTE_PROCESSED) {
                imageViewCheck.visibility = View.VISIBLE
            } else {
                imageViewCheck.visibility = View.INVISIBLE
            }

            startTime.text = item.getFormattedTimestamp(BaseItem.DATEFORMAT_HHmm)

            // A negative end time means no end is set. The live counter runs only when the Timer
            // for this item's type holds this same item id; other open items show "..." with no
            // total.
            if (item.endTimeInMinutes() < 0 && timer.timer?.id == item.id) {
                endTime.text = root.context.getText(R.string.activities_timer_running)
                totalTime.visibility = View.VISIBLE

                // The handler keeps a single target, so starting it here takes the updates away
                // from any view it was writing to before.
                timerHandler.startTimer(item.timestamp.time, totalTime, progressBar)
                runningView = totalTime
            } else if (item.endTimeInMinutes() < 0) {
                endTime.text = "..."
                totalTime.visibility = View.INVISIBLE

                stopTimerFor(totalTime)
            } else {
                stopTimerFor(totalTime)
                endTime.text = DateTimeUtils.formatMinutes(item.endTimeInMinutes())
                // Duration is the absolute difference in minutes, for example a start of 540 and
                // an end of 600 give 60.
                totalTime.text = DateTimeUtils.formatMinutes(abs(item.endTimeInMinutes() - item.startTimeInMinutes()), showDecimalTimes)
                totalTime.visibility = View.VISIBLE
            }

            // A row is read-only when the item is closed, or when it lies within the booking lock,
            // is remote processed and has its end time set; read-only rows are drawn in grey.
            val readonly = item.isClosed()
                    || (AbaSettingsUtils.isWithinAbacusBookingLock(abacusSettings, item.timestamp)
                    && item.statusEnum == Item.Status.REMOTE_PROCESSED
                    && item.isEndTimeSet)

            if (!readonly) {
                startTime.setTextColor(ContextCompat.getColor(context, R.color.black))
                endTime.setTextColor(ContextCompat.getColor(context, R.color.black))
                totalTime.setTextColor(ContextCompat.getColor(context, R.color.black))
                arrow.setTextColor(ContextCompat.getColor(context, R.color.black))
            } else {
                startTime.setTextColor(ContextCompat.getColor(context, R.color.cool_grey))
                endTime.setTextColor(ContextCompat.getColor(context, R.color.cool_grey))
                totalTime.setTextColor(ContextCompat.getColor(context, R.color.cool_grey))
                arrow.setTextColor(ContextCompat.getColor(context, R.color.cool_grey))
            }

            // Returning true consumes the long click.
            root.setOnLongClickListener {
                callback()
                true
            }
        }
    }

    fun bindFooter(binding: ActivityListFooterBinding,
                   @ColorRes colorRes: Int,
                   preAddActive: Boolean,
                   callback: () -> (Unit)) {
        binding.apply {
            // This return leaves bindFooter itself, not just the apply block, so the tint and
            // click listener are skipped.
            if (!preAddActive) {
                buttonAddItem.visibility = View.GONE
                return
            }

            buttonAddItem.visibility = View.VISIBLE
            buttonAddItem.apply {
                ViewCompat.setBackgroundTintList(this,
                        ColorStateList.valueOf(ContextCompat.getColor(context, colorRes)))
                setOnClickListener {
                    callback()
                }
            }
        }
    }

    fun bindGap(binding: ActivityListGapBinding,
                helper: DayHelper,
                item: BaseItem,
                callback: () -> Unit) {
        binding.apply {
            root.setOnClickListener {
                callback()
            }
            // The gap row shows the item's total minutes in the format chosen by showDecimalTimes.
            gapText.text = helper.formatGapMinutes(item.totalTimeInMinutes(), showDecimalTimes)
        }
    }

    /**
     * Runs its tick loop on the main thread, so the view updates in handleMessage happen on the UI
     * thread.
     */
    class TimerHandler : Handler(Looper.getMainLooper()) {
        private var startTime: Long = 0
        private var textView: TextView? = null
        private var progressBar: ProgressBar? = null

        fun startTimer(startTime: Long, textView: TextView, progressBar: ProgressBar) {
            this.startTime = startTime
            this.textView = textView
            this.progressBar = progressBar

            // Starts a loop: each handled message posts the next one TICK ms later until stopTimer
            // clears the queue. A pending tick is dropped first, so binding the running row again
            // keeps a single loop.
            removeMessages(MSG)
            sendEmptyMessageDelayed(MSG, TICK)
        }

        /**
         * Passing null drops every pending message, ending the loop, and the bar is reset to 0.
         */
        fun stopTimer() {
            removeCallbacksAndMessages(null)
            textView = null
            progressBar?.progress = 0
        }

        override fun handleMessage(msg: Message) {
            if (msg.what != MSG)
                return
            val now = System.currentTimeMillis()
            // Whole seconds since the start timestamp; integer division truncates, so 1999 ms
            // counts as 1.
            val diffInSec = (now - startTime) / 1000
            textView?.text = DayHelper.formatSeconds(diffInSec.toInt())

            progressBar?.apply {
                // This maps the second within the current minute onto a 10000 scale. For 75 s
                // elapsed, sec is 15, giving 15*10000/60 = 2500; at 59 s it is 9833.
                val sec = diffInSec.toInt() % 60
                // At each full minute the bar jumps back to 0 without animation.
                if (sec == 0) {
                    progress = 0
                } else {
                    val percentageValue = sec * 10000 / 60 // (60 (seconds / minute): 10000 (percentage progress) = sec_in_min : x
                    ObjectAnimator.ofInt(this, "progress", percentageValue)
                            .setDuration(TICK)
                            .start()
                }
            }

            // Re-posting here keeps the loop alive until stopTimer or the next startTimer removes
            // the message.
            sendEmptyMessageDelayed(MSG, TICK)
        }

        companion object {
            private const val MSG = 42
            private const val TICK = 100L
        }
    }
}
