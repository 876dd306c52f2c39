/*
 * Binds the caption text view and the two clickable rows of the date and time settings screen to
 * DateTimePreferencesActivity, on top of what the parent binding sets up. unbind clears this
 * class's fields and listeners first and then calls the parent's unbind.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;

public class DateTimePreferencesActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  private DateTimePreferencesActivity target;

  private View workingHoursRowView;

  private View zonesRowView;

  public DateTimePreferencesActivity_ViewBinding(DateTimePreferencesActivity target) {
    // With no explicit root, views are searched in the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public DateTimePreferencesActivity_ViewBinding(final DateTimePreferencesActivity target,
      View source) {
    // The parent binds its own members first, so its fields are already set before these lookups
    // run.
    super(target, source);

    this.target = target;

    View view;
    target.appBarCaption = Utils.findRequiredViewAsType(source, R.id.app_bar_caption, "field 'appBarCaption'", TextView.class);
    view = Utils.findRequiredView(source, R.id.working_hours_row, "method 'onClickWorkingHours'");
    workingHoursRowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickWorkingHours(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.zones_row, "method 'onClickZones'");
    zonesRowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickZones(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DateTimePreferencesActivity target = this.target;
    // A second unbind fails here, because this.target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarCaption = null;

    workingHoursRowView.setOnClickListener(null);
    workingHoursRowView = null;
    zonesRowView.setOnClickListener(null);
    zonesRowView = null;

    super.unbind();
  }
}
