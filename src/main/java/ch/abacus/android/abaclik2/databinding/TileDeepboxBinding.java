/*
 * Binds the Deepbox tile, a CardView root with a card, an icon button and a count text, into a
 * holder with typed fields. Either inflate method builds the view from tile_deepbox and passes it
 * to bind. bind finds the three children by ID in order and, at the first absent one, throws a
 * NullPointerException carrying that ID's resource name.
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

public final class TileDeepboxBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Looked up by ID under the root; it is the root object only when the root itself has the
   * cardView ID, since findViewById checks the view it is called on.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final IconButton tileButton;

  @NonNull
  public final TextView tileCount;

  private TileDeepboxBinding(@NonNull CardView rootView, @NonNull CardView cardView,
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
  public static TileDeepboxBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the tile is unattached and has no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TileDeepboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root its layout parameters; attachToParent
    // true then adds it and needs a non-null parent.
    View root = inflater.inflate(R.layout.tile_deepbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileDeepboxBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each search, so after a break it names the first child that is absent,
    // which the code after this block turns into the exception message.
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

      // A root that is not a CardView throws ClassCastException here.
      return new TileDeepboxBinding((CardView) rootView, cardView, tileButton, tileCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
