/*
 * Turns TextWatcher into a one-method listener. The before and during callbacks do nothing, and
 * after each edit the listener gets the whole current text.
 */
package ch.abacus.android.abaclik3.libs.helpers;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that only reports the text after each change.
 */
public class AfterTextChangedWatcher implements TextWatcher {

    public interface AfterTextChangedListener {
        void textChanged(String s);
    }

    private final AfterTextChangedListener listener;

    public AfterTextChangedWatcher(AfterTextChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The listener gets a String copy of the full text, not the changed range, so it can keep
        // the value after further edits.
        listener.textChanged(s.toString());
    }
}
