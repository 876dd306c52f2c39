/*
 * Holds typed references to the views of the general lookup dialog under a CoordinatorLayout root:
 * a TextView with id empty_view, a container, a suggestion RecyclerView, a refresh ImageView, and
 * a text input with its layout. Obtain it through inflate, which inflates R.layout.dialog_lookup
 * and calls bind, or call bind on a root inflated elsewhere. bind resolves the six views in a
 * fixed order and throws NullPointerException naming the first id it cannot find.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogLookupBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Nothing in this binding changes the visibility of this view or of lstSuggestions; it only
   * exposes both.
   */
  @NonNull
  public final TextView emptyView;

  @NonNull
  public final RelativeLayout layoutContainer;

  @NonNull
  public final RecyclerView lstSuggestions;

  /**
   * An ImageView rather than a Button, so the binding attaches no click handling of its own.
   */
  @NonNull
  public final ImageView refreshButton;

  @NonNull
  public final TextInputEditText txtFilter;

  @NonNull
  public final TextInputLayout txtLayout;

  /**
   * Private, so the only way to get an instance is through bind with every view found.
   */
  private DialogLookupBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView emptyView,
      @NonNull RelativeLayout layoutContainer, @NonNull RecyclerView lstSuggestions,
      @NonNull ImageView refreshButton, @NonNull TextInputEditText txtFilter,
      @NonNull TextInputLayout txtLayout) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.layoutContainer = layoutContainer;
    this.lstSuggestions = lstSuggestions;
    this.refreshButton = refreshButton;
    this.txtFilter = txtFilter;
    this.txtLayout = txtLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLookupBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated detached and without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLookupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only, so the returned root is the layout's own root and
    // not the parent.
    View root = inflater.inflate(R.layout.dialog_lookup, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLookupBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    // The first failing lookup breaks out with id set to that view's id, and the code after the
    // block builds the error from it.
    missingId: {
      id = R.id.empty_view;
      TextView emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      // layout_container and lst_suggestions are also used by the location lookup layout. This
      // causes no clash, because findViewById searches only the given rootView's tree.
      id = R.id.layout_container;
      RelativeLayout layoutContainer = rootView.findViewById(id);
      if (layoutContainer == null) {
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

      id = R.id.txt_layout;
      TextInputLayout txtLayout = rootView.findViewById(id);
      if (txtLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a CoordinatorLayout.
      return new DialogLookupBinding((CoordinatorLayout) rootView, emptyView, layoutContainer,
          lstSuggestions, refreshButton, txtFilter, txtLayout);
    }
    // The resource name, such as ch.abacus.abaclik3:id/refresh_button, makes the failing view
    // readable in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
