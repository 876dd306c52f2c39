/*
 * Holds typed references to the views of the activity_ess_balances layout, so that callers can
 * reach every view without looking it up themselves. A caller either calls inflate, which inflates
 * the layout and passes its root to bind, or calls bind directly on a root it already has. bind
 * looks up each required id below that root and wraps two nested sub-layouts in
 * EssBalanceDetailsBinding objects. Only when every lookup succeeds does it call the private
 * constructor, which stores the references in final fields; any missing id instead ends binding
 * with a NullPointerException that names the resource. The root must be a
 * NestedScrollCoordinatorLayout, and that one object is returned by getRoot and also stored in
 * keyboardLayoutContentView.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.NestedScrollCoordinatorLayout;

/**
 * Fulfils the ViewBinding contract by returning the stored root from getRoot. Every field is final
 * and set once in the constructor, so an instance never changes after bind returns. It only holds
 * references to views that belong to one inflated hierarchy, so it stays valid only as long as
 * that hierarchy is in use.
 */
public final class ActivityEssBalancesBinding implements ViewBinding {
  /**
   * The view passed to bind, already cast to NestedScrollCoordinatorLayout. It is kept private and
   * exposed only through getRoot; keyboardLayoutContentView holds the same object.
   */
  @NonNull
  private final NestedScrollCoordinatorLayout rootView;

  /**
   * Found by the id activity_ess_balance_layout anywhere in the tree under the root, including the
   * root itself. Like every other public field here, it is non-null because bind checks each
   * lookup before constructing.
   */
  @NonNull
  public final LinearLayout activityEssBalanceLayout;

  /**
   * The class only stores this SwipeRefreshLayout and never sets a listener or refresh state on
   * it, so any refresh handling has to be wired up by the code that owns this object.
   */
  @NonNull
  public final SwipeRefreshLayout activityEssBalanceRefreshLayout;

  @NonNull
  public final RelativeLayout essBalanceContainerDifference;

  @NonNull
  public final RelativeLayout essBalanceContainerTargetTime;

  @NonNull
  public final RelativeLayout essBalanceContainerWorkTime;

  @NonNull
  public final LinearLayout essBalanceOverviewBalancesContainer;

  /**
   * This value view and the two after it, with the _label and _sign ids, are three separate
   * TextViews. The class sets no text on any of them, so what each one shows is up to the code
   * that fills them.
   */
  @NonNull
  public final TextView essBalanceOverviewDifference;

  @NonNull
  public final TextView essBalanceOverviewDifferenceLabel;

  @NonNull
  public final TextView essBalanceOverviewDifferenceSign;

  @NonNull
  public final TextView essBalanceOverviewExtraHours;

  @NonNull
  public final RelativeLayout essBalanceOverviewExtraHoursContainer;

  @NonNull
  public final TextView essBalanceOverviewFlextime;

  @NonNull
  public final LinearLayout essBalanceOverviewFlextimeLayout;

  @NonNull
  public final TextView essBalanceOverviewHolidayAmount;

  /**
   * The holiday balance value, label and sign, and the year-end triple that follows, are distinct
   * views with their own ids, so each must be updated on its own.
   */
  @NonNull
  public final TextView essBalanceOverviewHolidayBalance;

  @NonNull
  public final TextView essBalanceOverviewHolidayBalanceLabel;

  @NonNull
  public final TextView essBalanceOverviewHolidayBalanceSign;

  @NonNull
  public final TextView essBalanceOverviewHolidayBalanceYearEnd;

  @NonNull
  public final TextView essBalanceOverviewHolidayBalanceYearEndLabel;

  @NonNull
  public final TextView essBalanceOverviewHolidayBalanceYearEndSign;

  @NonNull
  public final LinearLayout essBalanceOverviewHolidayContainer;

  @NonNull
  public final LinearLayout essBalanceOverviewHolidayContainerWithoutDetails;

  /**
   * Typed as EssBalanceDetailsBinding rather than as a view. bind finds the view with the id
   * ess_balance_overview_holiday_details and builds this object from it through
   * EssBalanceDetailsBinding.bind.
   */
  @NonNull
  public final EssBalanceDetailsBinding essBalanceOverviewHolidayDetails;

