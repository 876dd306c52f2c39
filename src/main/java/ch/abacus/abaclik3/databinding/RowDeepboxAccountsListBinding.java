/*
 * Binds one row_deepbox_accounts_list row: a LinearLayout holding a LayerSliderLayout with a
 * delete IconButton, an icon, and name and summary texts. inflate builds the tree and bind
 * resolves the five ids in order, throwing a NullPointerException that names the first missing
 * one.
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
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public final class RowDeepboxAccountsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IconButton btnDelete;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final LayerSliderLayout slider;

  @NonNull
  public final TextView txtName;

  @NonNull
  public final TextView txtSummary;

  /**
   * Private; only bind constructs instances, after all five lookups return non-null views.
   */
  private RowDeepboxAccountsListBinding(@NonNull LinearLayout rootView,
      @NonNull IconButton btnDelete, @NonNull ImageView imgIcon, @NonNull LayerSliderLayout slider,
      @NonNull TextView txtName, @NonNull TextView txtSummary) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.imgIcon = imgIcon;
    this.slider = slider;
    this.txtName = txtName;
    this.txtSummary = txtSummary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowDeepboxAccountsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowDeepboxAccountsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent provides layout parameters only; attaching is done below so the method returns the
    // row's root, and it needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.row_deepbox_accounts_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowDeepboxAccountsListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.btnDelete;
      // If a view with this id exists but is not an IconButton, the generic findViewById result
      // makes this assignment throw ClassCastException instead of reaching the missing-view error.
      IconButton btnDelete = rootView.findViewById(id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.imgIcon;
      ImageView imgIcon = rootView.findViewById(id);
      if (imgIcon == null) {
        break missingId;
      }

      id = R.id.slider;
      LayerSliderLayout slider = rootView.findViewById(id);
      if (slider == null) {
        break missingId;
      }

      id = R.id.txtName;
      TextView txtName = rootView.findViewById(id);
      if (txtName == null) {
        break missingId;
      }

      id = R.id.txtSummary;
      TextView txtSummary = rootView.findViewById(id);
      if (txtSummary == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other type fails this cast after all lookups succeed.
      return new RowDeepboxAccountsListBinding((LinearLayout) rootView, btnDelete, imgIcon, slider,
          txtName, txtSummary);
    }
    // Names the resource of the first missing view, for example imgIcon when btnDelete was found
    // but imgIcon was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
