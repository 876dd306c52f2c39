/*
 * Binds one tile item of a dialog: a card with a label, an indicator image, a checkbox, a tile
 * selection spinner, an icon button and an action area with its own title and edit image. inflate
 * creates dialog_tile_item and passes its root to bind. bind resolves all nine child views by ID
 * in a fixed order and throws a NullPointerException naming the first missing one. A bound
 * instance holds final references for the lifetime of the views.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik3.modules.dashboard.TileSelectionSpinner;
import ch.abacus.android.lib.widget.IconButton;

public final class DialogTileItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView actionButtonTitle;

  @NonNull
  public final RelativeLayout actionContainer;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final CheckBox check;

  @NonNull
  public final ImageView editActionButton;

  @NonNull
  public final ImageView indicator;

  @NonNull
  public final TextView label;

  @NonNull
  public final TileSelectionSpinner spinner;

  @NonNull
  public final IconButton tileButton;

  private DialogTileItemBinding(@NonNull LinearLayout rootView, @NonNull TextView actionButtonTitle,
      @NonNull RelativeLayout actionContainer, @NonNull CardView cardView, @NonNull CheckBox check,
      @NonNull ImageView editActionButton, @NonNull ImageView indicator, @NonNull TextView label,
      @NonNull TileSelectionSpinner spinner, @NonNull IconButton tileButton) {
    this.rootView = rootView;
    this.actionButtonTitle = actionButtonTitle;
    this.actionContainer = actionContainer;
    this.cardView = cardView;
    this.check = check;
    this.editActionButton = editActionButton;
    this.indicator = indicator;
    this.label = label;
    this.spinner = spinner;
    this.tileButton = tileButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTileItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container, and the caller adds it
    // to a view tree itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTileItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returning the layout's own root depends on attachToRoot being false, and bind needs that
    // root.
    View root = inflater.inflate(R.layout.dialog_tile_item, parent, false);
    // Requires a non-null parent, since addView is invoked on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTileItemBinding bind(@NonNull View rootView) {
    int id;
    // The order is actionButtonTitle, actionContainer, cardView, check, editActionButton,
    // indicator, label, spinner, tileButton. The first null ends the checks, so a layout missing
    // both check and label reports only check.
    missingId: {
      id = R.id.actionButtonTitle;
      TextView actionButtonTitle = rootView.findViewById(id);
      if (actionButtonTitle == null) {
        break missingId;
      }

      id = R.id.actionContainer;
      RelativeLayout actionContainer = rootView.findViewById(id);
      if (actionContainer == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.check;
      CheckBox check = rootView.findViewById(id);
      if (check == null) {
        break missingId;
      }

      id = R.id.editActionButton;
      ImageView editActionButton = rootView.findViewById(id);
      if (editActionButton == null) {
        break missingId;
      }

      id = R.id.indicator;
      ImageView indicator = rootView.findViewById(id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = rootView.findViewById(id);
      if (label == null) {
        break missingId;
      }

      id = R.id.spinner;
      TileSelectionSpinner spinner = rootView.findViewById(id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.tileButton;
      IconButton tileButton = rootView.findViewById(id);
      if (tileButton == null) {
        break missingId;
      }

      // All nine views were found when execution reaches here. The root must still be a
      // LinearLayout for this cast.
      return new DialogTileItemBinding((LinearLayout) rootView, actionButtonTitle, actionContainer,
          cardView, check, editActionButton, indicator, label, spinner, tileButton);
    }
    // id still holds the failed lookup's ID; for example, missing indicator yields a message
    // ending in package:id/indicator.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
