package ch.abacus.android.abaclik3.utils

import android.widget.EdgeEffect
import androidx.recyclerview.widget.RecyclerView

class BouncyRecyclerViewUtils {
    companion object {
        private const val OVERSCROLL_ROTATION_MAGNITUDE = -10
        private const val OVERSCROLL_TRANSLATION_MAGNITUDE = 0.2f
        private const val FLING_TRANSLATION_MAGNITUDE = 0.5f
        private const val SCROLL_ROTATION_MAGNITUDE = 0.25f
    }

    // Just forces us to catch any consistency errors
    inline fun <reified T : RecyclerView.ViewHolder> RecyclerView.forEachVisibleHolder(action: (T) -> Unit) {
        (0 until childCount)
            .map { getChildViewHolder(getChildAt(it)) as T }
            .forEach { action(it) }
    }

    /**
     * Every child holder must extend BouncyRecyclerViewHolderBase. forEachVisibleHolder casts each
     * visible child and throws ClassCastException on any other holder type.
     */
    fun setupBouncyRecyclerView(recyclerView: RecyclerView) {
        // Handle scroll events
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // When a scroll event occurs, rotate all the child views in the opposite
                // direction of the scroll
                recyclerView.forEachVisibleHolder<BouncyRecyclerViewHolderBase> {

                    with(it.rotation) {
                        // Subtracting dx makes items lean against the scroll. For example, dx 40
                        // gives a velocity kick of -10 on top of the current spring velocity.
                        setStartVelocity(it.currentVelocity - (dx * SCROLL_ROTATION_MAGNITUDE))
                        start()
                    }
                }
            }
        })

        // Handle overscroll events
        recyclerView.edgeEffectFactory = object : RecyclerView.EdgeEffectFactory() {
            // One effect is created per edge. The captured direction lets top and bottom pulls
            // push items opposite ways.
            override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect {
                return object : EdgeEffect(view.context) {

                    override fun onPull(deltaDistance: Float) {
                        super.onPull(deltaDistance)
                        handlePull(deltaDistance)
                    }

                    override fun onPull(deltaDistance: Float, displacement: Float) {
                        super.onPull(deltaDistance, displacement)
                        handlePull(deltaDistance)
                    }

                    private fun handlePull(deltaDistance: Float) {
                        // This is called on every touch event while the list is pulled.
                        // The translation and rotation are reset at this point to cancel
                        // any existing animations
                        val sign = if (direction == DIRECTION_BOTTOM) -1 else 1
                        val rotation = sign * OVERSCROLL_ROTATION_MAGNITUDE * deltaDistance
                        // deltaDistance is a fraction of the pull, so it is scaled to pixels by
                        // the view width. For example, 0.1 on a 1000 px wide list gives 20 px, and
                        // -1 degree of rotation before the sign.
                        val translationY = sign * OVERSCROLL_TRANSLATION_MAGNITUDE * deltaDistance * view.width

                        view.forEachVisibleHolder<BouncyRecyclerViewHolderBase> {
                            // Cancel first, or a running spring would overwrite the manual offset
                            // on its next frame.
                            it.rotation.cancel()
                            it.translationY.cancel()

                            // Added rather than assigned, so offsets accumulate over the
                            // successive pull events of one gesture.
                            it.itemView.rotation += rotation
                            it.itemView.translationY += translationY
                        }
                    }

                    override fun onRelease() {
                        super.onRelease()
                        // When we get the release event, we create new physics animations
                        // to apply forces to all the child views, which will return them
                        // to their default state
                        view.forEachVisibleHolder<BouncyRecyclerViewHolderBase> {
                            // The springs start from wherever the pull left each item and return
                            // it to 0, their final position.
                            it.rotation.start()
                            it.translationY.start()
                        }
                    }

                    override fun onAbsorb(velocity: Int) {
                        super.onAbsorb(velocity)
                        val sign = if (direction == DIRECTION_BOTTOM) -1 else 1
                        // Half the fling velocity becomes the start velocity. For example, 2000 at
                        // the bottom edge gives -1000.
                        val endVelocity = sign * FLING_TRANSLATION_MAGNITUDE * velocity

                        // When a fling action is used, the onAbsorb() method is called
                        // We apply a force to all the child views so they spring back to
                        // their default position
                        view.forEachVisibleHolder<BouncyRecyclerViewHolderBase> {
                            with(it.translationY) {
                                setStartVelocity(endVelocity)
                                start()
                            }
                        }
                    }
                }
            }
        }
    }
}
