/*
 * Binds the tile_my_data layout, a CardView root holding one text view with the ID me, into a
 * holder with a typed field. The inflate methods create the view and delegate to bind, which finds
 * me and throws a NullPointerException naming it if it is absent.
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

public final class TileMyDataBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView me;

  private TileMyDataBinding(@NonNull CardView rootView, @NonNull TextView me) {
    this.rootView = rootView;
    this.me = me;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TileMyDataBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the tile is unattached and gets no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TileMyDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout parameters come from parent, and the addView below does the attaching; attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.tile_my_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileMyDataBinding bind(@NonNull View rootView) {
    int id;
    // With one required child, leaving this block by the break always reports me as missing.
    missingId: {
      id = R.id.me;
      TextView me = rootView.findViewById(id);
      if (me == null) {
        break missingId;
      }

      // The root must be a CardView, or the cast throws ClassCastException.
      return new TileMyDataBinding((CardView) rootView, me);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
