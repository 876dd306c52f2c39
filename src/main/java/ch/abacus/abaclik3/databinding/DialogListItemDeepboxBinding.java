/*
 * Binds the dialog_list_item_deepbox layout, whose LayerSliderLayout root holds a RelativeLayout
 * row, a box image, main and sub text views, and edit and delete IconButtons. inflate builds the
 * views and delegates to bind. bind finds six children by id in a fixed order and reuses the root
 * as the slider. Any absent child throws with that child's resource name, so a returned instance
 * has all eight references set.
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
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public final class DialogListItemDeepboxBinding implements ViewBinding {
  /**
   * Exposed through getRoot(). It is the same object as slider.
   */
  @NonNull
  private final LayerSliderLayout rootView;

  @NonNull
  public final ImageView boxImage;

  @NonNull
  public final IconButton buttonDelete;

  @NonNull
  public final IconButton buttonEdit;

  @NonNull
  public final TextView mainText;

  /**
   * Typed as RelativeLayout here, unlike the LinearLayout row of the other list items. Changing
   * the layout's row type requires changing this field type too.
   */
  @NonNull
  public final RelativeLayout row;

  @NonNull
  public final LayerSliderLayout slider;

  @NonNull
  public final TextView subText;

  private DialogListItemDeepboxBinding(@NonNull LayerSliderLayout rootView,
      @NonNull ImageView boxImage, @NonNull IconButton buttonDelete,
      @NonNull IconButton buttonEdit, @NonNull TextView mainText, @NonNull RelativeLayout row,
      @NonNull LayerSliderLayout slider, @NonNull TextView subText) {
    this.rootView = rootView;
    this.boxImage = boxImage;
    this.buttonDelete = buttonDelete;
    this.buttonEdit = buttonEdit;
    this.mainText = mainText;
    this.row = row;
    this.slider = slider;
    this.subText = subText;
  }

  @Override
  @NonNull
  public LayerSliderLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogListItemDeepboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogListItemDeepboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout root is returned instead of parent because attachToRoot is false. Attaching via
    // addView is optional and then requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_list_item_deepbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogListItemDeepboxBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups run boxImage, button_delete, button_edit, main_text, row, sub_text. The earliest
      // missing one in that order is the one reported.
      id = R.id.boxImage;
      ImageView boxImage = rootView.findViewById(id);
      if (boxImage == null) {
        break missingId;
      }

      id = R.id.button_delete;
      IconButton buttonDelete = rootView.findViewById(id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.button_edit;
      IconButton buttonEdit = rootView.findViewById(id);
      if (buttonEdit == null) {
        break missingId;
      }

      id = R.id.main_text;
      TextView mainText = rootView.findViewById(id);
      if (mainText == null) {
        break missingId;
      }

      id = R.id.row;
      // The lookup is assigned to a RelativeLayout variable, so a row of another view type throws
      // ClassCastException rather than the missing-view error.
      RelativeLayout row = rootView.findViewById(id);
      if (row == null) {
        break missingId;
      }

      // Reuses the root as the slider without a lookup. The id still holds R.id.row but cannot be
      // reported from this step.
      LayerSliderLayout slider = (LayerSliderLayout) rootView;

      id = R.id.sub_text;
      TextView subText = rootView.findViewById(id);
      if (subText == null) {
        break missingId;
      }

      return new DialogListItemDeepboxBinding((LayerSliderLayout) rootView, boxImage, buttonDelete,
          buttonEdit, mainText, row, slider, subText);
    }
    // getResourceName turns the failing id into its package:type/entry name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
