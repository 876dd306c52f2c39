/*
 * Runs the inherited process-start flow unchanged, except that it supplies the ESS activity theme
 * through getThemeId.
 */
package ch.abacus.android.abainbox.activities.ess.mydata;

import android.os.Bundle;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abainbox.activities.peng.StartProcessActivity;

/**
 * Startet einen Prozess im ESS-Theme.
 */
public class EssProcessActivity extends StartProcessActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getThemeId() {
        return ch.abacus.android.abaclik2.R.style.activityTheme_ess;
    }

}
