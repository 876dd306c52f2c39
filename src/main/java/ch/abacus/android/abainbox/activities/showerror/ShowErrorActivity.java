/*
 * Displays an error page titled with the unexpected-error string, showing the text that the
 * launching intent carries in its "ExceptionStack" extra.
 */
package ch.abacus.android.abainbox.activities.showerror;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import ch.abacus.abaclik3.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;

public class ShowErrorActivity extends AbaCliKActivity {

    @BindView(ch.abacus.android.abaclik2.R.id.show_error_text)
    TextView m_TextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.error_unexpected);
        // If the extra is absent this is null, and the text view is left empty.
        String error = getIntent().getStringExtra("ExceptionStack");
        m_TextView.setText(error);
    }

    @Override
    protected int getLayoutId() {
        return ch.abacus.android.abaclik2.R.layout.activity_show_error;
    }
}
