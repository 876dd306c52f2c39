/*
 * Inflates or wraps the dialog_creditcard_selection layout, a ConstraintLayout root holding a
 * RecyclerView and a TextView. inflate delegates to bind, which checks entriesList before
 * textViewTitle and stops at the first one missing, so a binding exists only when both are
 * present.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class DialogCreditcardSelectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView entriesList;

  @NonNull
  public final TextView textViewTitle;

  private DialogCreditcardSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView entriesList, @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.entriesList = entriesList;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCreditcardSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCreditcardSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the ConstraintLayout as the return value so bind can cast it. With
    // attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.dialog_creditcard_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCreditcardSelectionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.entriesList;
      // If a view with this id exists but is not a RecyclerView, the implied generic cast throws
      // ClassCastException instead of the missing-view error.
      RecyclerView entriesList = rootView.findViewById(id);
      if (entriesList == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = rootView.findViewById(id);
      if (textViewTitle == null) {
        break missingId;
      }

      return new DialogCreditcardSelectionBinding((ConstraintLayout) rootView, entriesList,
          textViewTitle);
    }
    // id holds whichever of the two lookups failed. For example, it is R.id.textViewTitle when
    // only the list was found, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
