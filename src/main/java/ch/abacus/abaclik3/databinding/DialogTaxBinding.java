/*
 * Holds the view tree of the dialog_tax layout: a CoordinatorLayout root with a floating action
 * button, a divider, a RecyclerView and a Toolbar. Both inflate methods build the tree and pass it
 * to bind. bind resolves the four children one id at a time and either returns a binding with
 * every field set or throws with the resource name of the first id it could not find.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class DialogTaxBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton actionAdd;

  @NonNull
  public final View divider;

  @NonNull
  public final RecyclerView listTaxes;

  @NonNull
  public final Toolbar toolbar;

  private DialogTaxBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton actionAdd, @NonNull View divider,
      @NonNull RecyclerView listTaxes, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.actionAdd = actionAdd;
    this.divider = divider;
    this.listTaxes = listTaxes;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTaxBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated detached and without container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTaxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached by the inflater; the parent only influences its layout
    // parameters.
    View root = inflater.inflate(R.layout.dialog_tax, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTaxBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // All four lookups share this labeled block as a single exit for failure.
    missingId: {
      id = R.id.action_add;
      FloatingActionButton actionAdd = rootView.findViewById(id);
      if (actionAdd == null) {
        break missingId;
      }

      id = R.id.divider;
      // The divider field is typed View, so any view with this id satisfies the lookup; only its
      // absence fails.
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.list_taxes;
      RecyclerView listTaxes = rootView.findViewById(id);
      if (listTaxes == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The view with this id must be the androidx.appcompat Toolbar or a subclass. A platform
      // android.widget.Toolbar would fail this assignment with a ClassCastException.
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout, or this cast throws.
      return new DialogTaxBinding((CoordinatorLayout) rootView, actionAdd, divider, listTaxes,
          toolbar);
    }
    // With action_add present but divider missing, the message names divider, and the two later
    // ids go unchecked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
