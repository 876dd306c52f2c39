/*
 * Holds the views of the merchant picker dialog under a CoordinatorLayout root: two buttons, a
 * wrapping RelativeLayout and a GridView. inflate inflates R.layout.dialog_merchant_picker and
 * hands the root to bind. bind resolves confirm, dialog_wrapper, groups and more in that order and
 * throws NullPointerException naming the first missing id. Nothing here sets an adapter on the
 * GridView or listeners on the buttons; the binding only exposes them.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class DialogMerchantPickerBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button confirm;

  @NonNull
  public final RelativeLayout dialogWrapper;

  /**
   * A GridView shows items only once the caller gives it a ListAdapter; the binding sets none.
   */
  @NonNull
  public final GridView groups;

  @NonNull
  public final Button more;

  private DialogMerchantPickerBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button confirm, @NonNull RelativeLayout dialogWrapper, @NonNull GridView groups,
      @NonNull Button more) {
    this.rootView = rootView;
    this.confirm = confirm;
    this.dialogWrapper = dialogWrapper;
    this.groups = groups;
    this.more = more;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMerchantPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached; the caller must add the root to a window or parent itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMerchantPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_merchant_picker, parent, false);
    // With attachToParent true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMerchantPickerBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    // The checks run confirm, dialog_wrapper, groups, more, so the first of these absent from the
    // layout is the one reported.
    missingId: {
      id = R.id.confirm;
      Button confirm = rootView.findViewById(id);
      if (confirm == null) {
        break missingId;
      }

      id = R.id.dialog_wrapper;
      RelativeLayout dialogWrapper = rootView.findViewById(id);
      if (dialogWrapper == null) {
        break missingId;
      }

      id = R.id.groups;
      GridView groups = rootView.findViewById(id);
      if (groups == null) {
        break missingId;
      }

      id = R.id.more;
      Button more = rootView.findViewById(id);
      if (more == null) {
        break missingId;
      }

      // The cast assumes a CoordinatorLayout root and throws ClassCastException otherwise.
      return new DialogMerchantPickerBinding((CoordinatorLayout) rootView, confirm, dialogWrapper,
          groups, more);
    }
    // getResourceName gives a name such as ch.abacus.abaclik3:id/more, so the exception says which
    // view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
