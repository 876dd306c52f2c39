/*
 * Binds the dialog_list_item_deepbox_account layout: a LayerSliderLayout root holding a row
 * LinearLayout, a check ImageView and a main text view. inflate creates the views and bind
 * resolves the three children by id. bind then uses the root itself as the slider field. A missing
 * child aborts with an exception naming its id, so a successful bind leaves no field null.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public final class DialogListItemDeepboxAccountBinding implements ViewBinding {
  @NonNull
  private final LayerSliderLayout rootView;

  @NonNull
  public final ImageView imageViewCheck;

  @NonNull
  public final TextView mainText;

  @NonNull
  public final LinearLayout row;

  /**
   * Set from the root view, not from a child lookup.
   */
  @NonNull
  public final LayerSliderLayout slider;

  private DialogListItemDeepboxAccountBinding(@NonNull LayerSliderLayout rootView,
      @NonNull ImageView imageViewCheck, @NonNull TextView mainText, @NonNull LinearLayout row,
      @NonNull LayerSliderLayout slider) {
    this.rootView = rootView;
    this.imageViewCheck = imageViewCheck;
    this.mainText = mainText;
    this.row = row;
    this.slider = slider;
  }

  @Override
  @NonNull
  public LayerSliderLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogListItemDeepboxAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogListItemDeepboxAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return this layout's root rather than parent. If
    // attachToParent is true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.dialog_list_item_deepbox_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogListItemDeepboxAccountBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    missingId: {
      // The check image is tried first, so its id is the one reported if every child is missing.
      id = R.id.imageViewCheck;
      ImageView imageViewCheck = rootView.findViewById(id);
      if (imageViewCheck == null) {
        break missingId;
      }

      id = R.id.main_text;
      TextView mainText = rootView.findViewById(id);
      if (mainText == null) {
        break missingId;
      }

      id = R.id.row;
      LinearLayout row = rootView.findViewById(id);
      if (row == null) {
        break missingId;
      }

      // This cast runs only after all three lookups succeed, so a wrong root type shows up as
      // ClassCastException, not as a missing-view error.
      LayerSliderLayout slider = (LayerSliderLayout) rootView;

      return new DialogListItemDeepboxAccountBinding((LayerSliderLayout) rootView, imageViewCheck,
          mainText, row, slider);
    }
    // The id left from the last assignment is the one whose lookup returned null, and its resource
    // name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
