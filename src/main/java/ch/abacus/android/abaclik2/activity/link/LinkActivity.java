package ch.abacus.android.abaclik2.activity.link;

import android.app.Activity;
import android.os.Bundle;

/**
 * Target of deep links: hands the link to {@link LinkHandler}, which starts the requested
 * operation and closes this activity.
 */
public class LinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinkHandler.handle(this);
    }
}
