/*
 * Wraps the enumerator_row layout, whose root is a LayerSliderLayout, and keeps direct references
 * to its labels, icons, detail area and action buttons. Callers either inflate a new row through
 * one of the inflate overloads or pass an existing row view to bind. Both paths end in bind, which
 * looks up every child by ID and fails as soon as one is absent. Once a binding is built, every
 * public field is non-null and points into the same view tree that getRoot returns.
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

public final class EnumeratorRowBinding implements ViewBinding {
  @NonNull
  private final LayerSliderLayout rootView;

  @NonNull
  public final IconButton deleteButton;

  @NonNull
  public final IconView detailsIcon;

  @NonNull
  public final LinearLayout detailsLayout;

  @NonNull
  public final IconButton editButton;

  @NonNull
  public final TextView identifierLabel;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final IconButton linkButton;

  @NonNull
  public final TextView secondaryLabel;

  /**
   * Same object as the root view, exposed under its own name rather than found by ID.
   */
  @NonNull
  public final LayerSliderLayout slider;

  @NonNull
  public final IconView typeIcon;

  @NonNull
  public final TextView unitText;

  @NonNull
  public final IconButton unlinkButton;

  private EnumeratorRowBinding(@NonNull LayerSliderLayout rootView,
      @NonNull IconButton deleteButton, @NonNull IconView detailsIcon,
      @NonNull LinearLayout detailsLayout, @NonNull IconButton editButton,
      @NonNull TextView identifierLabel, @NonNull TextView labelText,
      @NonNull IconButton linkButton, @NonNull TextView secondaryLabel,
      @NonNull LayerSliderLayout slider, @NonNull IconView typeIcon, @NonNull TextView unitText,
      @NonNull IconButton unlinkButton) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.detailsIcon = detailsIcon;
    this.detailsLayout = detailsLayout;
    this.editButton = editButton;
    this.identifierLabel = identifierLabel;
    this.labelText = labelText;
    this.linkButton = linkButton;
    this.secondaryLabel = secondaryLabel;
    this.slider = slider;
    this.typeIcon = typeIcon;
    this.unitText = unitText;
    this.unlinkButton = unlinkButton;
  }

  @Override
  @NonNull
  public LayerSliderLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnumeratorRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no layout params are created for the root and it is not
    // attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnumeratorRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for the root, while attaching
    // is left to the flag below; with attachToParent true, parent must be non-null or addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.enumerator_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnumeratorRowBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be reported by name.
    int id;
    // A null lookup breaks out of this block with id still holding that view's ID, which skips the
    // return. Lookups run in the order shown, so only the first missing view is reported: if
    // delete_button is found but details_icon is not, id equals R.id.details_icon at the break.
    missingId: {
      id = R.id.delete_button;
      IconButton deleteButton = rootView.findViewById(id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.details_icon;
      IconView detailsIcon = rootView.findViewById(id);
      if (detailsIcon == null) {
        break missingId;
      }

      id = R.id.details_layout;
      LinearLayout detailsLayout = rootView.findViewById(id);
      if (detailsLayout == null) {
        break missingId;
      }

      id = R.id.edit_button;
      IconButton editButton = rootView.findViewById(id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.identifier_label;
      TextView identifierLabel = rootView.findViewById(id);
      if (identifierLabel == null) {
        break missingId;
      }

      id = R.id.label_text;
      TextView labelText = rootView.findViewById(id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.link_button;
      IconButton linkButton = rootView.findViewById(id);
      if (linkButton == null) {
        break missingId;
      }

      id = R.id.secondary_label;
      TextView secondaryLabel = rootView.findViewById(id);
      if (secondaryLabel == null) {
        break missingId;
      }

      // No lookup is done here because the root itself is the slider; if the root is some other
      // view type, the cast throws ClassCastException instead of the named NullPointerException.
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

      id = R.id.unlink_button;
      IconButton unlinkButton = rootView.findViewById(id);
      if (unlinkButton == null) {
        break missingId;
      }

      return new EnumeratorRowBinding((LayerSliderLayout) rootView, deleteButton, detailsIcon,
          detailsLayout, editButton, identifierLabel, labelText, linkButton, secondaryLabel,
          slider, typeIcon, unitText, unlinkButton);
    }
    // getResourceName gives the full "package:type/entry" name, so the message identifies exactly
    // which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
