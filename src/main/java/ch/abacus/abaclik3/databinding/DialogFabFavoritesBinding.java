/*
 * Wraps the dialog_fab_favorites layout: a LinearLayout root holding a second LinearLayout, a
 * RecyclerView and a toolbar. The inflate methods create the tree and delegate to bind, which
 * resolves the three children by id. bind fails with an exception naming the first id it cannot
 * find, so a returned instance always has all fields set.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class DialogFabFavoritesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout availableActionsList;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  private DialogFabFavoritesBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout availableActionsList, @NonNull RecyclerView recyclerView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.availableActionsList = availableActionsList;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The private rootView field, which bind casts from the view it was given.
    return rootView;
  }

  @NonNull
  public static DialogFabFavoritesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFabFavoritesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater returns the layout's own root because attachToRoot is false. Attaching
    // afterwards with addView keeps it that way, so bind never receives parent. A null parent with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.dialog_fab_favorites, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFabFavoritesBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    missingId: {
      // Checked first, so its id is the one reported when it and any later view are missing.
      id = R.id.availableActionsList;
      LinearLayout availableActionsList = rootView.findViewById(id);
      if (availableActionsList == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // This cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new DialogFabFavoritesBinding((LinearLayout) rootView, availableActionsList,
          recyclerView, toolbar);
    }
    // The message carries the resource name of the last id assigned, which is the one whose lookup
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
