/*
 * Binds the dialog_pick_card_number layout, which needs a LinearLayout root containing a
 * LinearLayout with id numbers, and throws a NullPointerException naming that id when bind cannot
 * find it.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class DialogPickCardNumberBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout numbers;

  private DialogPickCardNumberBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout numbers) {
    this.rootView = rootView;
    this.numbers = numbers;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPickCardNumberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPickCardNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_pick_card_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPickCardNumberBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      // numbers is also used by DialogPickCardExpirationBinding. Each binding searches only from
      // its own root down, so both layouts can carry it.
      LinearLayout numbers = rootView.findViewById(R.id.numbers);
      if (numbers == null) {
        id = R.id.numbers;
        break missingId;
      }
      // A root that is not a LinearLayout fails this cast even though the lookup above succeeded.
      return new DialogPickCardNumberBinding((LinearLayout) rootView, numbers);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
