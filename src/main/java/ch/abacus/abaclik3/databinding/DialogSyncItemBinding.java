/*
 * Holds the view tree of the dialog_sync_item layout: a LinearLayout root and eight children,
 * namely a checkbox, two nested LinearLayouts and five text views. Callers get an instance by
 * inflating through one of the inflate methods, which delegate to bind, or by calling bind on a
 * view they already have. bind checks the eight ids in a fixed sequence and produces a complete
 * binding or a NullPointerException naming the first absent id.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

/**
 * Fields are public and final, so callers read views directly but cannot swap them after bind has
 * built the instance.
 */
public final class DialogSyncItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox chkWorkItem;

  @NonNull
  public final TextView endTime;

  @NonNull
  public final LinearLayout inOutLayout;

  @NonNull
  public final TextView startTime;

  @NonNull
  public final LinearLayout timesheetLayout;

  @NonNull
  public final TextView txtActivity;

  @NonNull
  public final TextView txtPeriodTime;

  @NonNull
  public final TextView txtProject;

  private DialogSyncItemBinding(@NonNull LinearLayout rootView, @NonNull CheckBox chkWorkItem,
      @NonNull TextView endTime, @NonNull LinearLayout inOutLayout, @NonNull TextView startTime,
      @NonNull LinearLayout timesheetLayout, @NonNull TextView txtActivity,
      @NonNull TextView txtPeriodTime, @NonNull TextView txtProject) {
    this.rootView = rootView;
    this.chkWorkItem = chkWorkItem;
    this.endTime = endTime;
    this.inOutLayout = inOutLayout;
    this.startTime = startTime;
    this.timesheetLayout = timesheetLayout;
    this.txtActivity = txtActivity;
    this.txtPeriodTime = txtPeriodTime;
    this.txtProject = txtProject;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSyncItemBinding inflate(@NonNull LayoutInflater inflater) {
    // This shortcut inflates with no parent, so the root has no container-derived layout
    // parameters and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSyncItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater here. Passing parent with false still lets the root
    // pick up layout parameters matching that container.
    View root = inflater.inflate(R.layout.dialog_sync_item, parent, false);
    if (attachToParent) {
      // This runs only for attachToParent true and needs a non-null parent; a null parent throws
      // here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSyncItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Breaking out of this labeled block is the only way to reach the error path, and id then
    // holds the failing lookup's id.
    missingId: {
      id = R.id.chk_work_item;
      // A view under the root with this id but of a type other than CheckBox causes a
      // ClassCastException at this assignment instead of a null result.
      CheckBox chkWorkItem = rootView.findViewById(id);
      if (chkWorkItem == null) {
        break missingId;
      }

      id = R.id.endTime;
      TextView endTime = rootView.findViewById(id);
      if (endTime == null) {
        break missingId;
      }

      id = R.id.inOutLayout;
      LinearLayout inOutLayout = rootView.findViewById(id);
      if (inOutLayout == null) {
        break missingId;
      }

      id = R.id.startTime;
      TextView startTime = rootView.findViewById(id);
      if (startTime == null) {
        break missingId;
      }

      id = R.id.timesheetLayout;
      LinearLayout timesheetLayout = rootView.findViewById(id);
      if (timesheetLayout == null) {
        break missingId;
      }

      id = R.id.txt_activity;
      TextView txtActivity = rootView.findViewById(id);
      if (txtActivity == null) {
        break missingId;
      }

      id = R.id.txt_periodTime;
      TextView txtPeriodTime = rootView.findViewById(id);
      if (txtPeriodTime == null) {
        break missingId;
      }

      id = R.id.txt_project;
      TextView txtProject = rootView.findViewById(id);
      if (txtProject == null) {
        break missingId;
      }

      // Reached only after all eight lookups return non-null. The root must be a LinearLayout for
      // the cast to succeed.
      return new DialogSyncItemBinding((LinearLayout) rootView, chkWorkItem, endTime, inOutLayout,
          startTime, timesheetLayout, txtActivity, txtPeriodTime, txtProject);
    }
    // Because lookups stop at the first miss, a layout lacking both chk_work_item and endTime
    // reports only chk_work_item.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
