/*
 * Binds the two text views of the dialog_deepbox_move_navigation_item layout under a LinearLayout
 * root. inflate builds the tree and calls bind, which finds both views by id and returns the
 * binding, or throws a NullPointerException naming the first id that is absent.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class DialogDeepboxMoveNavigationItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the passed view to LinearLayout, so binding a view of another
   * type throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView navigationDivider;

  @NonNull
  public final TextView navigationText;

  private DialogDeepboxMoveNavigationItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView navigationDivider, @NonNull TextView navigationText) {
    this.rootView = rootView;
    this.navigationDivider = navigationDivider;
    this.navigationText = navigationText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDeepboxMoveNavigationItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true the root is added to parent, so parent must be non-null; inflation
   * itself never attaches it.
   */
  @NonNull
  public static DialogDeepboxMoveNavigationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_deepbox_move_navigation_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDeepboxMoveNavigationItemBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.navigationDivider;
      TextView navigationDivider = rootView.findViewById(id);
      if (navigationDivider == null) {
        break missingId;
      }

      id = R.id.navigationText;
      TextView navigationText = rootView.findViewById(id);
      if (navigationText == null) {
        break missingId;
      }

      // The cast happens only once both lookups succeed, so missing views are reported before any
      // root type mismatch.
      return new DialogDeepboxMoveNavigationItemBinding((LinearLayout) rootView, navigationDivider,
          navigationText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
