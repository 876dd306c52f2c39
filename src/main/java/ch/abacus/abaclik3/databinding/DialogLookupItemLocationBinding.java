/*
 * Holds the views of a location lookup list row: an ImageView icon plus main and sub TextViews
 * under a RelativeLayout root. inflate inflates R.layout.dialog_lookup_item_location and passes
 * the result to bind. bind looks up icon, main_text and sub_text in that order and throws
 * NullPointerException naming the first id not found. Compared with the plain lookup item, it adds
 * an icon and has no sub_text_unit view.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class DialogLookupItemLocationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Only the reference is held; no image is set on it here.
   */
  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView mainText;

  @NonNull
  public final TextView subText;

  private DialogLookupItemLocationBinding(@NonNull RelativeLayout rootView, @NonNull ImageView icon,
      @NonNull TextView mainText, @NonNull TextView subText) {
    this.rootView = rootView;
    this.icon = icon;
    this.mainText = mainText;
    this.subText = subText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLookupItemLocationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLookupItemLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params only; attaching is decided by attachToParent below.
    View root = inflater.inflate(R.layout.dialog_lookup_item_location, parent, false);
    // A true attachToParent with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLookupItemLocationBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    // If the icon is missing, the error names icon even when the text views are missing too,
    // because it is checked first.
    missingId: {
      id = R.id.icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.main_text;
      TextView mainText = rootView.findViewById(id);
      if (mainText == null) {
        break missingId;
      }

      id = R.id.sub_text;
      TextView subText = rootView.findViewById(id);
      if (subText == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout.
      return new DialogLookupItemLocationBinding((RelativeLayout) rootView, icon, mainText,
          subText);
    }
    // Turns the failing id into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
