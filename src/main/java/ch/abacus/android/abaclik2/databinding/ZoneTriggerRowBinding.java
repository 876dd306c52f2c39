/*
 * Binds the zone trigger row layout: a LayerSliderLayout root holding delete and edit buttons,
 * detail and name texts, an inner row and a type icon. inflate passes the root to bind. bind finds
 * those six children by id in a fixed order and throws with the resource name of the first one
 * missing. It also stores the root both as rootView and as slider.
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
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public final class ZoneTriggerRowBinding implements ViewBinding {
  @NonNull
  private final LayerSliderLayout rootView;

  @NonNull
  public final IconButton buttonDelete;

  @NonNull
  public final IconButton buttonEdit;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final LinearLayout row;

  /**
   * The same instance as rootView, because bind assigns the root to this field without a lookup.
   */
  @NonNull
  public final LayerSliderLayout slider;

  @NonNull
  public final IconView typeIcon;

  private ZoneTriggerRowBinding(@NonNull LayerSliderLayout rootView,
      @NonNull IconButton buttonDelete, @NonNull IconButton buttonEdit,
      @NonNull TextView detailText, @NonNull TextView nameText, @NonNull LinearLayout row,
      @NonNull LayerSliderLayout slider, @NonNull IconView typeIcon) {
    this.rootView = rootView;
    this.buttonDelete = buttonDelete;
    this.buttonEdit = buttonEdit;
    this.detailText = detailText;
    this.nameText = nameText;
    this.row = row;
    this.slider = slider;
    this.typeIcon = typeIcon;
  }

  @Override
  @NonNull
  public LayerSliderLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ZoneTriggerRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ZoneTriggerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the returned view is the row root and not the parent.
    // Attaching, when asked for, happens just below.
    View root = inflater.inflate(R.layout.zone_trigger_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ZoneTriggerRowBinding bind(@NonNull View rootView) {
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

      id = R.id.detailText;
      TextView detailText = rootView.findViewById(id);
      if (detailText == null) {
        break missingId;
      }

      id = R.id.nameText;
      TextView nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.row;
      LinearLayout row = rootView.findViewById(id);
      if (row == null) {
        break missingId;
      }

      // Taken from the root instead of looked up, so it cannot be missing. A root of another class
      // throws ClassCastException here.
      LayerSliderLayout slider = (LayerSliderLayout) rootView;

      // Checked last, so a layout that lacks both row and typeIcon reports row.
      id = R.id.typeIcon;
      IconView typeIcon = rootView.findViewById(id);
      if (typeIcon == null) {
        break missingId;
      }

      return new ZoneTriggerRowBinding((LayerSliderLayout) rootView, buttonDelete, buttonEdit,
          detailText, nameText, row, slider, typeIcon);
    }
    // For example, a missing detailText leaves id at R.id.detailText, and nameText, row and
    // typeIcon are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
