/*
 * Connects the first confirmation step of the onboarding wizard to its inflated layout. The
 * constructor looks up the three text views into the fragment's fields and attaches debounced
 * click listeners that forward the cancel and OK buttons to the fragment's handlers. unbind undoes
 * all of this and may run only once per binding.
 */
package ch.abacus.android.abaclik2.activity.onboarding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class OnboardingActivity$WizardStep1_ViewBinding implements Unbinder {
    /**
     * unbind sets this to null and treats a null value as the sign that the binding was already
     * released.
     */
    private OnboardingActivity.WizardStep1 target;

    /**
     * The buttons are kept so that unbind can detach their listeners.
     */
    private View view7f0a0136;

    private View view7f0a0142;

    @UiThread
    public OnboardingActivity$WizardStep1_ViewBinding(final OnboardingActivity.WizardStep1 target, View source) {
        this.target = target;

        View view;
        // Each lookup throws an exception naming the field if the view id is missing from source
        // or the view has a different type.
        target.abacusMandant = Utils.findRequiredViewAsType(source, R.id.abacusMandant, "field 'abacusMandant'", TextView.class);
        target.abacusServer = Utils.findRequiredViewAsType(source, R.id.abacusServer, "field 'abacusServer'", TextView.class);
        target.abacusUser = Utils.findRequiredViewAsType(source, R.id.abacusUser, "field 'abacusUser'", TextView.class);
        view = Utils.findRequiredView(source, R.id.buttonCancel, "method 'onClickCancel'");
        view7f0a0136 = view;
        // The debouncing listener keeps a rapid double tap from running the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickCancel();
            }
        });
        view = Utils.findRequiredView(source, R.id.buttonOk, "method 'onClickOk'");
        view7f0a0142 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickOk();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        OnboardingActivity.WizardStep1 target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.abacusMandant = null;
        target.abacusServer = null;
        target.abacusUser = null;

        // Removing the listeners drops the anonymous classes' references to target, so the old
        // views no longer keep the fragment reachable.
        view7f0a0136.setOnClickListener(null);
        view7f0a0136 = null;
        view7f0a0142.setOnClickListener(null);
        view7f0a0142 = null;
    }
}
