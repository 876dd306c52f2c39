/*
 * Publishes a launcher badge count as an android.intent.action.BADGE_COUNT_UPDATE broadcast, first
 * passing the count to the base badger.
 */
package ch.abacus.android.abaclik2.manager.AbaClikBadge;

import android.content.Context;
import android.content.Intent;

public class SamsungBadger extends BaseBadger {

    private final Context context;

    public SamsungBadger(Context context) { super(context); this.context = context; }

    @Override
    public void setBadge(Integer count) {
        super.setBadge(count);
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // The receiver gets both the package name and the launcher class name.
        intent.putExtra("badge_count_class_name", getLauncherClassName());
        context.sendBroadcast(intent);
    }



    @Override
    public void clearBadge() {

        // Clearing goes through the same broadcast with a count of 0.
        setBadge(0);
    }
}