  @NonNull
  public final LinearLayout essBalanceOverviewHolidayLayout;

  @NonNull
  public final TextView essBalanceOverviewHolidayTaken;

  @NonNull
  public final TextView essBalanceOverviewHolidayValueYearEnd;

  @NonNull
  public final TextView essBalanceOverviewMessage;

  @NonNull
  public final TextView essBalanceOverviewOvertime;

  @NonNull
  public final RelativeLayout essBalanceOverviewOvertimeContainer;

  @NonNull
  public final LinearLayout essBalanceOverviewOvertimeLayout;

  @NonNull
  public final TextView essBalanceOverviewOvertimeTotal;

  @NonNull
  public final RelativeLayout essBalanceOverviewOvertimeTotalContainer;

  @NonNull
  public final TextView essBalanceOverviewOvertimeTotalLabel;

  @NonNull
  public final TextView essBalanceOverviewOvertimeTotalSign;

  @NonNull
  public final LinearLayout essBalanceOverviewSaldoContainer;

  @NonNull
  public final TextView essBalanceOverviewTargetTime;

  @NonNull
  public final TextView essBalanceOverviewTitleBalancesAt;

  @NonNull
  public final TextView essBalanceOverviewTitleHolidayPer;

  @NonNull
  public final TextView essBalanceOverviewTitleSaldo;

  @NonNull
  public final TextView essBalanceOverviewTitleValuesPer;

  @NonNull
  public final LinearLayout essBalanceOverviewValueContainer;

  @NonNull
  public final LinearLayout essBalanceOverviewValueLayout;

  /**
   * A second EssBalanceDetailsBinding instance of the same class as
   * essBalanceOverviewHolidayDetails. It is built from the view with the id
   * ess_balance_overview_values_details, so the two objects come from different found views.
   */
  @NonNull
  public final EssBalanceDetailsBinding essBalanceOverviewValuesDetails;

  @NonNull
  public final TextView essBalanceOverviewWorkTime;

  @NonNull
  public final LinearLayout essBalanceOverviewWorkTimeContainer;

  @NonNull
  public final TextView essBalanceOverviewWorkTimeLabel;

  /**
   * Not looked up by id: bind stores the root view itself here, so this is the same object that
   * getRoot returns.
   */
  @NonNull
  public final NestedScrollCoordinatorLayout keyboardLayoutContentView;

