/*
 * Gives typed access to the views of view_fab_expense_item: a card with a RelativeLayout
 * container, a floating action button and a title TextView. inflate builds the view tree and
 * delegates to bind, which resolves the three children by id before constructing the binding;
 * callers holding an already inflated view can call bind directly. A missing child stops binding
 * with an exception instead of leaving a null field.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ViewFabExpenseItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final RelativeLayout createNewContainer;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final TextView titleTextView;

  private ViewFabExpenseItemBinding(@NonNull CardView rootView,
      @NonNull RelativeLayout createNewContainer, @NonNull FloatingActionButton fab,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.createNewContainer = createNewContainer;
    this.fab = fab;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFabExpenseItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is supplied, so layout_ attributes on the root are not applied and the returned
    // root is left detached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFabExpenseItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_fab_expense_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFabExpenseItemBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id kept for the error message.
    int id;
    // Checks run container, fab, title; the message names the first id not found, e.g. the
    // container's id when every child is absent.
    missingId: {
      id = R.id.createNewContainer;
      RelativeLayout createNewContainer = rootView.findViewById(id);
      if (createNewContainer == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = rootView.findViewById(id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = rootView.findViewById(id);
      if (titleTextView == null) {
        break missingId;
      }

      return new ViewFabExpenseItemBinding((CardView) rootView, createNewContainer, fab,
          titleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
