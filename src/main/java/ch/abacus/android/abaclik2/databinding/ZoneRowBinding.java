/*
 * Binds the zone row layout, whose root is a LayerSliderLayout, to seven public fields: six
 * children found by id, plus the root itself under the name slider. inflate builds the tree and
 * passes its root to bind. bind checks the children in a fixed order and throws with the resource
 * name of the first id that is missing. Otherwise the private constructor stores the views in
 * final fields.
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
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public final class ZoneRowBinding implements ViewBinding {
  @NonNull
  private final LayerSliderLayout rootView;

  @NonNull
  public final IconButton buttonDelete;

  @NonNull
  public final IconButton buttonEdit;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView numberText;

  @NonNull
  public final LinearLayout row;

  /**
   * The same object as rootView, because bind assigns the root to both; slider and getRoot()
   * return one view.
   */
  @NonNull
  public final LayerSliderLayout slider;

  @NonNull
  public final TextView statusText;

  private ZoneRowBinding(@NonNull LayerSliderLayout rootView, @NonNull IconButton buttonDelete,
      @NonNull IconButton buttonEdit, @NonNull TextView nameText, @NonNull TextView numberText,
      @NonNull LinearLayout row, @NonNull LayerSliderLayout slider, @NonNull TextView statusText) {
    this.rootView = rootView;
    this.buttonDelete = buttonDelete;
    this.buttonEdit = buttonEdit;
    this.nameText = nameText;
    this.numberText = numberText;
    this.row = row;
    this.slider = slider;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public LayerSliderLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ZoneRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ZoneRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach here, so bind gets the row root even when a parent is given.
    // The parent only supplies layout params, and attaching happens below when it is requested.
    View root = inflater.inflate(R.layout.zone_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ZoneRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.buttonDelete;
      IconButton buttonDelete = rootView.findViewById(id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.buttonEdit;
      IconButton buttonEdit = rootView.findViewById(id);
      if (buttonEdit == null) {
        break missingId;
      }

      id = R.id.nameText;
      TextView nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.numberText;
      TextView numberText = rootView.findViewById(id);
      if (numberText == null) {
        break missingId;
      }

      id = R.id.row;
      LinearLayout row = rootView.findViewById(id);
      if (row == null) {
        break missingId;
      }

      // No lookup is done here because the root is the slider. A root of another type fails at
      // this cast with ClassCastException rather than taking the missing-id path.
      LayerSliderLayout slider = (LayerSliderLayout) rootView;

      id = R.id.statusText;
      TextView statusText = rootView.findViewById(id);
      if (statusText == null) {
        break missingId;
      }

      return new ZoneRowBinding((LayerSliderLayout) rootView, buttonDelete, buttonEdit, nameText,
          numberText, row, slider, statusText);
    }
    // For example, a layout that has every view except statusText leaves the block with id equal
    // to R.id.statusText, and the message carries that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
