/*
 * Shows a launcher icon count on Sony launchers by sending their badge broadcast with the launcher
 * activity, the count and the package name.
 */
package ch.abacus.android.abaclik2.manager.AbaClikBadge;

import android.content.Context;
import android.content.Intent;

public class SonyBadger extends BaseBadger {

    /**
     * Kept here as well because the base class keeps its context private.
     */
    private final Context context;

    public SonyBadger(Context context) { super(context); this.context = context; }

    @Override
    public void setBadge(Integer count) {
        super.setBadge(count);
        Intent intent = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", getLauncherClassName());
        // The badge is shown only for a positive count; a null count hides it, although MESSAGE
        // then carries the text "null".
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", count != null && count > 0);
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(count));
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void clearBadge() {
        // A count of 0 makes SHOW_MESSAGE false, which hides the badge.
        setBadge(0);
    }
}
