package ch.abacus.android.abaclik2.manager.AbaClikBadge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Shows a count on the app's launcher icon, for launchers that take it by broadcast.
 */
public abstract class BaseBadger {
    private final Context context;

    public BaseBadger(Context context) {
        this.context = context;
    }

    public void setBadge(Integer count) {
    }

    public abstract void clearBadge();

    /** The class name of the app's launcher activity; null when it has none. */
    protected String getLauncherClassName() {
        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        final ComponentName component = intent != null ? intent.getComponent() : null;
        return component != null ? component.getClassName() : null;
    }
}
