/*
 * Wraps a signature spinner row whose root is a LayerSliderLayout, and exposes its clear button,
 * name text and thumbnail image as typed fields. A caller either inflates the layout with one of
 * the two inflate methods or passes an already inflated view to bind. Both paths end in bind,
 * which finds each child by ID once and builds the holder. The fields are final, so the references
 * found at bind time stay fixed for the holder's life.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public final class SignatureSpinnerRowBinding implements ViewBinding {
  @NonNull
  private final LayerSliderLayout rootView;

  @NonNull
  public final IconButton clearButton;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final ImageView singatureThumbnailImageview;

  /**
   * Holds the same object as rootView, because bind fills both from one cast of the root, so
   * slider and getRoot() always return the same layout.
   */
  @NonNull
  public final LayerSliderLayout slider;

  private SignatureSpinnerRowBinding(@NonNull LayerSliderLayout rootView,
      @NonNull IconButton clearButton, @NonNull TextView nameText,
      @NonNull ImageView singatureThumbnailImageview, @NonNull LayerSliderLayout slider) {
    this.rootView = rootView;
    this.clearButton = clearButton;
    this.nameText = nameText;
    this.singatureThumbnailImageview = singatureThumbnailImageview;
    this.slider = slider;
  }

  @Override
  @NonNull
  public LayerSliderLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignatureSpinnerRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout parameters from a container and stays
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignatureSpinnerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the parent only supplies layout
    // parameters and the row is added by the explicit addView; attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.signature_spinner_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignatureSpinnerRowBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before searching, so a break leaves id naming the first child
    // that is absent; a missing name text, for example, gives a message ending in :id/name_text.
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

      id = R.id.singature_thumbnail_imageview;
      ImageView singatureThumbnailImageview = rootView.findViewById(id);
      if (singatureThumbnailImageview == null) {
        break missingId;
      }

      // The root itself is taken as the slider, so a root of any other type fails here with a
      // ClassCastException instead of the missing-view message.
      LayerSliderLayout slider = (LayerSliderLayout) rootView;

      return new SignatureSpinnerRowBinding((LayerSliderLayout) rootView, clearButton, nameText,
          singatureThumbnailImageview, slider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
