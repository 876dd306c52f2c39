/*
 * Reads a Firebase Dynamic Link from an activity's launch intent and, when the link's path ends
 * with the onboarding operation's path, opens OnboardingActivity with the whole link as an extra.
 * handle only starts the asynchronous lookup; the success listener filters the result and calls
 * doOnboarding.
 */
package ch.abacus.android.abaclik2.activity.link;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import ch.abacus.android.abaclik2.activity.onboarding.OnboardingActivity;
import ch.abacus.android.abaclik2.activity.onboarding.OnboardingExtra;
import ch.abacus.android.abaclik3.base.AbaLog;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

public class LinkHandler {

    private static final String TAG = LinkHandler.class.getName();

    public static void handle(final Activity activity) {
        FirebaseDynamicLinks
                .getInstance()
                .getDynamicLink(activity.getIntent())
                .addOnFailureListener(activity, e -> AbaLog.Companion.wtf(TAG, e))
                .addOnSuccessListener(activity, (pendingDynamicLinkData) -> {
                    if (pendingDynamicLinkData == null) {
                        return;
                    }
                    String path = pendingDynamicLinkData.getLink().getPath();
                    if (path == null) {
                        return;
                    }
                    if (path.endsWith(LinkOperation.ONBOARDING.path)) {
                        doOnboarding(activity, pendingDynamicLinkData.getLink());
                    }
                });
    }

    private static void doOnboarding(Activity activity, Uri link) {
        Intent intent = new Intent(activity, OnboardingActivity.class);
        intent.putExtra(OnboardingExtra.LINK.key, link);
        activity.startActivity(intent);
        // Only a LinkActivity is finished after forwarding; any other caller stays on the back
        // stack below the onboarding screen.
        if (activity instanceof LinkActivity) {
            activity.finish();
        }
    }

}
