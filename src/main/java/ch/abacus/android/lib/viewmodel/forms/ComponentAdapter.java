package ch.abacus.android.lib.viewmodel.forms;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import ch.abacus.android.lib.viewmodel.validation.ValidationError;
import ch.abacus.android.lib.widget.AbstractDateTimeView;
import ch.abacus.android.lib.widget.InputLayout;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Connects one view of a form to the FormAdapter: reads and writes the value the view shows,
 * reports the user's changes, and shows hint, errors and the editable state. The component is the
 * view with the bound id; for an InputLayout the value lives in its input view.
 *
 * @param <V> the component's view type
 * @param <A> the type of the value the view shows
 */
public abstract class ComponentAdapter<V extends View, A> {
    /** Set once the user changed the value; cleared when the form's changes are consumed. */
    public static final int STATE_DIRTY = 1;
    /** Set while the user is changing the value (e.g. while a text field has the focus). */
    public static final int STATE_CHANGING = 2;
    /** Follows the hint of a component that must not be left empty. */
    public static final String REQUIRED_MARKER = " *";

    /**
     * What a component adapter reports to its form.
     */
    public interface Listener {
        void onChangesStarted(ComponentAdapter<?, ?> adapter);

        void onValueChanged(ComponentAdapter<?, ?> adapter);

        void onChangesFinished(ComponentAdapter<?, ?> adapter);
    }

    protected final V component;
    private Listener listener;
    private int state;
    private int updating;
    private boolean editable = true;
    private boolean nullable = true;
    private List<ValidationError> errors = Collections.emptyList();
    private List<ValidationError> conversionErrors = Collections.emptyList();

    public ComponentAdapter(V component) {
        this.component = component;
    }

    public V getComponent() {
        return component;
    }

    /**
     * The view that holds the value: the input view of an InputLayout, else the component.
     */
    public View getInputView() {
        if (component instanceof InputLayout && ((InputLayout) component).getInputView() != null) {
            return ((InputLayout) component).getInputView();
        }
        return component;
    }

    /**
     * STATE_* flags.
     */
    public int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    public abstract A getValue();

    /**
     * Shows the value in the view. Changes the view makes while doing so are not reported.
     */
    protected abstract void applyValue(A value);

    public final void setValue(final A value) {
        runQuietly(new Runnable() {
            @Override
            public void run() {
                applyValue(value);
            }
        });
    }

    /**
     * Runs a change of the view that is not reported as the user's.
     */
    protected void runQuietly(Runnable change) {
        updating++;
        try {
            change.run();
        } finally {
            updating--;
        }
    }

    /**
     * Sets the list adapter a list component picks its values from. Does nothing by default.
     */
    public void setListAdapter(Object listAdapter) {
    }

    /**
     * Sets the input filters of text components. Does nothing by default.
     */
    public void setInputFilters(InputFilter[] filters) {
    }

    protected boolean isUpdating() {
        return updating > 0;
    }

    protected void notifyChangesStarted() {
        if (!isUpdating() && (state & STATE_CHANGING) == 0) {
            state |= STATE_CHANGING;
            if (listener != null) listener.onChangesStarted(this);
        }
    }

    protected void notifyValueChanged() {
        if (!isUpdating()) {
            state |= STATE_DIRTY;
            if (listener != null) listener.onValueChanged(this);
        }
    }

    protected void notifyChangesFinished() {
        if (!isUpdating() && (state & STATE_CHANGING) != 0) {
            state &= ~STATE_CHANGING;
            if (listener != null) listener.onChangesFinished(this);
        }
    }

    /**
     * A change made in one step: started, changed and finished.
     */
    protected void notifyValueChangedOnce() {
        notifyChangesStarted();
        notifyValueChanged();
        notifyChangesFinished();
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        component.setEnabled(editable);
        if (getInputView() != component) {
            getInputView().setEnabled(editable);
        }
    }

    public int getVisibility() {
        return component.getVisibility();
    }

    public void setVisibility(int visibility) {
        component.setVisibility(visibility);
    }

    public boolean isNullable() {
        return nullable;
    }

    /**
     * Whether the value may be left empty; a required component shows its hint with a marker.
     */
    public void setNullable(boolean nullable) {
        if (this.nullable != nullable) {
            final CharSequence hint = getHint();
            this.nullable = nullable;
            setHint(hint);
        }
    }

    /**
     * The hint without the marker of a required component.
     */
    public CharSequence getHint() {
        final CharSequence shown;
        if (component instanceof TextInputLayout) {
            shown = ((TextInputLayout) component).getHint();
        } else if (component instanceof InputLayout) {
            shown = ((InputLayout) component).getHint();
        } else if (component instanceof TextView) {
            shown = ((TextView) component).getHint();
        } else {
            shown = null;
        }
        if (shown != null && !nullable && shown.toString().endsWith(REQUIRED_MARKER)) {
            return shown.subSequence(0, shown.length() - REQUIRED_MARKER.length());
        }
        return shown;
    }

    public void setHint(CharSequence hint) {
        final CharSequence shown = hint != null && hint.length() > 0 && !nullable ? hint + REQUIRED_MARKER : hint;
        if (component instanceof TextInputLayout) {
            ((TextInputLayout) component).setHint(shown);
        } else if (component instanceof InputLayout) {
            ((InputLayout) component).setHint(shown);
        } else if (component instanceof TextView) {
            ((TextView) component).setHint(shown);
        }
    }

    public List<ValidationError> getErrors() {
        final List<ValidationError> all = new ArrayList<>(conversionErrors);
        all.addAll(errors);
        return all;
    }

    /**
     * Sets the errors found by validating the form; they are shown with the conversion errors.
     */
    public void setErrors(List<ValidationError> errors) {
        this.errors = errors != null ? new ArrayList<>(errors) : Collections.<ValidationError>emptyList();
        showErrors();
    }

    void setConversionErrors(List<ValidationError> conversionErrors) {
        this.conversionErrors = conversionErrors;
        showErrors();
    }

    private void showErrors() {
        final List<String> messages = new ArrayList<>();
        for (ValidationError error : getErrors()) {
            if (!messages.contains(error.getMessage())) {
                messages.add(error.getMessage());
            }
        }
        showError(messages.isEmpty() ? null : TextUtils.join("\n", messages));
    }

    /**
     * Shows the error text, or clears it when null.
     */
    protected void showError(CharSequence error) {
        if (component instanceof TextInputLayout) {
            ((TextInputLayout) component).setError(error);
        } else if (component instanceof InputLayout) {
            ((InputLayout) component).setError(error);
        } else if (component instanceof AbstractDateTimeView) {
            ((AbstractDateTimeView) component).setError(error != null ? error.toString() : null);
        } else if (component instanceof TextView) {
            ((TextView) component).setError(error);
        }
    }
}
