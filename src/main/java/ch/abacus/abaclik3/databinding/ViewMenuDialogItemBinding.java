/*
 * Binds the menu dialog item layout, a LinearLayout root with one TextView, to typed fields.
 * inflate builds the view and passes it to bind, which looks up the single child by id and fails
 * with a NullPointerException naming that id when it is absent.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class ViewMenuDialogItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dailyFilterTextView;

  private ViewMenuDialogItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dailyFilterTextView) {
    this.rootView = rootView;
    this.dailyFilterTextView = dailyFilterTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMenuDialogItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMenuDialogItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout parameters only; the addView call below attaches, so attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.view_menu_dialog_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMenuDialogItemBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.dailyFilterTextView;
      TextView dailyFilterTextView = rootView.findViewById(id);
      if (dailyFilterTextView == null) {
        break missingId;
      }

      // The LinearLayout cast runs after the lookup, so a root of another type throws
      // ClassCastException rather than the missing-view message.
      return new ViewMenuDialogItemBinding((LinearLayout) rootView, dailyFilterTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
