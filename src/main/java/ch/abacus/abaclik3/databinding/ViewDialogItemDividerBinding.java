/*
 * Wraps the view_dialog_item_divider layout, which has no child views to bind, so the binding
 * holds just its root View. ViewDialogItemBinding and ViewDialogItemShortcutBinding call bind to
 * wrap an included divider.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

import java.util.Objects;

public final class ViewDialogItemDividerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ViewDialogItemDividerBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDialogItemDividerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDialogItemDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; the addView below needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.view_dialog_item_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDialogItemDividerBinding bind(@NonNull View rootView) {
    // The only check: any non-null view is accepted whatever its type, and null raises a
    // NullPointerException with the message rootView.
    Objects.requireNonNull(rootView, "rootView");

    return new ViewDialogItemDividerBinding(rootView);
  }
}
