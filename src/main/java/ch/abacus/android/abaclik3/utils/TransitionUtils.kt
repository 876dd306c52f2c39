package ch.abacus.android.abaclik3.utils

import android.app.Activity
import android.app.ActivityOptions
import android.view.View
import androidx.core.view.ViewCompat
import ch.abacus.android.abaclik3.R
import com.google.android.material.transition.platform.MaterialContainerTransform
import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback

const val TRANSITION_ENABLED = true

/**
 * Intent extra key that initTransitionReceivingActivity reads.
 */
const val TRANSITION_NAME = "transition_name"
const val TRANSITION_DURATION_ENTER = 400L
const val TRANSITION_DURATION_EXIT = 400L

/**
 * Helper method to assist with making the necessary configurations for ActivityOptions.
 * @param source the View with a transition name set that will animate to the new Activity.
 */
fun provideTransitionOptions(source: View): ActivityOptions? {
    // Throws ClassCastException if the view's context is a wrapper rather than the Activity
    // itself.
    val activity: Activity = source.context as Activity
    val sharedElement = ViewCompat.getTransitionName(source)

    return ActivityOptions.makeSceneTransitionAnimation(activity, source, sharedElement)
}

/**
 * Finds the root view of the Activity intended as the shared element destination
 * and sets up the shared element transition.
 *
 * @param rootId          the resource identifier of the root view in the receiving Activity
 */
fun initTransitionReceivingActivity(activity: Activity, rootId: Int = R.id.listRootLayout) {
    // get the transition name passed in the intent extras by the source Activity
    // this will allow the matched element to be the root view of target Activity
    val transitionName = activity.intent?.extras?.getString(TRANSITION_NAME)
    // Without the extra, the root keeps its own transition name. The callback and transforms below
    // are still installed.
    if (null != transitionName) {
        val sharedElement = activity.findViewById<View>(rootId)
        if (null != sharedElement) {
            sharedElement.transitionName = transitionName
        }
    }
    activity.setEnterSharedElementCallback(MaterialContainerTransformSharedElementCallback())
    activity.window.sharedElementEnterTransition = MaterialContainerTransform().apply {
        // Only the view with rootId morphs. Other views use the window's default transitions.
        addTarget(rootId)
        duration = TRANSITION_DURATION_ENTER
    }
    activity.window.sharedElementReturnTransition = MaterialContainerTransform().apply {
        addTarget(rootId)
        // The return transition also uses the enter duration.
        duration = TRANSITION_DURATION_ENTER
    }
}
