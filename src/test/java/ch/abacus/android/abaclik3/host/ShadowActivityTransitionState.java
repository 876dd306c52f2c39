package ch.abacus.android.abaclik3.host;

import android.app.Activity;
import android.transition.Transition;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host side (Robolectric): the shared-element enter transition of an activity started with a scene transition, which
 * the platform runs once the started activity's window is laid out and Robolectric never runs. Here it runs when the
 * window is first laid out, as one that moves nothing: its listeners hear it start and end. Registered in
 * robolectric.properties.
 */
@Implements(className = "android.app.ActivityTransitionState", isInAndroidSdk = false)
public class ShadowActivityTransitionState {
    private boolean entered;

    @Implementation
    protected void enterReady(Activity activity) {
        Transition transition = activity.getWindow().getSharedElementEnterTransition();
        if (entered || transition == null) return;
        entered = true;
        activity.getWindow().getDecorView().post(() -> {
            ReflectionHelpers.callInstanceMethod(transition, "start");
            ReflectionHelpers.callInstanceMethod(transition, "end");
        });
    }
}