  /**
   * Private, so bind is the only way to get an instance, and bind calls this only after every view
   * has been found. The arguments are stored without any checks. Many parameters share the type
   * TextView or LinearLayout, so the argument order in bind must match this list exactly: a
   * swapped pair would still compile but would put the wrong view in a field.
   */
  private ActivityEssBalancesBinding(@NonNull NestedScrollCoordinatorLayout rootView,
      @NonNull LinearLayout activityEssBalanceLayout,
      @NonNull SwipeRefreshLayout activityEssBalanceRefreshLayout,
      @NonNull RelativeLayout essBalanceContainerDifference,
      @NonNull RelativeLayout essBalanceContainerTargetTime,
      @NonNull RelativeLayout essBalanceContainerWorkTime,
      @NonNull LinearLayout essBalanceOverviewBalancesContainer,
      @NonNull TextView essBalanceOverviewDifference,
      @NonNull TextView essBalanceOverviewDifferenceLabel,
      @NonNull TextView essBalanceOverviewDifferenceSign,
      @NonNull TextView essBalanceOverviewExtraHours,
      @NonNull RelativeLayout essBalanceOverviewExtraHoursContainer,
      @NonNull TextView essBalanceOverviewFlextime, @NonNull LinearLayout essBalanceOverviewFlextimeLayout,
      @NonNull TextView essBalanceOverviewHolidayAmount,
      @NonNull TextView essBalanceOverviewHolidayBalance,
      @NonNull TextView essBalanceOverviewHolidayBalanceLabel,
      @NonNull TextView essBalanceOverviewHolidayBalanceSign,
      @NonNull TextView essBalanceOverviewHolidayBalanceYearEnd,
      @NonNull TextView essBalanceOverviewHolidayBalanceYearEndLabel,
      @NonNull TextView essBalanceOverviewHolidayBalanceYearEndSign,
      @NonNull LinearLayout essBalanceOverviewHolidayContainer,
      @NonNull LinearLayout essBalanceOverviewHolidayContainerWithoutDetails,
      @NonNull EssBalanceDetailsBinding essBalanceOverviewHolidayDetails,
      @NonNull LinearLayout essBalanceOverviewHolidayLayout,
      @NonNull TextView essBalanceOverviewHolidayTaken,
      @NonNull TextView essBalanceOverviewHolidayValueYearEnd,
      @NonNull TextView essBalanceOverviewMessage, @NonNull TextView essBalanceOverviewOvertime,
      @NonNull RelativeLayout essBalanceOverviewOvertimeContainer,
      @NonNull LinearLayout essBalanceOverviewOvertimeLayout,
      @NonNull TextView essBalanceOverviewOvertimeTotal,
      @NonNull RelativeLayout essBalanceOverviewOvertimeTotalContainer,
      @NonNull TextView essBalanceOverviewOvertimeTotalLabel,
      @NonNull TextView essBalanceOverviewOvertimeTotalSign,
      @NonNull LinearLayout essBalanceOverviewSaldoContainer,
      @NonNull TextView essBalanceOverviewTargetTime,
      @NonNull TextView essBalanceOverviewTitleBalancesAt,
      @NonNull TextView essBalanceOverviewTitleHolidayPer,
      @NonNull TextView essBalanceOverviewTitleSaldo,
      @NonNull TextView essBalanceOverviewTitleValuesPer,
      @NonNull LinearLayout essBalanceOverviewValueContainer,
      @NonNull LinearLayout essBalanceOverviewValueLayout,
      @NonNull EssBalanceDetailsBinding essBalanceOverviewValuesDetails,
      @NonNull TextView essBalanceOverviewWorkTime,
      @NonNull LinearLayout essBalanceOverviewWorkTimeContainer,
      @NonNull TextView essBalanceOverviewWorkTimeLabel,
      @NonNull NestedScrollCoordinatorLayout keyboardLayoutContentView) {
    // Receives the root that bind has already cast; the last parameter, keyboardLayoutContentView,
    // is the same object.
    this.rootView = rootView;
    this.activityEssBalanceLayout = activityEssBalanceLayout;
    this.activityEssBalanceRefreshLayout = activityEssBalanceRefreshLayout;
    this.essBalanceContainerDifference = essBalanceContainerDifference;
    this.essBalanceContainerTargetTime = essBalanceContainerTargetTime;
    this.essBalanceContainerWorkTime = essBalanceContainerWorkTime;
    this.essBalanceOverviewBalancesContainer = essBalanceOverviewBalancesContainer;
    this.essBalanceOverviewDifference = essBalanceOverviewDifference;
    this.essBalanceOverviewDifferenceLabel = essBalanceOverviewDifferenceLabel;
    this.essBalanceOverviewDifferenceSign = essBalanceOverviewDifferenceSign;
    this.essBalanceOverviewExtraHours = essBalanceOverviewExtraHours;
    this.essBalanceOverviewExtraHoursContainer = essBalanceOverviewExtraHoursContainer;
    this.essBalanceOverviewFlextime = essBalanceOverviewFlextime;
    this.essBalanceOverviewFlextimeLayout = essBalanceOverviewFlextimeLayout;
    this.essBalanceOverviewHolidayAmount = essBalanceOverviewHolidayAmount;
    this.essBalanceOverviewHolidayBalance = essBalanceOverviewHolidayBalance;
    this.essBalanceOverviewHolidayBalanceLabel = essBalanceOverviewHolidayBalanceLabel;
    this.essBalanceOverviewHolidayBalanceSign = essBalanceOverviewHolidayBalanceSign;
    this.essBalanceOverviewHolidayBalanceYearEnd = essBalanceOverviewHolidayBalanceYearEnd;
    this.essBalanceOverviewHolidayBalanceYearEndLabel = essBalanceOverviewHolidayBalanceYearEndLabel;
    this.essBalanceOverviewHolidayBalanceYearEndSign = essBalanceOverviewHolidayBalanceYearEndSign;
    this.essBalanceOverviewHolidayContainer = essBalanceOverviewHolidayContainer;
    this.essBalanceOverviewHolidayContainerWithoutDetails = essBalanceOverviewHolidayContainerWithoutDetails;
    this.essBalanceOverviewHolidayDetails = essBalanceOverviewHolidayDetails;
    this.essBalanceOverviewHolidayLayout = essBalanceOverviewHolidayLayout;
    this.essBalanceOverviewHolidayTaken = essBalanceOverviewHolidayTaken;
    this.essBalanceOverviewHolidayValueYearEnd = essBalanceOverviewHolidayValueYearEnd;
    this.essBalanceOverviewMessage = essBalanceOverviewMessage;
    this.essBalanceOverviewOvertime = essBalanceOverviewOvertime;
    this.essBalanceOverviewOvertimeContainer = essBalanceOverviewOvertimeContainer;
    this.essBalanceOverviewOvertimeLayout = essBalanceOverviewOvertimeLayout;
    this.essBalanceOverviewOvertimeTotal = essBalanceOverviewOvertimeTotal;
    this.essBalanceOverviewOvertimeTotalContainer = essBalanceOverviewOvertimeTotalContainer;
    this.essBalanceOverviewOvertimeTotalLabel = essBalanceOverviewOvertimeTotalLabel;
    this.essBalanceOverviewOvertimeTotalSign = essBalanceOverviewOvertimeTotalSign;
    this.essBalanceOverviewSaldoContainer = essBalanceOverviewSaldoContainer;
    this.essBalanceOverviewTargetTime = essBalanceOverviewTargetTime;
    this.essBalanceOverviewTitleBalancesAt = essBalanceOverviewTitleBalancesAt;
    this.essBalanceOverviewTitleHolidayPer = essBalanceOverviewTitleHolidayPer;
    this.essBalanceOverviewTitleSaldo = essBalanceOverviewTitleSaldo;
    this.essBalanceOverviewTitleValuesPer = essBalanceOverviewTitleValuesPer;
    this.essBalanceOverviewValueContainer = essBalanceOverviewValueContainer;
    this.essBalanceOverviewValueLayout = essBalanceOverviewValueLayout;
    this.essBalanceOverviewValuesDetails = essBalanceOverviewValuesDetails;
    this.essBalanceOverviewWorkTime = essBalanceOverviewWorkTime;
    this.essBalanceOverviewWorkTimeContainer = essBalanceOverviewWorkTimeContainer;
    this.essBalanceOverviewWorkTimeLabel = essBalanceOverviewWorkTimeLabel;
    this.keyboardLayoutContentView = keyboardLayoutContentView;
  }

