/*
 * Binds the dialog_enumerators layout. Either inflate overload inflates it and calls bind, which
 * looks up nine required children by their snake_case ids in a fixed order. The first lookup that
 * returns null ends the labeled block and produces a NullPointerException naming that id's
 * resource. If all nine are present, the root is cast to CoordinatorLayout and every field is set
 * once in the private constructor, so a binding always reflects the views found at bind time.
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
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Binding for dialog_enumerators.xml.
 */
public final class DialogEnumeratorsBinding implements ViewBinding {

  /**
   * Root returned by getRoot; it is the view passed to bind, cast only after every lookup
   * succeeded.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView btnRestrictionsClear;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final RelativeLayout layoutHeaderContainer;

  @NonNull
  public final RecyclerView lstEnumerators;

  @NonNull
  public final ImageView refreshButton;

  @NonNull
  public final CardView restrictionsContainer;

  @NonNull
  public final TextInputEditText txtFilter;

  @NonNull
  public final TextInputLayout txtFilterLayout;

  @NonNull
  public final TextView txtRestrictions;

  private DialogEnumeratorsBinding(
      @NonNull CoordinatorLayout rootView,
      @NonNull ImageView btnRestrictionsClear,
      @NonNull TextView emptyView,
      @NonNull RelativeLayout layoutHeaderContainer,
      @NonNull RecyclerView lstEnumerators,
      @NonNull ImageView refreshButton,
      @NonNull CardView restrictionsContainer,
      @NonNull TextInputEditText txtFilter,
      @NonNull TextInputLayout txtFilterLayout,
      @NonNull TextView txtRestrictions) {
    this.rootView = rootView;
    this.btnRestrictionsClear = btnRestrictionsClear;
    this.emptyView = emptyView;
    this.layoutHeaderContainer = layoutHeaderContainer;
    this.lstEnumerators = lstEnumerators;
    this.refreshButton = refreshButton;
    this.restrictionsContainer = restrictionsContainer;
    this.txtFilter = txtFilter;
    this.txtFilterLayout = txtFilterLayout;
    this.txtRestrictions = txtRestrictions;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEnumeratorsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing null and false inflates without parent layout parameters and leaves the view
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEnumeratorsBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater never attaches; addView below does, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_enumerators, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEnumeratorsBinding bind(@NonNull View rootView) {
    // Updated before each lookup so the error path can report which id failed.
    int id;
    missingId: {
      id = R.id.btn_restrictions_clear;
      ImageView btnRestrictionsClear = rootView.findViewById(id);
      if (btnRestrictionsClear == null) {
        break missingId;
      }

      // Ids in this layout are snake_case, for example empty_view for the emptyView field.
      id = R.id.empty_view;
      TextView emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.layout_header_container;
      RelativeLayout layoutHeaderContainer = rootView.findViewById(id);
      if (layoutHeaderContainer == null) {
        break missingId;
      }

      id = R.id.lst_enumerators;
      RecyclerView lstEnumerators = rootView.findViewById(id);
      if (lstEnumerators == null) {
        break missingId;
      }

      id = R.id.refresh_button;
      ImageView refreshButton = rootView.findViewById(id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.restrictions_container;
      CardView restrictionsContainer = rootView.findViewById(id);
      if (restrictionsContainer == null) {
        break missingId;
      }

      id = R.id.txt_filter;
      TextInputEditText txtFilter = rootView.findViewById(id);
      if (txtFilter == null) {
        break missingId;
      }

      id = R.id.txt_filter_layout;
      TextInputLayout txtFilterLayout = rootView.findViewById(id);
      if (txtFilterLayout == null) {
        break missingId;
      }

      id = R.id.txt_restrictions;
      TextView txtRestrictions = rootView.findViewById(id);
      if (txtRestrictions == null) {
        break missingId;
      }

      // A root that is not a CoordinatorLayout fails this cast with ClassCastException, not with
      // the missing-view error.
      return new DialogEnumeratorsBinding((CoordinatorLayout) rootView, btnRestrictionsClear,
          emptyView, layoutHeaderContainer, lstEnumerators, refreshButton, restrictionsContainer,
          txtFilter, txtFilterLayout, txtRestrictions);
    }

    // For a failed txt_filter lookup, the message reads Missing required view with ID: followed by
    // the full resource name, such as ch.abacus.abaclik3:id/txt_filter.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
