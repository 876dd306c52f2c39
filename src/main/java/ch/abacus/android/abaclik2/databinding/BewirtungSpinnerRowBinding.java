/*
 * Binds bewirtung_spinner_row, whose root is a LayerSliderLayout holding a clear IconButton, a
 * name text view and a type IconView. bind checks clear_button and name_text, then casts the root
 * into the slider field, then checks type_icon. The first missing id ends bind with a
 * NullPointerException that names it. Root and slider are thus one object.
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

public final class BewirtungSpinnerRowBinding implements ViewBinding {
  @NonNull
  private final LayerSliderLayout rootView;

  @NonNull
  public final IconButton clearButton;

  @NonNull
  public final TextView nameText;

  /**
   * Same object as the root view.
   */
  @NonNull
  public final LayerSliderLayout slider;

  @NonNull
  public final IconView typeIcon;

  private BewirtungSpinnerRowBinding(@NonNull LayerSliderLayout rootView,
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
  public static BewirtungSpinnerRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BewirtungSpinnerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the slider layout as the returned view; a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.bewirtung_spinner_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BewirtungSpinnerRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // clear_button is checked first; if it is absent, no other lookup runs.
      IconButton clearButton = rootView.findViewById(R.id.clear_button);
      if (clearButton == null) {
        id = R.id.clear_button;
        break missingId;
      }

      TextView nameText = rootView.findViewById(R.id.name_text);
      if (nameText == null) {
        id = R.id.name_text;
        break missingId;
      }

      // This cast sits between the lookups. A root of the wrong type is reported only when
      // clear_button and name_text exist, but before type_icon is checked.
      LayerSliderLayout slider = (LayerSliderLayout) rootView;

      IconView typeIcon = rootView.findViewById(R.id.type_icon);
      if (typeIcon == null) {
        id = R.id.type_icon;
        break missingId;
      }

      // The second cast of the same root cannot fail, since the cast above already succeeded.
      return new BewirtungSpinnerRowBinding((LayerSliderLayout) rootView, clearButton, nameText,
          slider, typeIcon);
    }
    // Reports the first missing id by its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
