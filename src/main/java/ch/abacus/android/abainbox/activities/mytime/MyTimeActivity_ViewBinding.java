/*
 * Binds MyTimeActivity's three views and three click handlers from a root view, and releases them
 * in unbind. The one-argument constructor uses the window's decor view as the root. The
 * two-argument constructor first runs the base binding, then assigns the fields and wires each
 * click through Butterknife's DebouncingOnClickListener, which drops clicks that follow too
 * closely. The clicked views are also kept in this class so that unbind can detach their
 * listeners.
 */
package ch.abacus.android.abainbox.activities.mytime;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;

public class MyTimeActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
    /**
     * Set to null by unbind, which then uses it to detect a second call.
     */
    private MyTimeActivity target;
    private View view7f0a0361;
    private View view7f0a0363;
    private View view7f0a0362;

    public MyTimeActivity_ViewBinding(final MyTimeActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public MyTimeActivity_ViewBinding(final MyTimeActivity target, final View source) {
        super(target, source);
        this.target = target;
        // findRequiredView throws if the id is absent from the layout; the string names the field
        // and method for that error message.
        final View view = Utils.findRequiredView(source, R.id.goto_absences, "field 'gotoAbsences' and method 'onClickGotoAbsences'");
        target.gotoAbsences = view;
        (this.view7f0a0361 = view).setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(final View clicked) {
                    target.onClickGotoAbsences();
                }
            });
        final View view2 = Utils.findRequiredView(source, R.id.goto_report_finished, "field 'reportFinished' and method 'onClickReportFinished'");
        target.reportFinished = view2;
        (this.view7f0a0363 = view2).setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(final View clicked) {
                    target.onClickReportFinished();
                }
            });
        target.lastReportFinished = Utils.findRequiredViewAsType(source, R.id.last_report_finished, "field 'lastReportFinished'", TextView.class);
        (this.view7f0a0362 = Utils.findRequiredView(source, R.id.goto_balances, "method 'onClickGotoBalances'")).setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(final View clicked) {
                    target.onClickGotoBalances();
                }
            });
    }

    @Override
    public void unbind() {
        final MyTimeActivity target = this.target;
        // A second unbind throws, because target is already null after the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.gotoAbsences = null;
        target.reportFinished = null;
        target.lastReportFinished = null;
        this.view7f0a0361.setOnClickListener(null);
        this.view7f0a0361 = null;
        this.view7f0a0363.setOnClickListener(null);
        this.view7f0a0363 = null;
        this.view7f0a0362.setOnClickListener(null);
        this.view7f0a0362 = null;
        // The base bindings are released last, after this class's own views.
        super.unbind();
    }
}
