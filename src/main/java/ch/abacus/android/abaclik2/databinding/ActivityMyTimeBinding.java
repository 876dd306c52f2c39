/*
 * Binds the my time layout: a LinearLayout root with three LinearLayout children and one TextView.
 * Callers get an instance from inflate, which inflates R.layout.activity_my_time, or from bind on
 * an existing tree. bind checks the four child IDs in field order, throws on the first one that is
 * absent and names it, and otherwise wraps the views.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class ActivityMyTimeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout gotoAbsences;

  @NonNull
  public final LinearLayout gotoBalances;

  @NonNull
  public final LinearLayout gotoReportFinished;

  @NonNull
  public final TextView lastReportFinished;

  /**
   * Same object as rootView, obtained by casting the root instead of by a lookup.
   */
  @NonNull
  public final LinearLayout listRootLayout;

  private ActivityMyTimeBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout gotoAbsences,
      @NonNull LinearLayout gotoBalances, @NonNull LinearLayout gotoReportFinished,
      @NonNull TextView lastReportFinished, @NonNull LinearLayout listRootLayout) {
    this.rootView = rootView;
    this.gotoAbsences = gotoAbsences;
    this.gotoBalances = gotoBalances;
    this.gotoReportFinished = gotoReportFinished;
    this.lastReportFinished = lastReportFinished;
    this.listRootLayout = listRootLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMyTimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMyTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a parent given and attachToRoot false, the root takes its layout params from that
    // parent. If attaching is asked for, it is done by hand just below and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_my_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMyTimeBinding bind(@NonNull View rootView) {
    int id;
    // A break skips the return and jumps to the throw after this block. id is reassigned before
    // each lookup, so the message names the failing view: a missing last_report_finished is
    // reported even when the three rows before it were found.
    missingId: {
      id = R.id.goto_absences;
      LinearLayout gotoAbsences = rootView.findViewById(id);
      if (gotoAbsences == null) {
        break missingId;
      }

      id = R.id.goto_balances;
      LinearLayout gotoBalances = rootView.findViewById(id);
      if (gotoBalances == null) {
        break missingId;
      }

      id = R.id.goto_report_finished;
      LinearLayout gotoReportFinished = rootView.findViewById(id);
      if (gotoReportFinished == null) {
        break missingId;
      }

      id = R.id.last_report_finished;
      TextView lastReportFinished = rootView.findViewById(id);
      if (lastReportFinished == null) {
        break missingId;
      }

      // The root is cast only after all four lookups pass, so a root of another type surfaces as
      // ClassCastException rather than as a missing ID.
      LinearLayout listRootLayout = (LinearLayout) rootView;

      return new ActivityMyTimeBinding((LinearLayout) rootView, gotoAbsences, gotoBalances,
          gotoReportFinished, lastReportFinished, listRootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
