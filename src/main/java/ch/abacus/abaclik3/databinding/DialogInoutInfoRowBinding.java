/*
 * Binds the dialog_inout_info_row layout: a LinearLayout root with a title TextView and a value
 * TextView. inflate creates the row and bind looks up the title and then the value by id. bind
 * throws if either is absent, naming the first one missing.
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

public final class DialogInoutInfoRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView infoTitle;

  @NonNull
  public final TextView infoValue;

  private DialogInoutInfoRowBinding(@NonNull LinearLayout rootView, @NonNull TextView infoTitle,
      @NonNull TextView infoValue) {
    this.rootView = rootView;
    this.infoTitle = infoTitle;
    this.infoValue = infoValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Gives back the row's LinearLayout root, the view to add to a parent container.
    return rootView;
  }

  @NonNull
  public static DialogInoutInfoRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInoutInfoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout root, not parent, comes back because attachToRoot is false. When attachToParent
    // is true, the row is added to parent afterwards, which must then be non-null.
    View root = inflater.inflate(R.layout.dialog_inout_info_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInoutInfoRowBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    missingId: {
      // If both text views are absent, the title's id is reported because it is checked first.
      id = R.id.infoTitle;
      TextView infoTitle = rootView.findViewById(id);
      if (infoTitle == null) {
        break missingId;
      }

      id = R.id.infoValue;
      TextView infoValue = rootView.findViewById(id);
      if (infoValue == null) {
        break missingId;
      }

      // Throws ClassCastException if the row's root element is not a LinearLayout.
      return new DialogInoutInfoRowBinding((LinearLayout) rootView, infoTitle, infoValue);
    }
    // getResourceName resolves the stored id, so the message names the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
