/*
 * A RecyclerView view holder base that gives each item view two springs, one for rotation and one
 * for vertical offset, both settling back to zero. The rotation spring's update listener stores
 * its latest velocity in a mutable field, so a caller can read it and add to it before restarting
 * the spring.
 */
package ch.abacus.android.abaclik3.utils

import android.view.View
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.recyclerview.widget.RecyclerView

open class BouncyRecyclerViewHolderBase(view: View) : RecyclerView.ViewHolder(view) {

    var currentVelocity = 0f

    val rotation: SpringAnimation = SpringAnimation(itemView, DynamicAnimation.ROTATION).apply {
        spring = SpringForce().apply {
            finalPosition = 0.0f
            // Damping 0.2 is lower than the translation spring's 0.5, so rotation overshoots and
            // wobbles longer before resting.
            dampingRatio = 0.2f
            stiffness = 200f
        }
        addUpdateListener(object : DynamicAnimation.OnAnimationUpdateListener {
            override fun onAnimationUpdate(animation: DynamicAnimation<out DynamicAnimation<*>>?, value: Float, velocity: Float) {
                currentVelocity = velocity
            }
        })
    }

    val translationY: SpringAnimation = SpringAnimation(itemView, DynamicAnimation.TRANSLATION_Y).apply {
        spring = SpringForce().apply {
            finalPosition = 0.0f
            dampingRatio = 0.5f
            stiffness = 200f
        }
    }
}
