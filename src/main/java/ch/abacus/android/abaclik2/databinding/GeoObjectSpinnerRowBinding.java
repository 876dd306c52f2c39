/*
 * Binds a geo-object spinner row whose root is a LayerSliderLayout, exposing a clear button, a
 * name label and a type icon. bind looks up the three children by ID in that order and throws a
 * NullPointerException naming the first one not found. The slider needs no lookup because it is
 * the root itself. Instances come only through bind, reached directly or through the inflate
 * overloads.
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
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.LayerSliderLayout;

/**
 * <p>View binding class that provides direct access to its views.</p>
 * <p>You don't need to keep references to the views inside your fragment or activity.
 * Call {@link #inflate(LayoutInflater, ViewGroup, boolean)} to inflate
 * the layout and attach it to a parent view as well.</p>
 */
public final class GeoObjectSpinnerRowBinding implements ViewBinding {

  /**
   * Same object as slider; both fields are set from the one root view passed to bind.
   */
  @NonNull private final LayerSliderLayout rootView;

  @NonNull public final IconButton clearButton;

  @NonNull public final TextView nameText;

  /**
   * Exposed under its own name even though getRoot returns the same instance.
   */
  @NonNull public final LayerSliderLayout slider;

  @NonNull public final IconView typeIcon;

  private GeoObjectSpinnerRowBinding(@NonNull LayerSliderLayout rootView,
      @NonNull IconButton clearButton, @NonNull TextView nameText,
      @NonNull LayerSliderLayout slider, @NonNull IconView typeIcon) {
    this.rootView = rootView;
    this.clearButton = clearButton;
    this.nameText = nameText;
    this.slider = slider;
    this.typeIcon = typeIcon;
  }

  @Override
  @NonNull
  public LayerSliderLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GeoObjectSpinnerRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GeoObjectSpinnerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here in every case, so the row root is returned for bind. Attaching,
    // when requested, is done by addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.geo_object_spinner_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GeoObjectSpinnerRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.clear_button;
      IconButton clearButton = rootView.findViewById(id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextView nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      // The root view itself is the slider.
      LayerSliderLayout slider = (LayerSliderLayout) rootView;

      // id is reassigned only here because the slider step above performs no lookup. A root that
      // is not a LayerSliderLayout has already failed with ClassCastException at that cast, before
      // type_icon is searched.
      id = R.id.type_icon;
      IconView typeIcon = rootView.findViewById(id);
      if (typeIcon == null) {
        break missingId;
      }

      return new GeoObjectSpinnerRowBinding((LayerSliderLayout) rootView, clearButton, nameText,
          slider, typeIcon);
    }
    // Reached only after a break; id then names clear_button, name_text or type_icon, whichever
    // lookup returned null first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
