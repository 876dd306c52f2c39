/*
 * Binds the dialog_pick_card_expiration layout: month and year TextViews, two GridLayouts of month
 * and year buttons, a LinearLayout named numbers, and a ViewSwitcher, all under a LinearLayout
 * root. bind resolves the six children in order, month first and yearButtons last, and builds the
 * holder only after all have been found, so every public field is non-null. The GridLayout type is
 * the androidx one, so a view of the platform GridLayout class under these ids would fail the
 * typed assignment.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.gridlayout.widget.GridLayout;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class DialogPickCardExpirationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView month;

  @NonNull
  public final GridLayout monthButtons;

  @NonNull
  public final LinearLayout numbers;

  @NonNull
  public final ViewSwitcher switcher;

  @NonNull
  public final TextView year;

  @NonNull
  public final GridLayout yearButtons;

  /**
   * The constructor only stores references. It is private so that bind stays the only way to get
   * an instance.
   */
  private DialogPickCardExpirationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView month, @NonNull GridLayout monthButtons, @NonNull LinearLayout numbers,
      @NonNull ViewSwitcher switcher, @NonNull TextView year, @NonNull GridLayout yearButtons) {
    this.rootView = rootView;
    this.month = month;
    this.monthButtons = monthButtons;
    this.numbers = numbers;
    this.switcher = switcher;
    this.year = year;
    this.yearButtons = yearButtons;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPickCardExpirationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPickCardExpirationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.dialog_pick_card_expiration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPickCardExpirationBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      TextView month = rootView.findViewById(R.id.month);
      if (month == null) {
        id = R.id.month;
        break missingId;
      }
      GridLayout monthButtons = rootView.findViewById(R.id.monthButtons);
      if (monthButtons == null) {
        id = R.id.monthButtons;
        break missingId;
      }
      LinearLayout numbers = rootView.findViewById(R.id.numbers);
      if (numbers == null) {
        id = R.id.numbers;
        break missingId;
      }
      ViewSwitcher switcher = rootView.findViewById(R.id.switcher);
      if (switcher == null) {
        id = R.id.switcher;
        break missingId;
      }
      // If only year and yearButtons were absent, the month fields would already be found but
      // thrown away, because the exception leaves bind before the holder exists.
      TextView year = rootView.findViewById(R.id.year);
      if (year == null) {
        id = R.id.year;
        break missingId;
      }
      GridLayout yearButtons = rootView.findViewById(R.id.yearButtons);
      if (yearButtons == null) {
        id = R.id.yearButtons;
        break missingId;
      }
      return new DialogPickCardExpirationBinding((LinearLayout) rootView, month, monthButtons,
          numbers, switcher, year, yearButtons);
    }
    // Only one id is named per failure, so after one absent view is added to the layout, the next
    // absent one shows up on the following run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
