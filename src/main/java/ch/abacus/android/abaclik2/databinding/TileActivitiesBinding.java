/*
 * Binds the activities tile, a CardView root holding a card, a progress bar, an icon button, its
 * label and a count text. inflate builds the view from tile_activities and passes it to bind. bind
 * looks up the five children in a fixed order and stops at the first one that is absent. The final
 * fields give callers typed access to those views with no further lookups.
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

public final class TileActivitiesBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Found by the cardView ID, while rootView is the cast root; findViewById also matches the root
   * itself, so the two are the same object only if the root carries that ID.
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

  private TileActivitiesBinding(@NonNull CardView rootView, @NonNull CardView cardView,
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
  public static TileActivitiesBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the tile is not attached and gets no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TileActivitiesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; the addView below attaches the tile, and
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.tile_activities, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileActivitiesBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order cardView, progressBar, tileButton, tileButtonLabel, tileCount; if
    // both the progress bar and the count are absent, the message names progressBar because id
    // still holds that ID at the break.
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

      // The root must be a CardView, otherwise the cast throws ClassCastException.
      return new TileActivitiesBinding((CardView) rootView, cardView, progressBar, tileButton,
          tileButtonLabel, tileCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
