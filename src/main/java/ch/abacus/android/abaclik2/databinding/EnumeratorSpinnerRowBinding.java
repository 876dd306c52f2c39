/*
 * Wraps the enumerator_spinner_row layout, a LayerSliderLayout root with a label, unit text, type
 * icon and clear and scan buttons. Both inflate overloads pass the new root to bind, which
 * collects the children by ID and throws an exception naming the first missing one. After a
 * successful bind, every public field is non-null.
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

public final class EnumeratorSpinnerRowBinding implements ViewBinding {
  @NonNull
  private final LayerSliderLayout rootView;

  @NonNull
  public final IconButton clearButton;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final IconButton scanButton;

  /**
   * Refers to the same object as the root, so getRoot and slider can be used interchangeably.
   */
  @NonNull
  public final LayerSliderLayout slider;

  @NonNull
  public final IconView typeIcon;

  @NonNull
  public final TextView unitText;

  private EnumeratorSpinnerRowBinding(@NonNull LayerSliderLayout rootView,
      @NonNull IconButton clearButton, @NonNull TextView labelText, @NonNull IconButton scanButton,
      @NonNull LayerSliderLayout slider, @NonNull IconView typeIcon, @NonNull TextView unitText) {
    this.rootView = rootView;
    this.clearButton = clearButton;
    this.labelText = labelText;
    this.scanButton = scanButton;
    this.slider = slider;
    this.typeIcon = typeIcon;
    this.unitText = unitText;
  }

  @Override
  @NonNull
  public LayerSliderLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnumeratorSpinnerRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnumeratorSpinnerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is done explicitly below, so with
    // attachToParent true the parent must be non-null.
    View root = inflater.inflate(R.layout.enumerator_spinner_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnumeratorSpinnerRowBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be reported by name.
    int id;
    // On a null lookup the break leaves id at that view's ID. clear_button is checked first, so if
    // both it and scan_button are missing, only clear_button is named.
    missingId: {
      id = R.id.clear_button;
      IconButton clearButton = rootView.findViewById(id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.label_text;
      TextView labelText = rootView.findViewById(id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.scan_button;
      IconButton scanButton = rootView.findViewById(id);
      if (scanButton == null) {
        break missingId;
      }

      // Taken from the root itself rather than found by ID, so it never triggers the missing-view
      // path; a root of another type fails here with ClassCastException instead.
      LayerSliderLayout slider = (LayerSliderLayout) rootView;

      id = R.id.type_icon;
      IconView typeIcon = rootView.findViewById(id);
      if (typeIcon == null) {
        break missingId;
      }

      id = R.id.unit_text;
      TextView unitText = rootView.findViewById(id);
      if (unitText == null) {
        break missingId;
      }

      return new EnumeratorSpinnerRowBinding((LayerSliderLayout) rootView, clearButton, labelText,
          scanButton, slider, typeIcon, unitText);
    }
    // The full resource name, ending in something like "id/type_icon", is placed in the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
