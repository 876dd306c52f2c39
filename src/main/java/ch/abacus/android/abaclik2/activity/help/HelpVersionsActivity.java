/*
 * Shows the app version name, version code and the open database's schema version. It also passes
 * every key and touch event to a shared detector. While the activity is resumed, a listener on
 * that detector shows an activated or deactivated toast and closes the screen. The listener is
 * added in onResume and removed in onPause, so events after pausing no longer reach this screen.
 */
package ch.abacus.android.abaclik2.activity.help;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.sqlite.db.SupportSQLiteDatabase;

import butterknife.BindView;

import ch.abacus.android.abaclik2.BuildConfig;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik3.base.GodModeDetector;
import ch.abacus.android.abaclik3.base.GodModeListener;
import ch.abacus.android.abainbox.util.WidgetUtil;

import org.koin.java.KoinJavaComponent;

public class HelpVersionsActivity extends AbaCliKActivity {

    SupportSQLiteDatabase db = KoinJavaComponent.get(SupportSQLiteDatabase.class);
    public DaoSession daoSession = KoinJavaComponent.get(DaoSession.class);

    GodModeDetector godModeDetector = KoinJavaComponent.get(GodModeDetector.class);

    @BindView(R.id.applicationVersionName)
    TextView applicationVersionName;
    @BindView(R.id.applicationVersionCode)
    TextView applicationVersionCode;
    @BindView(R.id.databaseSchemaVersion)
    TextView databaseSchemaVersion;

    /**
     * Fires when the detector reports a state change. It shows the matching message and then
     * finishes the activity.
     */
    private final GodModeListener godModeListener = new GodModeListener() {

        @Override
        public void onChange(boolean activated) {
            WidgetUtil.showInfo(HelpVersionsActivity.this, getString(activated ? R.string.toast_god_mode_activated : R.string.toast_god_mode_deactivated));
            finish();
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The detector sees each event first, but the result still comes from normal dispatch, so
        // the detector never consumes input.
        godModeDetector.handleEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        godModeDetector.handleEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applicationVersionName.setText(BuildConfig.VERSION_NAME);
        applicationVersionCode.setText(String.valueOf(BuildConfig.VERSION_CODE));
        // This is the version the open database reports about itself, not a constant compiled into
        // the app.
        databaseSchemaVersion.setText(String.valueOf(db.getVersion()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the listener here matches the add in onResume, so one listener is registered at
        // most while the screen is in front.
        godModeDetector.removeListener(godModeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        godModeDetector.addListener(godModeListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.help_versions_activity;
    }
}
