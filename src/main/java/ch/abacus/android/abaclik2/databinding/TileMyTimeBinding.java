/*
 * Binds the tile_my_time layout, a CardView root holding one text view with the ID me, and exposes
 * it as a typed field. Both inflate methods build the view and pass it to bind, which finds me
 * once and throws a NullPointerException naming it if it is absent.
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

public final class TileMyTimeBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView me;

  private TileMyTimeBinding(@NonNull CardView rootView, @NonNull TextView me) {
    this.rootView = rootView;
    this.me = me;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TileMyTimeBinding inflate(@NonNull LayoutInflater inflater) {
    // The tile is inflated with no parent, so it stays unattached and has no container layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TileMyTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout parameters; attaching happens in the addView below, and
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.tile_my_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileMyTimeBinding bind(@NonNull View rootView) {
    int id;
    // Only one child is checked, so the break always leads to a message naming me.
    missingId: {
      id = R.id.me;
      TextView me = rootView.findViewById(id);
      if (me == null) {
        break missingId;
      }

      // A root that is not a CardView throws ClassCastException here.
      return new TileMyTimeBinding((CardView) rootView, me);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
