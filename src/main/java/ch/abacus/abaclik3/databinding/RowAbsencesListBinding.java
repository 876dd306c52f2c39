/*
 * Holds the views of one row_absences_list row: a LayerSliderLayout with a delete IconButton from
 * the shared widget library, two images, five absence TextViews and a filter title text. Both
 * inflate calls produce the RelativeLayout tree and hand it to bind, which looks up ten ids in a
 * fixed order and throws a NullPointerException naming the first missing view. The references are
 * final, so a binding stays tied to the tree it was made from.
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

public final class RowAbsencesListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final IconButton btnDelete;

  @NonNull
  public final ImageView imgAbsenceIcon;

  @NonNull
  public final ImageView imgAbsenceState;

  @NonNull
  public final LayerSliderLayout slider;

  @NonNull
  public final TextView txtAbsenceItemComment;

  @NonNull
  public final TextView txtAbsenceItemError;

  @NonNull
  public final TextView txtAbsenceItemStatus;

  @NonNull
  public final TextView txtAbsenceItemSummary;

  @NonNull
  public final TextView txtAbsenceItemTitle;

  @NonNull
  public final TextView txtFilterTitle;

  /**
   * Private; the only caller is bind, which passes the root cast to RelativeLayout and each found
   * child in declaration order.
   */
  private RowAbsencesListBinding(@NonNull RelativeLayout rootView, @NonNull IconButton btnDelete,
      @NonNull ImageView imgAbsenceIcon, @NonNull ImageView imgAbsenceState,
      @NonNull LayerSliderLayout slider, @NonNull TextView txtAbsenceItemComment,
      @NonNull TextView txtAbsenceItemError, @NonNull TextView txtAbsenceItemStatus,
      @NonNull TextView txtAbsenceItemSummary, @NonNull TextView txtAbsenceItemTitle,
      @NonNull TextView txtFilterTitle) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.imgAbsenceIcon = imgAbsenceIcon;
    this.imgAbsenceState = imgAbsenceState;
    this.slider = slider;
    this.txtAbsenceItemComment = txtAbsenceItemComment;
    this.txtAbsenceItemError = txtAbsenceItemError;
    this.txtAbsenceItemStatus = txtAbsenceItemStatus;
    this.txtAbsenceItemSummary = txtAbsenceItemSummary;
    this.txtAbsenceItemTitle = txtAbsenceItemTitle;
    this.txtFilterTitle = txtFilterTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowAbsencesListBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false, so the root gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowAbsencesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded; adding the root manually keeps the return value as this
    // row's root even when attaching.
    View root = inflater.inflate(R.layout.row_absences_list, parent, false);
    if (attachToParent) {
      // Needs a non-null parent; attachToParent true with a null parent throws a
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowAbsencesListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.btn_delete;
      // findViewById is generic, so if a view with this id exists but is not an IconButton, this
      // assignment throws ClassCastException instead of reaching the missing-view error.
      IconButton btnDelete = rootView.findViewById(id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.img_absence_icon;
      ImageView imgAbsenceIcon = rootView.findViewById(id);
      if (imgAbsenceIcon == null) {
        break missingId;
      }

      id = R.id.img_absence_state;
      ImageView imgAbsenceState = rootView.findViewById(id);
      if (imgAbsenceState == null) {
        break missingId;
      }

      id = R.id.slider;
      LayerSliderLayout slider = rootView.findViewById(id);
      if (slider == null) {
        break missingId;
      }

      id = R.id.txt_absence_itemComment;
      TextView txtAbsenceItemComment = rootView.findViewById(id);
      if (txtAbsenceItemComment == null) {
        break missingId;
      }

      id = R.id.txt_absence_itemError;
      TextView txtAbsenceItemError = rootView.findViewById(id);
      if (txtAbsenceItemError == null) {
        break missingId;
      }

      id = R.id.txt_absence_itemStatus;
      TextView txtAbsenceItemStatus = rootView.findViewById(id);
      if (txtAbsenceItemStatus == null) {
        break missingId;
      }

      id = R.id.txt_absence_itemSummary;
      TextView txtAbsenceItemSummary = rootView.findViewById(id);
      if (txtAbsenceItemSummary == null) {
        break missingId;
      }

      id = R.id.txt_absence_itemTitle;
      TextView txtAbsenceItemTitle = rootView.findViewById(id);
      if (txtAbsenceItemTitle == null) {
        break missingId;
      }

      // Checked last, so its name appears in the error only when all nine earlier views were
      // found.
      id = R.id.txt_filter_title;
      TextView txtFilterTitle = rootView.findViewById(id);
      if (txtFilterTitle == null) {
        break missingId;
      }

      return new RowAbsencesListBinding((RelativeLayout) rootView, btnDelete, imgAbsenceIcon,
          imgAbsenceState, slider, txtAbsenceItemComment, txtAbsenceItemError, txtAbsenceItemStatus,
          txtAbsenceItemSummary, txtAbsenceItemTitle, txtFilterTitle);
    }
    // id holds the constant assigned just before the failing lookup, for example R.id.slider when
    // the first three views exist but the slider does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
