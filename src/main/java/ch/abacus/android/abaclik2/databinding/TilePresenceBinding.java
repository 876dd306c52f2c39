/*
 * Binds the presence tile, a CardView root holding a card, a progress bar, an icon button, its
 * label and a count text. inflate builds the view from tile_presence and passes it to bind. bind
 * looks up the five children in a fixed order and stops at the first one absent. The final fields
 * then give callers typed access to the views with no further lookups.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconButton;

public final class TilePresenceBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Looked up by the cardView ID, separately from the cast root in rootView; the two are one
   * object only if the root itself carries that ID.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final IconButton tileButton;

  @NonNull
  public final TextView tileButtonLabel;

  @NonNull
  public final TextView tileCount;

  private TilePresenceBinding(@NonNull CardView rootView, @NonNull CardView cardView,
      @NonNull ProgressBar progressBar, @NonNull IconButton tileButton,
      @NonNull TextView tileButtonLabel, @NonNull TextView tileCount) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.progressBar = progressBar;
    this.tileButton = tileButton;
    this.tileButtonLabel = tileButtonLabel;
    this.tileCount = tileCount;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TilePresenceBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the tile is not attached and gets no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TilePresenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout parameters; attachToParent true
    // adds the tile and then requires a non-null parent.
    View root = inflater.inflate(R.layout.tile_presence, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TilePresenceBinding bind(@NonNull View rootView) {
    int id;
    // Order is cardView, progressBar, tileButton, tileButtonLabel, tileCount; if tileButtonLabel
    // and tileCount are both absent, id still holds tileButtonLabel at the break, so the message
    // names it.
    missingId: {
      id = R.id.cardView;
      CardView cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tileButton;
      IconButton tileButton = rootView.findViewById(id);
      if (tileButton == null) {
        break missingId;
      }

      id = R.id.tileButtonLabel;
      TextView tileButtonLabel = rootView.findViewById(id);
      if (tileButtonLabel == null) {
        break missingId;
      }

      id = R.id.tileCount;
      TextView tileCount = rootView.findViewById(id);
      if (tileCount == null) {
        break missingId;
      }

      // The cast needs a CardView root; any other root type throws ClassCastException.
      return new TilePresenceBinding((CardView) rootView, cardView, progressBar, tileButton,
          tileButtonLabel, tileCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
