/*
 * Binds the expenses tile, a CardView root with a card, an icon button and a count text, into a
 * holder of final typed fields. inflate builds the view from tile_expenses and passes it to bind.
 * bind searches the three IDs in order, cardView then tileButton then tileCount, and throws a
 * NullPointerException naming the first one absent.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconButton;

public final class TileExpensesBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Found by ID under the root; it is the root object only if the root itself has the cardView ID,
   * because findViewById also checks the view it is called on.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final IconButton tileButton;

  @NonNull
  public final TextView tileCount;

  private TileExpensesBinding(@NonNull CardView rootView, @NonNull CardView cardView,
      @NonNull IconButton tileButton, @NonNull TextView tileCount) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.tileButton = tileButton;
    this.tileCount = tileCount;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TileExpensesBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the tile unattached and without container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TileExpensesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes layout parameters only; attachToParent true adds the tile with addView and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.tile_expenses, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileExpensesBinding bind(@NonNull View rootView) {
    int id;
    // Because id is set before each search, a missing tileButton with a present cardView produces
    // a message ending in :id/tileButton.
    missingId: {
      id = R.id.cardView;
      CardView cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.tileButton;
      IconButton tileButton = rootView.findViewById(id);
      if (tileButton == null) {
        break missingId;
      }

      id = R.id.tileCount;
      TextView tileCount = rootView.findViewById(id);
      if (tileCount == null) {
        break missingId;
      }

      // The cast requires a CardView root and throws ClassCastException otherwise.
      return new TileExpensesBinding((CardView) rootView, cardView, tileButton, tileCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
