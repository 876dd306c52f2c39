/*
 * Binds bewirtung_details_activity: a NestedScrollCoordinatorLayout root holding two EditText
 * fields and a LinearLayout with id keyboard_layout_content_view. bind finds attendee_bewirtung,
 * then keyboard_layout_content_view, then reason_bewirtung. It throws a NullPointerException with
 * the resource name of the first one absent and casts the root only after all three are found.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.NestedScrollCoordinatorLayout;

public final class BewirtungDetailsActivityBinding implements ViewBinding {
  @NonNull
  private final NestedScrollCoordinatorLayout rootView;

  @NonNull
  public final EditText attendeeBewirtung;

  /**
   * A plain LinearLayout reference; the binding exposes it but attaches no behaviour.
   */
  @NonNull
  public final LinearLayout keyboardLayoutContentView;

  @NonNull
  public final EditText reasonBewirtung;

  /**
   * Private, so instances exist only through bind with every view non-null.
   */
  private BewirtungDetailsActivityBinding(@NonNull NestedScrollCoordinatorLayout rootView,
      @NonNull EditText attendeeBewirtung, @NonNull LinearLayout keyboardLayoutContentView,
      @NonNull EditText reasonBewirtung) {
    this.rootView = rootView;
    this.attendeeBewirtung = attendeeBewirtung;
    this.keyboardLayoutContentView = keyboardLayoutContentView;
    this.reasonBewirtung = reasonBewirtung;
  }

  @Override
  @NonNull
  public NestedScrollCoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BewirtungDetailsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; the caller adds getRoot() wherever it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BewirtungDetailsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the layout root as the result; a true flag requires a non-null parent for
    // addView.
    View root = inflater.inflate(R.layout.bewirtung_details_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BewirtungDetailsActivityBinding bind(@NonNull View rootView) {
    int id;
    // The attendee field is checked first, so if both EditTexts are missing, its id is the one
    // reported.
    missingId: {
      EditText attendeeBewirtung = rootView.findViewById(R.id.attendee_bewirtung);
      if (attendeeBewirtung == null) {
        id = R.id.attendee_bewirtung;
        break missingId;
      }

      LinearLayout keyboardLayoutContentView = rootView.findViewById(R.id.keyboard_layout_content_view);
      if (keyboardLayoutContentView == null) {
        id = R.id.keyboard_layout_content_view;
        break missingId;
      }

      EditText reasonBewirtung = rootView.findViewById(R.id.reason_bewirtung);
      if (reasonBewirtung == null) {
        id = R.id.reason_bewirtung;
        break missingId;
      }

      // Throws ClassCastException if the root is not a NestedScrollCoordinatorLayout.
      return new BewirtungDetailsActivityBinding((NestedScrollCoordinatorLayout) rootView,
          attendeeBewirtung, keyboardLayoutContentView, reasonBewirtung);
    }
    // Builds the message from the resource name of the first missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
