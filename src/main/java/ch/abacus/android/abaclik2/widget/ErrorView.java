package ch.abacus.android.abaclik2.widget;

import android.view.View;
import android.widget.TextView;

/**
 * Shows an input's error text below it: the text view is visible only while there is an error.
 */
public final class ErrorView {

    private ErrorView() {
    }

    public static void setError(TextView errorText, String error) {
        errorText.setText(error);
        errorText.setVisibility(error != null && !error.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