  @Override
  @NonNull
  public NestedScrollCoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEssBalancesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEssBalancesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attaching, even when the caller asks to attach. With a non-null
    // parent, the inflater still builds layout parameters for the root from that parent. Attaching
    // in this call would make inflate return the parent instead of the inflated root, which is why
    // the root is added separately below.
    View root = inflater.inflate(R.layout.activity_ess_balances, parent, false);
    // A parent is required whenever attachToParent is true: with a null parent, addView is called
    // on null and throws before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // The view goes through the same checks whether it was inflated here or handed in by the
    // caller.
    return bind(root);
  }

  @NonNull
  public static ActivityEssBalancesBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // with its id kept for the exception below.
    int id;
    // The only normal exit is the return at the end of this block. Any break skips that return and
    // falls through to the code that builds the exception. The local variables exist only inside
    // the block, so nothing partly bound escapes.
    missingId: {
      // The lookups run in alphabetical order of their ids, and the first one that fails is the
      // only one reported. For example, if both ess_balance_overview_message and
      // ess_balance_overview_work_time are missing, the exception names
      // ess_balance_overview_message, and work_time is never looked up.
      id = R.id.activity_ess_balance_layout;
      // findViewById is generic, so the result is cast on assignment to the declared type. If a
      // view with this id exists but has another type, a ClassCastException is thrown here instead
      // of the missing-id path.
      LinearLayout activityEssBalanceLayout = rootView.findViewById(id);
      if (activityEssBalanceLayout == null) {
        break missingId;
      }

      id = R.id.activity_ess_balance_refresh_layout;
      SwipeRefreshLayout activityEssBalanceRefreshLayout = rootView.findViewById(id);
      if (activityEssBalanceRefreshLayout == null) {
        break missingId;
      }

      // These three RelativeLayout lookups follow the same pattern as the rest: the id is recorded
      // first, then the lookup runs, then the result is checked.
      id = R.id.ess_balance_container_difference;
      RelativeLayout essBalanceContainerDifference = rootView.findViewById(id);
      if (essBalanceContainerDifference == null) {
        break missingId;
      }

      id = R.id.ess_balance_container_target_time;
      RelativeLayout essBalanceContainerTargetTime = rootView.findViewById(id);
      if (essBalanceContainerTargetTime == null) {
        break missingId;
      }

      id = R.id.ess_balance_container_work_time;
      RelativeLayout essBalanceContainerWorkTime = rootView.findViewById(id);
      if (essBalanceContainerWorkTime == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_balances_container;
      LinearLayout essBalanceOverviewBalancesContainer = rootView.findViewById(id);
      if (essBalanceOverviewBalancesContainer == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_difference;
      TextView essBalanceOverviewDifference = rootView.findViewById(id);
      if (essBalanceOverviewDifference == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_difference_label;
      TextView essBalanceOverviewDifferenceLabel = rootView.findViewById(id);
      if (essBalanceOverviewDifferenceLabel == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_difference_sign;
      TextView essBalanceOverviewDifferenceSign = rootView.findViewById(id);
      if (essBalanceOverviewDifferenceSign == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_extra_hours;
      TextView essBalanceOverviewExtraHours = rootView.findViewById(id);
      if (essBalanceOverviewExtraHours == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_extra_hours_container;
      RelativeLayout essBalanceOverviewExtraHoursContainer = rootView.findViewById(id);
      if (essBalanceOverviewExtraHoursContainer == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_flextime;
      TextView essBalanceOverviewFlextime = rootView.findViewById(id);
      if (essBalanceOverviewFlextime == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_flextime_layout;
      LinearLayout essBalanceOverviewFlextimeLayout = rootView.findViewById(id);
      if (essBalanceOverviewFlextimeLayout == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_holiday_amount;
      TextView essBalanceOverviewHolidayAmount = rootView.findViewById(id);
      if (essBalanceOverviewHolidayAmount == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_holiday_balance;
      TextView essBalanceOverviewHolidayBalance = rootView.findViewById(id);
      if (essBalanceOverviewHolidayBalance == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_holiday_balance_label;
      TextView essBalanceOverviewHolidayBalanceLabel = rootView.findViewById(id);
      if (essBalanceOverviewHolidayBalanceLabel == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_holiday_balance_sign;
      TextView essBalanceOverviewHolidayBalanceSign = rootView.findViewById(id);
      if (essBalanceOverviewHolidayBalanceSign == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_holiday_balance_year_end;
      TextView essBalanceOverviewHolidayBalanceYearEnd = rootView.findViewById(id);
      if (essBalanceOverviewHolidayBalanceYearEnd == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_holiday_balance_year_end_label;
      TextView essBalanceOverviewHolidayBalanceYearEndLabel = rootView.findViewById(id);
      if (essBalanceOverviewHolidayBalanceYearEndLabel == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_holiday_balance_year_end_sign;
      TextView essBalanceOverviewHolidayBalanceYearEndSign = rootView.findViewById(id);
      if (essBalanceOverviewHolidayBalanceYearEndSign == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_holiday_container;
      LinearLayout essBalanceOverviewHolidayContainer = rootView.findViewById(id);
      if (essBalanceOverviewHolidayContainer == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_holiday_container_without_details;
      LinearLayout essBalanceOverviewHolidayContainerWithoutDetails = rootView.findViewById(id);
      if (essBalanceOverviewHolidayContainerWithoutDetails == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_holiday_details;
      // Looked up as a plain View, because it is only handed to EssBalanceDetailsBinding.bind. So
      // any view type with this id passes the null check here.
      View essBalanceOverviewHolidayDetails = rootView.findViewById(id);
      if (essBalanceOverviewHolidayDetails == null) {
        break missingId;
      }
      // The nested binding is built as soon as its view is found, before the remaining lookups. If
      // it throws, its exception reaches the caller, and the ids later in the order are never
      // checked.
      EssBalanceDetailsBinding binding_essBalanceOverviewHolidayDetails = EssBalanceDetailsBinding.bind(essBalanceOverviewHolidayDetails);

      id = R.id.ess_balance_overview_holiday_layout;
      LinearLayout essBalanceOverviewHolidayLayout = rootView.findViewById(id);
      if (essBalanceOverviewHolidayLayout == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_holiday_taken;
      TextView essBalanceOverviewHolidayTaken = rootView.findViewById(id);
      if (essBalanceOverviewHolidayTaken == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_holiday_value_year_end;
      TextView essBalanceOverviewHolidayValueYearEnd = rootView.findViewById(id);
      if (essBalanceOverviewHolidayValueYearEnd == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_message;
      TextView essBalanceOverviewMessage = rootView.findViewById(id);
      if (essBalanceOverviewMessage == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_overtime;
      TextView essBalanceOverviewOvertime = rootView.findViewById(id);
      if (essBalanceOverviewOvertime == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_overtime_container;
      RelativeLayout essBalanceOverviewOvertimeContainer = rootView.findViewById(id);
      if (essBalanceOverviewOvertimeContainer == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_overtime_layout;
      LinearLayout essBalanceOverviewOvertimeLayout = rootView.findViewById(id);
      if (essBalanceOverviewOvertimeLayout == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_overtime_total;
      TextView essBalanceOverviewOvertimeTotal = rootView.findViewById(id);
      if (essBalanceOverviewOvertimeTotal == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_overtime_total_container;
      RelativeLayout essBalanceOverviewOvertimeTotalContainer = rootView.findViewById(id);
      if (essBalanceOverviewOvertimeTotalContainer == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_overtime_total_label;
      TextView essBalanceOverviewOvertimeTotalLabel = rootView.findViewById(id);
      if (essBalanceOverviewOvertimeTotalLabel == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_overtime_total_sign;
      TextView essBalanceOverviewOvertimeTotalSign = rootView.findViewById(id);
      if (essBalanceOverviewOvertimeTotalSign == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_saldo_container;
      LinearLayout essBalanceOverviewSaldoContainer = rootView.findViewById(id);
      if (essBalanceOverviewSaldoContainer == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_target_time;
      TextView essBalanceOverviewTargetTime = rootView.findViewById(id);
      if (essBalanceOverviewTargetTime == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_title_balances_at;
      TextView essBalanceOverviewTitleBalancesAt = rootView.findViewById(id);
      if (essBalanceOverviewTitleBalancesAt == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_title_holiday_per;
      TextView essBalanceOverviewTitleHolidayPer = rootView.findViewById(id);
      if (essBalanceOverviewTitleHolidayPer == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_title_saldo;
      TextView essBalanceOverviewTitleSaldo = rootView.findViewById(id);
      if (essBalanceOverviewTitleSaldo == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_title_values_per;
      TextView essBalanceOverviewTitleValuesPer = rootView.findViewById(id);
      if (essBalanceOverviewTitleValuesPer == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_value_container;
      LinearLayout essBalanceOverviewValueContainer = rootView.findViewById(id);
      if (essBalanceOverviewValueContainer == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_value_layout;
      LinearLayout essBalanceOverviewValueLayout = rootView.findViewById(id);
      if (essBalanceOverviewValueLayout == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_values_details;
      // Same handling as the holiday details: a plain View that is only checked for null, then
      // wrapped in its own EssBalanceDetailsBinding.
      View essBalanceOverviewValuesDetails = rootView.findViewById(id);
      if (essBalanceOverviewValuesDetails == null) {
        break missingId;
      }
      // Produces a separate instance from binding_essBalanceOverviewHolidayDetails, built from a
      // different found view.
      EssBalanceDetailsBinding binding_essBalanceOverviewValuesDetails = EssBalanceDetailsBinding.bind(essBalanceOverviewValuesDetails);

      id = R.id.ess_balance_overview_work_time;
      TextView essBalanceOverviewWorkTime = rootView.findViewById(id);
      if (essBalanceOverviewWorkTime == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_work_time_container;
      LinearLayout essBalanceOverviewWorkTimeContainer = rootView.findViewById(id);
      if (essBalanceOverviewWorkTimeContainer == null) {
        break missingId;
      }

      id = R.id.ess_balance_overview_work_time_label;
      TextView essBalanceOverviewWorkTimeLabel = rootView.findViewById(id);
      if (essBalanceOverviewWorkTimeLabel == null) {
        break missingId;
      }

      // The cast happens only after every id has been found, so when a view is missing, the
      // missing-id exception is raised instead of a ClassCastException. If all ids are present but
      // the root is not a NestedScrollCoordinatorLayout, this cast throws.
      NestedScrollCoordinatorLayout keyboardLayoutContentView = (NestedScrollCoordinatorLayout) rootView;

      // The arguments follow the constructor's parameter list one for one. The root is cast a
      // second time here, and the resulting object is also the one passed last as
      // keyboardLayoutContentView.
      return new ActivityEssBalancesBinding((NestedScrollCoordinatorLayout) rootView,
          activityEssBalanceLayout, activityEssBalanceRefreshLayout, essBalanceContainerDifference,
          essBalanceContainerTargetTime, essBalanceContainerWorkTime,
          essBalanceOverviewBalancesContainer, essBalanceOverviewDifference,
          essBalanceOverviewDifferenceLabel, essBalanceOverviewDifferenceSign,
          essBalanceOverviewExtraHours, essBalanceOverviewExtraHoursContainer,
          essBalanceOverviewFlextime, essBalanceOverviewFlextimeLayout,
          essBalanceOverviewHolidayAmount, essBalanceOverviewHolidayBalance,
          essBalanceOverviewHolidayBalanceLabel, essBalanceOverviewHolidayBalanceSign,
          essBalanceOverviewHolidayBalanceYearEnd, essBalanceOverviewHolidayBalanceYearEndLabel,
          essBalanceOverviewHolidayBalanceYearEndSign, essBalanceOverviewHolidayContainer,
          essBalanceOverviewHolidayContainerWithoutDetails,
          binding_essBalanceOverviewHolidayDetails, essBalanceOverviewHolidayLayout,
          essBalanceOverviewHolidayTaken, essBalanceOverviewHolidayValueYearEnd,
          essBalanceOverviewMessage, essBalanceOverviewOvertime,
          essBalanceOverviewOvertimeContainer, essBalanceOverviewOvertimeLayout,
          essBalanceOverviewOvertimeTotal, essBalanceOverviewOvertimeTotalContainer,
          essBalanceOverviewOvertimeTotalLabel, essBalanceOverviewOvertimeTotalSign,
          essBalanceOverviewSaldoContainer, essBalanceOverviewTargetTime,
          essBalanceOverviewTitleBalancesAt, essBalanceOverviewTitleHolidayPer,
          essBalanceOverviewTitleSaldo, essBalanceOverviewTitleValuesPer,
          essBalanceOverviewValueContainer, essBalanceOverviewValueLayout,
          binding_essBalanceOverviewValuesDetails, essBalanceOverviewWorkTime,
          essBalanceOverviewWorkTimeContainer, essBalanceOverviewWorkTimeLabel,
          keyboardLayoutContentView);
    }
    // id still holds the id of the lookup that failed, because each id is assigned before its
    // lookup and the break happens right after the failed check. getResourceName turns it into a
    // name of the form package:id/ess_balance_overview_message. If the id has no resource entry,
    // getResourceName throws Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as an exception carrying the resource name, so bind never returns
    // null or an object with a missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
