/*
 * Wires touch handling for the begin and end date-time views of a PresenceDetailsActivity on top
 * of the base activity binding, and removes it again. The constructor looks up each required view
 * and installs a touch listener that forwards to the target's onDateTimeTouched, returning its
 * result so the target decides whether the event is consumed. unbind may run only once; it clears
 * both listeners and view references, then delegates to the superclass.
 */
package ch.abacus.android.abaclik2.activity.presence;

import android.view.MotionEvent;
import android.view.View;

import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;

/**
 * Binds the UI elements to the PresenceDetailsActivity
 */
public class PresenceDetailsActivity_ViewBinding extends AbaCliKActivity_ViewBinding {

  private PresenceDetailsActivity target;

  private View view2131296396;
  private View view2131296397;

  public PresenceDetailsActivity_ViewBinding(PresenceDetailsActivity target) {
    // Uses the window's decor view as the lookup root, so both date-time views must be somewhere
    // in the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  public PresenceDetailsActivity_ViewBinding(final PresenceDetailsActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.begin_date_time_view, "method 'onDateTimeTouched'");
    view2131296396 = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        return target.onDateTimeTouched(view, motionEvent);
      }
    });
    view = Utils.findRequiredView(source, R.id.end_date_time_view, "method 'onDateTimeTouched'");
    view2131296397 = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        return target.onDateTimeTouched(view, motionEvent);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind fails here because target is nulled by the first call.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view2131296396.setOnTouchListener(null);
    view2131296396 = null;
    view2131296397.setOnTouchListener(null);
    view2131296397 = null;

    super.unbind();
  }
}
