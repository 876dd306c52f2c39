/*
 * Binds a text view to the form's text value and turns typing and focus into change notifications.
 * It can also show a popup numeric keypad. The constructor picks the TextView and attaches a
 * watcher that reports each edit made while the adapter is not updating. It also chains a focus
 * listener that shows the keypad on focus, and on focus loss hides it and finishes the change.
 * Input type and filter changes are wrapped in runQuietly. The keypad flag is static, so one
 * switch covers every instance.
 */
package ch.abacus.android.lib.viewmodel.forms.text;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import ch.abacus.android.lib.viewmodel.forms.ComponentAdapter;

import com.google.android.material.textfield.TextInputLayout;

import java.text.DecimalFormatSymbols;

/**
 * Binds a text view (an EditText, a TextInputLayout's edit text or an InputLayout's text view) to
 * its text. Typing reports changes; focus marks their start and end. Numeric fields can use the
 * embedded keypad instead of the system keyboard (setAuxKeyboardEnabled).
 */
public class EditTextAdapter extends ComponentAdapter<View, CharSequence> {
    /**
     * Static, so enabling it affects every EditTextAdapter, including ones already bound; it is
     * read each time a field gains focus.
     */
    private static boolean auxKeyboardEnabled;

    private final TextView textView;
    private boolean numeric;
    /**
     * The keypad popup while it is shown, else null; hideKeypad dismisses and clears it.
     */
    private PopupWindow keypad;

    public EditTextAdapter(View component) {
        super(component);
        // A TextInputLayout wraps its EditText; any other component uses the input view the base
        // class resolves.
        if (component instanceof TextInputLayout) {
            textView = ((TextInputLayout) component).getEditText();
        } else {
            textView = (TextView) getInputView();
        }
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits that happen while the adapter is updating are not reported.
                if (!isUpdating()) {
                    notifyChangesStarted();
                    notifyValueChanged();
                    // An edit made without focus gets no later focus loss to close it, so it is
                    // finished at once; with focus, finishing waits for the focus listener.
                    if (!textView.hasFocus()) {
                        notifyChangesFinished();
                    }
                }
            }
        });
        // A focus listener set before binding is kept and called first, so binding does not
        // replace it.
        final View.OnFocusChangeListener previous = textView.getOnFocusChangeListener();
        textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (previous != null) {
                    previous.onFocusChange(v, hasFocus);
                }
                if (hasFocus) {
                    showKeypad();
                } else {
                    hideKeypad();
                    notifyChangesFinished();
                }
            }
        });
    }

    /**
     * Numeric fields show the embedded keypad instead of the system keyboard while enabled.
     */
    public static void setAuxKeyboardEnabled(boolean enabled) {
        auxKeyboardEnabled = enabled;
    }

    public static boolean isAuxKeyboardEnabled() {
        return auxKeyboardEnabled;
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * Marks the field as holding a number: it gets a decimal input type.
     */
    public void setNumeric(boolean numeric) {
        this.numeric = numeric;
        if (numeric && textView instanceof EditText) {
            // Setting the input type sets the text again; that is no input of the user's.
            runQuietly(() -> textView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED));
        }
    }

    /**
     * Marks the field as holding a password: its text is masked.
     */
    public void setPassword() {
        runQuietly(() -> textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
    }

    @Override
    public CharSequence getValue() {
        return textView.getText();
    }

    @Override
    protected void applyValue(CharSequence value) {
        textView.setText(value);
        // While the field has focus, the cursor moves to the end of the applied text so typing
        // continues there; a null value skips this.
        if (textView instanceof EditText && textView.hasFocus() && value != null) {
            ((EditText) textView).setSelection(textView.length());
        }
    }

    @Override
    public void setInputFilters(InputFilter[] filters) {
        // A null or empty array leaves the filters the view already has in place.
        if (filters != null && filters.length > 0) {
            runQuietly(() -> textView.setFilters(filters));
        }
    }

    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        // The view is disabled as well, so it takes no input while the form marks it read-only.
        textView.setEnabled(editable);
    }

    private void showKeypad() {
        // The keypad is used only for numeric EditTexts while the static flag is on; in every
        // other case the system keyboard is allowed again on focus.
        final boolean useKeypad = numeric && auxKeyboardEnabled && textView instanceof EditText;
        if (textView instanceof EditText) {
            ((EditText) textView).setShowSoftInputOnFocus(!useKeypad);
        }
        // A view with no window token is not attached, and the popup needs one to show, so nothing
        // is shown then.
        if (!useKeypad || textView.getWindowToken() == null) {
            return;
        }
        final Context context = textView.getContext();
        final LinearLayout pad = new LinearLayout(context);
        pad.setOrientation(LinearLayout.VERTICAL);
        // The decimal key shows the separator of the default locale.
        final String separator = String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());
        // Five rows of keys; the last key of the fourth row deletes and the last key of the fifth
        // clears focus, as onKey shows.
        final String[][] keys = {{"7", "8", "9"}, {"4", "5", "6"}, {"1", "2", "3"}, {separator, "0", "\u232b"}, {"-", "\u2713"}};
        for (String[] row : keys) {
            final LinearLayout line = new LinearLayout(context);
            for (final String key : row) {
                final Button button = new Button(context);
                button.setText(key);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onKey(key);
                    }
                });
                // Width 0 with weight 1 shares each row equally among its keys, three per row and
                // two in the last.
                line.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            pad.addView(line);
        }
        pad.setBackgroundColor(0xFFEEEEEE);
        keypad = new PopupWindow(pad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Full width at the bottom of the root view, over the window content.
        keypad.showAtLocation(textView.getRootView(), Gravity.BOTTOM, 0, 0);
    }

    private void onKey(String key) {
        final Editable text = ((EditText) textView).getText();
        // A backwards selection gives start after end, and no cursor gives -1, so min, max and the
        // clamp to 0 order them; a selection from 5 back to 2 gives start 2, end 5.
        final int start = Math.max(0, Math.min(textView.getSelectionStart(), textView.getSelectionEnd()));
        final int end = Math.max(0, Math.max(textView.getSelectionStart(), textView.getSelectionEnd()));
        if ("\u2713".equals(key)) {
            // Losing focus runs the focus listener, which hides the keypad and finishes the
            // change.
            textView.clearFocus();
        } else if ("\u232b".equals(key)) {
            // A selection is deleted whole; otherwise the character before the cursor goes, and
            // nothing at position 0.
            if (start != end) {
                text.delete(start, end);
            } else if (start > 0) {
                text.delete(start - 1, start);
            }
        } else {
            // Digits, separator and minus replace the selection or insert at the cursor; the edit
            // passes through the text watcher and is reported.
            text.replace(start, end, key);
        }
    }

    private void hideKeypad() {
        // Does nothing when no keypad is shown; the field is nulled so the next focus builds a new
        // popup.
        if (keypad != null) {
            keypad.dismiss();
            keypad = null;
        }
    }
}
