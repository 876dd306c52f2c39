/*
 * Gives typed access to a layout holding a single TextView, found by ID under a LinearLayout root.
 * Both inflate overloads inflate the layout and end in bind. bind throws if the TextView is
 * absent, so a built instance always holds it.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class FieldItemSystemProcessBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the root to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView fieldItemTextviewProcess;

  private FieldItemSystemProcessBinding(@NonNull LinearLayout rootView,
      @NonNull TextView fieldItemTextviewProcess) {
    this.rootView = rootView;
    this.fieldItemTextviewProcess = fieldItemTextviewProcess;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldItemSystemProcessBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller must attach the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldItemSystemProcessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the new root, not the parent, reaches bind.
    View root = inflater.inflate(R.layout.field_item_system_process, parent, false);
    // A true flag requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldItemSystemProcessBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID so the error can name it.
    int id;
    missingId: {
      // With only one lookup, this ID is the only one the error message can name.
      id = R.id.field_item_textview_process;
      TextView fieldItemTextviewProcess = rootView.findViewById(id);
      if (fieldItemTextviewProcess == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new FieldItemSystemProcessBinding((LinearLayout) rootView, fieldItemTextviewProcess);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
