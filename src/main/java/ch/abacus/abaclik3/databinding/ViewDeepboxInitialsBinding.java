/*
 * Gives typed access to a header initials view: a CardView and a text view for the initials, under
 * a RelativeLayout root. The inflate overloads load the initials layout and forward the root to
 * bind, which finds both children and only then builds the binding.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class ViewDeepboxInitialsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView boxImageView;

  @NonNull
  public final TextView headerInitials;

  private ViewDeepboxInitialsBinding(@NonNull RelativeLayout rootView,
      @NonNull CardView boxImageView, @NonNull TextView headerInitials) {
    this.rootView = rootView;
    this.boxImageView = boxImageView;
    this.headerInitials = headerInitials;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDeepboxInitialsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached and attaches with addView only when attachToParent is true; that case needs
   * a non-null parent.
   */
  @NonNull
  public static ViewDeepboxInitialsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_deepbox_initials, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDeepboxInitialsBinding bind(@NonNull View rootView) {
    // id holds the first view ID that could not be found
    int id;
    // id is set before each lookup, so a break keeps the failing ID; with boxImageView found but
    // headerInitials absent, the exception names headerInitials.
    missingId: {
      id = R.id.boxImageView;
      CardView boxImageView = rootView.findViewById(id);
      if (boxImageView == null) {
        break missingId;
      }

      id = R.id.headerInitials;
      TextView headerInitials = rootView.findViewById(id);
      if (headerInitials == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a RelativeLayout.
      return new ViewDeepboxInitialsBinding((RelativeLayout) rootView, boxImageView,
          headerInitials);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
