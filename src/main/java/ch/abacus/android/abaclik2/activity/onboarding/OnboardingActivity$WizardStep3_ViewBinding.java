/*
 * Connects the error step of the onboarding wizard to its layout. The constructor fills the
 * fragment's error text and icon fields from source and forwards the close button, through a
 * debounced listener, to onClickClose. unbind clears those fields and the listener, and throws if
 * it is called a second time.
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
import ch.abacus.android.lib.widget.IconView;

public class OnboardingActivity$WizardStep3_ViewBinding implements Unbinder {
    private OnboardingActivity.WizardStep3 target;

    private View view7f0a0137;

    @UiThread
    public OnboardingActivity$WizardStep3_ViewBinding(final OnboardingActivity.WizardStep3 target, View source) {
        this.target = target;

        View view;
        // A missing id, or a view of another type, raises an exception that names the field.
        target.error = Utils.findRequiredViewAsType(source, R.id.error, "field 'error'", TextView.class);
        target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", IconView.class);
        view = Utils.findRequiredView(source, R.id.buttonClose, "method 'onClickClose'");
        view7f0a0137 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickClose();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        OnboardingActivity.WizardStep3 target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.error = null;
        target.icon = null;

        // Detaching the listener drops the button's reference back to the fragment.
        view7f0a0137.setOnClickListener(null);
        view7f0a0137 = null;
    }
}
