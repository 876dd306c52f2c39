/*
 * Binds the prompt_list_item layout, whose root is a LayerSliderLayout holding three text lines
 * and a multiselect CheckBox. inflate builds the tree and hands its root to bind. bind looks up
 * the four children in order and throws a NullPointerException naming the first one absent. The
 * slider field is not looked up: it is the root itself, so slider and getRoot return the same
 * object.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public final class PromptListItemBinding implements ViewBinding {
  /**
   * Same object as the public slider field; both are set from the one rootView passed to bind.
   */
  @NonNull
  private final LayerSliderLayout rootView;

  @NonNull
  public final TextView promptlistItemLine1;

  @NonNull
  public final TextView promptlistItemLine2;

  @NonNull
  public final TextView promptlistItemLine3;

  @NonNull
  public final CheckBox promptlistItemMultiselectCheckbox;

  /**
   * Exposed separately from getRoot, but it holds the root view rather than a child, so changes
   * made through either reference affect the same view.
   */
  @NonNull
  public final LayerSliderLayout slider;

  private PromptListItemBinding(@NonNull LayerSliderLayout rootView,
      @NonNull TextView promptlistItemLine1, @NonNull TextView promptlistItemLine2,
      @NonNull TextView promptlistItemLine3, @NonNull CheckBox promptlistItemMultiselectCheckbox,
      @NonNull LayerSliderLayout slider) {
    this.rootView = rootView;
    this.promptlistItemLine1 = promptlistItemLine1;
    this.promptlistItemLine2 = promptlistItemLine2;
    this.promptlistItemLine3 = promptlistItemLine3;
    this.promptlistItemMultiselectCheckbox = promptlistItemMultiselectCheckbox;
    this.slider = slider;
  }

  @Override
  @NonNull
  public LayerSliderLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PromptListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PromptListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent lends layout params during inflation only; attaching is left to addView, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.prompt_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PromptListItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      // The lines are checked in order 1, 2, 3 and then the checkbox; the first null breaks out,
      // so later ids are not checked or reported.
      id = R.id.promptlist_item_line1;
      TextView promptlistItemLine1 = rootView.findViewById(id);
      if (promptlistItemLine1 == null) {
        break missingId;
      }

      id = R.id.promptlist_item_line2;
      TextView promptlistItemLine2 = rootView.findViewById(id);
      if (promptlistItemLine2 == null) {
        break missingId;
      }

      id = R.id.promptlist_item_line3;
      TextView promptlistItemLine3 = rootView.findViewById(id);
      if (promptlistItemLine3 == null) {
        break missingId;
      }

      id = R.id.promptlist_item_multiselect_checkbox;
      // The found view is cast to CheckBox on assignment, so another view class under this id
      // throws ClassCastException.
      CheckBox promptlistItemMultiselectCheckbox = rootView.findViewById(id);
      if (promptlistItemMultiselectCheckbox == null) {
        break missingId;
      }

      // No lookup or null check is needed here because rootView is non-null; the cast throws
      // ClassCastException if the root is not a LayerSliderLayout.
      LayerSliderLayout slider = (LayerSliderLayout) rootView;

      // rootView is cast a second time for the root field, so both constructor arguments receive
      // the same view.
      return new PromptListItemBinding((LayerSliderLayout) rootView, promptlistItemLine1,
          promptlistItemLine2, promptlistItemLine3, promptlistItemMultiselectCheckbox, slider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
