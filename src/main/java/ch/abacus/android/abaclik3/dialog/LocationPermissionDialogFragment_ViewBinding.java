/*
 * Wires the two buttons of a LocationPermissionDialogFragment's view to its cancel and
 * request-permission handlers through debouncing click listeners, and undoes that wiring in
 * unbind. The constructor looks both views up under source, which must contain them. It keeps
 * references to them so unbind can later clear their listeners, and unbind may run only once per
 * binding.
 */
package ch.abacus.android.abaclik3.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik3.R;

public class LocationPermissionDialogFragment_ViewBinding implements Unbinder {
  private LocationPermissionDialogFragment target;

  private View noButtonView;

  private View onButtonView;

  public LocationPermissionDialogFragment_ViewBinding(LocationPermissionDialogFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.noButton, "method 'onClickButtonCancel'");
    noButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickButtonCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.onButton, "method 'onClickButtonRequestPermission'");
    onButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickButtonRequestPermission();
      }
    });
  }

  @Override
  public void unbind() {
    // target doubles as the bound flag: the first call nulls it, so a second call throws before
    // touching the view fields it already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    noButtonView.setOnClickListener(null);
    noButtonView = null;
    onButtonView.setOnClickListener(null);
    onButtonView = null;
  }
}
