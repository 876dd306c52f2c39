/*
 * Binds the view_fab_edit layout to typed fields: a CardView root holding a RelativeLayout
 * container, a floating action button and a title TextView. Both inflate overloads inflate the
 * layout and pass its root to bind, which finds each child by id and calls the private
 * constructor; bind also works on a view inflated elsewhere. The fields are final and set once.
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

public final class ViewFabEditBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final RelativeLayout createNewContainer;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final TextView titleTextView;

  private ViewFabEditBinding(@NonNull CardView rootView,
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
  public static ViewFabEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFabEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is given only so the inflater can apply the root's layout parameters; attaching
    // happens below, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.view_fab_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFabEditBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id kept for the error message.
    int id;
    // Lookups follow field order, so with fab and titleTextView both absent only fab's id is
    // named.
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

      // The CardView cast comes after all lookups succeed; a root of another type then fails with
      // ClassCastException, not the missing-view error.
      return new ViewFabEditBinding((CardView) rootView, createNewContainer, fab, titleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
