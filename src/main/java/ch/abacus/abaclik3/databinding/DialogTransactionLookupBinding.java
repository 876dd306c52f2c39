/*
 * Holds direct references to the views of the dialog_transaction_lookup layout, so callers can
 * reach the filter field, suggestion list, refresh icon, used switch and empty text without
 * repeated lookups. Either inflate call builds the view tree and hands it to bind. bind finds each
 * required child by id in a fixed order and throws a NullPointerException naming the first one it
 * cannot find. After construction the references never change, and getRoot returns the
 * CoordinatorLayout at the top of the tree.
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

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogTransactionLookupBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final RelativeLayout layoutHeaderContainer;

  @NonNull
  public final RecyclerView lstSuggestions;

  @NonNull
  public final ImageView refreshButton;

  @NonNull
  public final TextInputEditText txtFilter;

  @NonNull
  public final TextInputLayout txtFilterLayout;

  @NonNull
  public final SwitchMaterial usedSwitch;

  @NonNull
  public final CardView usedSwitchContainer;

  /**
   * Private so that instances come only from bind, after every view has been found non-null.
   */
  private DialogTransactionLookupBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView emptyView, @NonNull RelativeLayout layoutHeaderContainer,
      @NonNull RecyclerView lstSuggestions, @NonNull ImageView refreshButton,
      @NonNull TextInputEditText txtFilter, @NonNull TextInputLayout txtFilterLayout,
      @NonNull SwitchMaterial usedSwitch, @NonNull CardView usedSwitchContainer) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.layoutHeaderContainer = layoutHeaderContainer;
    this.lstSuggestions = lstSuggestions;
    this.refreshButton = refreshButton;
    this.txtFilter = txtFilter;
    this.txtFilterLayout = txtFilterLayout;
    this.usedSwitch = usedSwitch;
    this.usedSwitchContainer = usedSwitchContainer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTransactionLookupBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root gets no layout parameters from a container; callers that need
    // those should use the three-argument form.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTransactionLookupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater, so the parent only supplies layout
    // parameters and the returned view is the layout's own root rather than the parent; attaching
    // is done by hand below.
    View root = inflater.inflate(R.layout.dialog_transaction_lookup, parent, false);
    // When attachToParent is true, parent must be non-null, otherwise addView is called on null
    // and throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTransactionLookupBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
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

      id = R.id.lst_suggestions;
      RecyclerView lstSuggestions = rootView.findViewById(id);
      if (lstSuggestions == null) {
        break missingId;
      }

      id = R.id.refresh_button;
      ImageView refreshButton = rootView.findViewById(id);
      if (refreshButton == null) {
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

      id = R.id.usedSwitch;
      SwitchMaterial usedSwitch = rootView.findViewById(id);
      if (usedSwitch == null) {
        break missingId;
      }

      id = R.id.used_switch_container;
      CardView usedSwitchContainer = rootView.findViewById(id);
      if (usedSwitchContainer == null) {
        break missingId;
      }

      // This cast throws ClassCastException if bind is given a root whose class is not
      // CoordinatorLayout, even when all children were found.
      return new DialogTransactionLookupBinding((CoordinatorLayout) rootView, emptyView,
          layoutHeaderContainer, lstSuggestions, refreshButton, txtFilter, txtFilterLayout,
          usedSwitch, usedSwitchContainer);
    }
    // Reached only through a break, so id holds the resource of the first missing view;
    // getResourceName turns it into a readable package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
