/*
 * Holds typed references to the LayerSliderLayout root and three child views of the
 * account_spinner_row layout, so callers need no lookups of their own. Either inflate overload
 * creates the view tree and passes it to bind. bind finds each child by id, throws on the first
 * one absent, and only then builds the instance, whose fields never change afterwards.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public final class AccountSpinnerRowBinding implements ViewBinding {
  @NonNull
  private final LayerSliderLayout rootView;

  @NonNull
  public final IconButton clearButton;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final IconView typeIcon;

  private AccountSpinnerRowBinding(@NonNull LayerSliderLayout rootView,
      @NonNull IconButton clearButton, @NonNull TextView nameText, @NonNull IconView typeIcon) {
    this.rootView = rootView;
    this.clearButton = clearButton;
    this.nameText = nameText;
    this.typeIcon = typeIcon;
  }

  @Override
  @NonNull
  public LayerSliderLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountSpinnerRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has nothing to resolve the root's layout parameters
    // against, so they are dropped and the tree comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountSpinnerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and attaching is done by hand below, so
    // attachToParent true with a null parent throws from addView.
    View root = inflater.inflate(R.layout.account_spinner_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountSpinnerRowBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the view that was not found.
    int id;
    missingId: {
      id = R.id.clear_button;
      IconButton clearButton = rootView.findViewById(id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextView nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.type_icon;
      IconView typeIcon = rootView.findViewById(id);
      if (typeIcon == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LayerSliderLayout, even when all
      // three children were found.
      return new AccountSpinnerRowBinding((LayerSliderLayout) rootView, clearButton, nameText,
          typeIcon);
    }
    // getResourceName gives the full package:type/entry form, so a missing nameText yields a
    // message ending in id/name_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
