/*
 * Animates views by fading content in, expanding and collapsing them through their layout height
 * at about one dp per millisecond, and rotating an arrow; handleCollapseExpandState picks expand
 * or collapse from a target visibility.
 */
package ch.abacus.android.abaclik3.utils

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation

const val ANIMATION_DURATION = 200L

fun crossFadeIn(contentView: View) {
    contentView.alpha = 0f
    contentView.visibility = View.VISIBLE
    // Clearing the listener drops any listener left on this view's shared animator by an earlier
    // animation.
    contentView.animate().alpha(1f)
        .setDuration(ANIMATION_DURATION)
        .setListener(null)
}

fun expand(view: View) {
    view.startAnimation(expandAction(view))
}

fun handleCollapseExpandState(state: Int, view: View) {
    when (state) {
        View.VISIBLE -> expand(view)
        View.GONE -> collapse(view)
        else -> { // invisible
        }
    }
}

fun toggleArrow(view: View, isExpanded: Boolean): Boolean {
    return if (isExpanded) {
        // Rotation is absolute, so repeated calls with the same flag keep the arrow in place; the
        // flag is returned unchanged.
        view.animate().setDuration(ANIMATION_DURATION).rotation(180f)
        true
    } else {
        view.animate().setDuration(ANIMATION_DURATION).rotation(0f)
        false
    }
}

fun expandAction(view: View): Animation {
    // Measures the natural height at the parent's current width with no height limit, so the
    // parent must already be laid out.
    view.measure(
        View.MeasureSpec.makeMeasureSpec((view.parent as View).width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )
    val wantedHeight = view.measuredHeight
    view.layoutParams.height = 0
    view.visibility = View.VISIBLE
    val animation: Animation = object : Animation() {
        override fun applyTransformation(
            interpolatedTime: Float,
            t: Transformation?
        ) {
            // At the end the height becomes WRAP_CONTENT, so later content changes still resize
            // the view.
            view.layoutParams.height =
                if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (wantedHeight * interpolatedTime).toInt()
            view.requestLayout()
        }
    }
    val viewDensity: Float = view.context.resources.displayMetrics.density
    // The duration is the height in dp: 300 px at density 2 takes 150 ms.
    animation.duration = (wantedHeight / viewDensity).toLong()
    view.startAnimation(animation)
    return animation
}

fun collapse(view: View) {
    val prevHeight = view.measuredHeight
    val animation: Animation = object : Animation() {
        override fun applyTransformation(
            interpolatedTime: Float,
            t: Transformation?
        ) {
            if (interpolatedTime == 1f) {
                view.visibility = View.GONE
            } else {
                // For example, 400 px at a quarter of the time gives 300 px; at the end the view
                // is hidden instead.
                view.layoutParams.height =
                    prevHeight - (prevHeight * interpolatedTime).toInt()
                view.requestLayout()
            }
        }
    }
    val viewDensity: Float = view.context.resources.displayMetrics.density
    // 1dp/ms
    animation.duration = (prevHeight / viewDensity).toLong()
    view.startAnimation(animation)
}
