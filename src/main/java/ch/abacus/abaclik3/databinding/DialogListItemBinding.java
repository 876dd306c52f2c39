/*
 * Binds the dialog_list_item layout, whose root is a LayerSliderLayout holding a row LinearLayout,
 * main and sub text views, and edit and delete IconButtons. inflate builds the tree and calls
 * bind, which resolves five children by id. bind reuses the root itself as the slider. A missing
 * child stops binding with an exception naming its id.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public final class DialogListItemBinding implements ViewBinding {
  @NonNull
  private final LayerSliderLayout rootView;

  @NonNull
  public final IconButton buttonDelete;

  @NonNull
  public final IconButton buttonEdit;

  @NonNull
  public final TextView mainText;

  @NonNull
  public final LinearLayout row;

  /**
   * Not looked up by id: bind assigns the cast root view here.
   */
  @NonNull
  public final LayerSliderLayout slider;

  @NonNull
  public final TextView subText;

  private DialogListItemBinding(@NonNull LayerSliderLayout rootView,
      @NonNull IconButton buttonDelete, @NonNull IconButton buttonEdit,
      @NonNull TextView mainText, @NonNull LinearLayout row,
      @NonNull LayerSliderLayout slider, @NonNull TextView subText) {
    this.rootView = rootView;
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
  public static DialogListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the layout's own root is returned for bind. The optional
    // addView afterwards requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogListItemBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    missingId: {
      // Layout ids use underscores, e.g. button_delete, while the fields are camelCase. The
      // mapping is by id, not by field name.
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
      LinearLayout row = rootView.findViewById(id);
      if (row == null) {
        break missingId;
      }

      // No lookup here, so id still holds R.id.row. The slider step can never be the one blamed in
      // the error message.
      LayerSliderLayout slider = (LayerSliderLayout) rootView;

      // Checked after the slider cast, so if the root is not a LayerSliderLayout, a
      // ClassCastException occurs before a missing sub_text is reported.
      id = R.id.sub_text;
      TextView subText = rootView.findViewById(id);
      if (subText == null) {
        break missingId;
      }

      return new DialogListItemBinding((LayerSliderLayout) rootView, buttonDelete, buttonEdit,
          mainText, row, slider, subText);
    }
    // Builds the exception text from the resource name of the last id tried, which is the one that
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
