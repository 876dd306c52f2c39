/*
 * Binds the zone spinner layout: a LayerSliderLayout root holding a clear button and a name text.
 * Either inflate overload passes its root to bind. bind finds both children by id, throws with the
 * resource name of the first one absent, and stores the root a second time as slider.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public final class ZoneSpinnerBinding implements ViewBinding {
  @NonNull
  private final LayerSliderLayout rootView;

  @NonNull
  public final IconButton clearButton;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final LayerSliderLayout slider;

  private ZoneSpinnerBinding(@NonNull LayerSliderLayout rootView, @NonNull IconButton clearButton,
      @NonNull TextView nameText, @NonNull LayerSliderLayout slider) {
    this.rootView = rootView;
    this.clearButton = clearButton;
    this.nameText = nameText;
    this.slider = slider;
  }

  @Override
  @NonNull
  public LayerSliderLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ZoneSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ZoneSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.zone_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ZoneSpinnerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The id is clear_button while the field is clearButton; a layout edit must keep that id.
      id = R.id.clear_button;
      IconButton clearButton = rootView.findViewById(id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.nameText;
      TextView nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      // The root serves as the slider, so this step cannot take the missing-id path. It can only
      // throw ClassCastException if the root is of another type.
      LayerSliderLayout slider = (LayerSliderLayout) rootView;

      return new ZoneSpinnerBinding((LayerSliderLayout) rootView, clearButton, nameText, slider);
    }
    // For example, if clear_button is found but nameText is not, id is R.id.nameText when
    // execution reaches here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
