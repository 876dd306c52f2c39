/*
 * Holds the three TextViews of a lookup list row, main_text, sub_text and sub_text_unit, under a
 * RelativeLayout root. inflate inflates R.layout.dialog_lookup_item and passes the root to bind.
 * bind finds the three views by id and otherwise throws NullPointerException naming the missing
 * one. Calling the three-argument inflate with a parent and false gives the row layout params from
 * that parent without adding it.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class DialogLookupItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView mainText;

  @NonNull
  public final TextView subText;

  @NonNull
  public final TextView subTextUnit;

  /**
   * Private, so instances exist only after bind has found all three TextViews.
   */
  private DialogLookupItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView mainText,
      @NonNull TextView subText, @NonNull TextView subTextUnit) {
    this.rootView = rootView;
    this.mainText = mainText;
    this.subText = subText;
    this.subTextUnit = subTextUnit;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLookupItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLookupItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_lookup_item, parent, false);
    // parent must be non-null here, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLookupItemBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    // Lookups run main_text, sub_text, sub_text_unit, so a layout missing both sub views reports
    // sub_text.
    missingId: {
      // The same id names appear in the location item layout; each bind searches only its own
      // root, so they do not interfere.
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

      id = R.id.sub_text_unit;
      TextView subTextUnit = rootView.findViewById(id);
      if (subTextUnit == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new DialogLookupItemBinding((RelativeLayout) rootView, mainText, subText, subTextUnit);
    }
    // Resolves the numeric id to its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
