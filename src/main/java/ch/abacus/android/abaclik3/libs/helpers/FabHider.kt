/*
 * Slides a floating action button out of view once a list has been scrolled to its end, and brings
 * it back afterwards. addHideFabListener checks on each scroll state change whether the list
 * overflows and has reached the bottom. toggleFAB then animates the button by its own height and
 * switches its visibility.
 */
package ch.abacus.android.abaclik3.libs.helpers

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton

class FabHider(val context: Context, val fab: FloatingActionButton, val list: RecyclerView) {
    var duration: Long = 300

    fun addHideFabListener() {
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // The list must use a LinearLayoutManager, or this cast throws.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                val adapter = recyclerView.adapter
                val full = if (layoutManager == null || adapter == null) {
                    false
                } else {
                    // This is true when some item is not fully visible. For example, 10 items with
                    // positions 0 to 9 all fully visible give false, so a short list never hides
                    // the button.
                    layoutManager.findLastCompletelyVisibleItemPosition() < adapter.itemCount - 1
                            || layoutManager.findFirstCompletelyVisibleItemPosition() > 0
                }
                val bottom = !recyclerView.canScrollVertically(1)
                if (bottom && fab.visibility == View.VISIBLE && full && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    toggleFAB(false)
                } else if (fab.visibility == View.GONE) {
                    toggleFAB(true)
                }
            }
        })
    }

    fun removeHideFabListener() {
        // This removes every scroll listener on the list, not only the one added above.
        list.clearOnScrollListeners()
    }

    private fun toggleFAB(show: Boolean) {
        val anim: Animation = TranslateAnimation(0f, 0f,
            if (show) fab.height.toFloat() else 0f,
            if (show) 0f else fab.height.toFloat()
        )
        anim.duration = duration
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // Showing sets visibility at the start and hiding sets it at the end, so the
                // button stays visible while it slides either way.
                if (show) {
                    fab.visibility = View.VISIBLE
                }
            }

            override fun onAnimationEnd(animation: Animation) {
                if (!show) {
                    fab.visibility = View.GONE
                }
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        fab.startAnimation(anim)
    }
}
