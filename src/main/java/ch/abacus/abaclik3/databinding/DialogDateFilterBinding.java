/*
 * Inflates or wraps the dialog_date_filter layout and exposes four pairs of views, with one
 * RelativeLayout and one TextView each for the daily, monthly, weekly and year entries. inflate
 * delegates to bind. bind checks the eight ids pair by pair in that order and throws for the first
 * one that is absent, so a returned binding has all eight views set.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class DialogDateFilterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each RelativeLayout field pairs with the TextView field after it. Both are looked up directly
   * from the root, so bind succeeds whether or not the TextView sits inside its RelativeLayout.
   */
  @NonNull
  public final RelativeLayout dailyFilterLayoutView;

  @NonNull
  public final TextView dailyFilterTextView;

  @NonNull
  public final RelativeLayout monthlyFilterLayoutView;

  @NonNull
  public final TextView monthlyFilterTextView;

  @NonNull
  public final RelativeLayout weeklyFilterLayoutView;

  @NonNull
  public final TextView weeklyFilterTextView;

  @NonNull
  public final RelativeLayout yearFilterLayoutView;

  @NonNull
  public final TextView yearFilterTextView;

  /**
   * Private constructor reached only from bind. The argument order, daily, monthly, weekly, year
   * with layout before text, must match bind's return statement.
   */
  private DialogDateFilterBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout dailyFilterLayoutView, @NonNull TextView dailyFilterTextView,
      @NonNull RelativeLayout monthlyFilterLayoutView, @NonNull TextView monthlyFilterTextView,
      @NonNull RelativeLayout weeklyFilterLayoutView, @NonNull TextView weeklyFilterTextView,
      @NonNull RelativeLayout yearFilterLayoutView, @NonNull TextView yearFilterTextView) {
    this.rootView = rootView;
    this.dailyFilterLayoutView = dailyFilterLayoutView;
    this.dailyFilterTextView = dailyFilterTextView;
    this.monthlyFilterLayoutView = monthlyFilterLayoutView;
    this.monthlyFilterTextView = monthlyFilterTextView;
    this.weeklyFilterLayoutView = weeklyFilterLayoutView;
    this.weeklyFilterTextView = weeklyFilterTextView;
    this.yearFilterLayoutView = yearFilterLayoutView;
    this.yearFilterTextView = yearFilterTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so layout parameters declared on the root LinearLayout are not
   * resolved against any container.
   */
  @NonNull
  public static DialogDateFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDateFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so bind receives the LinearLayout root. Unless attachToParent
    // adds it, parent only supplies layout parameters.
    View root = inflater.inflate(R.layout.dialog_date_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDateFilterBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Example: with the daily and monthly views present but weeklyFilterLayoutView absent, the
    // fifth check breaks with id set to R.id.weeklyFilterLayoutView, and the last three lookups
    // never run.
    missingId: {
      id = R.id.dailyFilterLayoutView;
      RelativeLayout dailyFilterLayoutView = rootView.findViewById(id);
      if (dailyFilterLayoutView == null) {
        break missingId;
      }

      id = R.id.dailyFilterTextView;
      TextView dailyFilterTextView = rootView.findViewById(id);
      if (dailyFilterTextView == null) {
        break missingId;
      }

      id = R.id.monthlyFilterLayoutView;
      RelativeLayout monthlyFilterLayoutView = rootView.findViewById(id);
      if (monthlyFilterLayoutView == null) {
        break missingId;
      }

      id = R.id.monthlyFilterTextView;
      TextView monthlyFilterTextView = rootView.findViewById(id);
      if (monthlyFilterTextView == null) {
        break missingId;
      }

      id = R.id.weeklyFilterLayoutView;
      RelativeLayout weeklyFilterLayoutView = rootView.findViewById(id);
      if (weeklyFilterLayoutView == null) {
        break missingId;
      }

      id = R.id.weeklyFilterTextView;
      TextView weeklyFilterTextView = rootView.findViewById(id);
      if (weeklyFilterTextView == null) {
        break missingId;
      }

      id = R.id.yearFilterLayoutView;
      RelativeLayout yearFilterLayoutView = rootView.findViewById(id);
      if (yearFilterLayoutView == null) {
        break missingId;
      }

      id = R.id.yearFilterTextView;
      TextView yearFilterTextView = rootView.findViewById(id);
      if (yearFilterTextView == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise this cast throws ClassCastException after all
      // eight children were found.
      return new DialogDateFilterBinding((LinearLayout) rootView, dailyFilterLayoutView,
          dailyFilterTextView, monthlyFilterLayoutView, monthlyFilterTextView,
          weeklyFilterLayoutView, weeklyFilterTextView, yearFilterLayoutView, yearFilterTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
