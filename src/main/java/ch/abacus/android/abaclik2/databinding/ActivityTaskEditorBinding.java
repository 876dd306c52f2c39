/*
 * Binds the task editor screen layout to typed fields. inflate creates the view tree from
 * R.layout.activity_task_editor and hands it to bind. bind looks up each required child by ID in a
 * fixed order and passes them all to the private constructor. Every public field is final and set
 * once there, so a caller gets either a complete binding or a NullPointerException naming the
 * first ID that was not found. The app bar is held as its own DefaultAppbarLayoutBinding rather
 * than as a plain view.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Holds references only and never reads or writes widget contents, so all screen behaviour lives
 * in whoever obtains this object.
 */
public final class ActivityTaskEditorBinding implements ViewBinding {
  /**
   * Top of the inflated tree. bind casts the view it receives to CoordinatorLayout, so that view
   * must be the layout's outermost element.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton taskEditorActionSend;

  /**
   * Nested binding for the included app bar, built in bind from the view found under
   * R.id.task_editor_appbar; the app bar's own children are reached through it.
   */
  @NonNull
  public final DefaultAppbarLayoutBinding taskEditorAppbar;

  @NonNull
  public final CheckBox taskEditorCheckboxReceipt;

  @NonNull
  public final TextInputEditText taskEditorEdittextBody;

  @NonNull
  public final EditText taskEditorEdittextDueDate;

  @NonNull
  public final EditText taskEditorEdittextStartDate;

  @NonNull
  public final EditText taskEditorEdittextSubject;

  @NonNull
  public final RelativeLayout taskEditorFooter;

  @NonNull
  public final TextView taskEditorLabelResponsibility;

  @NonNull
  public final LinearLayout taskEditorLayoutAccount;

  @NonNull
  public final LinearLayout taskEditorLayoutAttachments;

  @NonNull
  public final LinearLayout taskEditorLayoutDueDate;

  @NonNull
  public final LinearLayout taskEditorLayoutResponsibility;

  @NonNull
  public final HorizontalScrollView taskEditorLayoutScrollviewAttachments;

  @NonNull
  public final LinearLayout taskEditorLayoutStartDate;

  @NonNull
  public final LinearLayout taskEditorLayoutTo;

  @NonNull
  public final ScrollView taskEditorMain;

  @NonNull
  public final Spinner taskEditorSpinnerAccount;

  @NonNull
  public final Spinner taskEditorSpinnerResponsibility;

  /**
   * Private, so the only way to get an instance is bind, called directly or through inflate, which
   * has already checked that each argument was found and is non-null.
   */
  private ActivityTaskEditorBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton taskEditorActionSend,
      @NonNull DefaultAppbarLayoutBinding taskEditorAppbar,
      @NonNull CheckBox taskEditorCheckboxReceipt,
      @NonNull TextInputEditText taskEditorEdittextBody,
      @NonNull EditText taskEditorEdittextDueDate, @NonNull EditText taskEditorEdittextStartDate,
      @NonNull EditText taskEditorEdittextSubject, @NonNull RelativeLayout taskEditorFooter,
      @NonNull TextView taskEditorLabelResponsibility, @NonNull LinearLayout taskEditorLayoutAccount,
      @NonNull LinearLayout taskEditorLayoutAttachments,
      @NonNull LinearLayout taskEditorLayoutDueDate,
      @NonNull LinearLayout taskEditorLayoutResponsibility,
      @NonNull HorizontalScrollView taskEditorLayoutScrollviewAttachments,
      @NonNull LinearLayout taskEditorLayoutStartDate, @NonNull LinearLayout taskEditorLayoutTo,
      @NonNull ScrollView taskEditorMain, @NonNull Spinner taskEditorSpinnerAccount,
      @NonNull Spinner taskEditorSpinnerResponsibility) {
    this.rootView = rootView;
    this.taskEditorActionSend = taskEditorActionSend;
    this.taskEditorAppbar = taskEditorAppbar;
    this.taskEditorCheckboxReceipt = taskEditorCheckboxReceipt;
    this.taskEditorEdittextBody = taskEditorEdittextBody;
    this.taskEditorEdittextDueDate = taskEditorEdittextDueDate;
    this.taskEditorEdittextStartDate = taskEditorEdittextStartDate;
    this.taskEditorEdittextSubject = taskEditorEdittextSubject;
    this.taskEditorFooter = taskEditorFooter;
    this.taskEditorLabelResponsibility = taskEditorLabelResponsibility;
    this.taskEditorLayoutAccount = taskEditorLayoutAccount;
    this.taskEditorLayoutAttachments = taskEditorLayoutAttachments;
    this.taskEditorLayoutDueDate = taskEditorLayoutDueDate;
    this.taskEditorLayoutResponsibility = taskEditorLayoutResponsibility;
    this.taskEditorLayoutScrollviewAttachments = taskEditorLayoutScrollviewAttachments;
    this.taskEditorLayoutStartDate = taskEditorLayoutStartDate;
    this.taskEditorLayoutTo = taskEditorLayoutTo;
    this.taskEditorMain = taskEditorMain;
    this.taskEditorSpinnerAccount = taskEditorSpinnerAccount;
    this.taskEditorSpinnerResponsibility = taskEditorSpinnerResponsibility;
  }

  /**
   * Returns the same CoordinatorLayout that bind received; the narrowed return type saves callers
   * a cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent and no attaching, so the root is created without layout params
   * from a parent container.
   */
  @NonNull
  public static ActivityTaskEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, because parent.addView is
   * called on it directly.
   */
  @NonNull
  public static ActivityTaskEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build the root's layout params from
    // the parent's type, while the attach, if requested, happens explicitly below.
    View root = inflater.inflate(R.layout.activity_task_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws with the root already added to parent.
    return bind(root);
  }

  /**
   * Can also wrap a tree inflated elsewhere, as long as that tree contains every required ID and
   * its root is a CoordinatorLayout. Otherwise it fails with a NullPointerException for a missing
   * ID or a ClassCastException for a wrong root type.
   */
  @NonNull
  public static ActivityTaskEditorBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID of the
    // lookup that failed.
    int id;
    // Each lookup sets id first, then breaks out on null. The return inside the block runs only
    // when all 19 lookups succeed, so the code after the block handles only the failure case.
    missingId: {
      id = R.id.task_editor_action_send;
      // findViewById is generic, so a view found under this ID but of another class throws
      // ClassCastException on assignment rather than returning null.
      FloatingActionButton taskEditorActionSend = rootView.findViewById(id);
      if (taskEditorActionSend == null) {
        break missingId;
      }

      id = R.id.task_editor_appbar;
      View taskEditorAppbar = rootView.findViewById(id);
      if (taskEditorAppbar == null) {
        break missingId;
      }
      // Binds the included app bar's children right away, so any exception from that nested bind
      // surfaces before the remaining lookups are tried.
      DefaultAppbarLayoutBinding binding_taskEditorAppbar = DefaultAppbarLayoutBinding.bind(taskEditorAppbar);

      id = R.id.task_editor_checkbox_receipt;
      CheckBox taskEditorCheckboxReceipt = rootView.findViewById(id);
      if (taskEditorCheckboxReceipt == null) {
        break missingId;
      }

      id = R.id.task_editor_edittext_body;
      TextInputEditText taskEditorEdittextBody = rootView.findViewById(id);
      if (taskEditorEdittextBody == null) {
        break missingId;
      }

      id = R.id.task_editor_edittext_due_date;
      EditText taskEditorEdittextDueDate = rootView.findViewById(id);
      if (taskEditorEdittextDueDate == null) {
        break missingId;
      }

      id = R.id.task_editor_edittext_start_date;
      EditText taskEditorEdittextStartDate = rootView.findViewById(id);
      if (taskEditorEdittextStartDate == null) {
        break missingId;
      }

      id = R.id.task_editor_edittext_subject;
      EditText taskEditorEdittextSubject = rootView.findViewById(id);
      if (taskEditorEdittextSubject == null) {
        break missingId;
      }

      id = R.id.task_editor_footer;
      RelativeLayout taskEditorFooter = rootView.findViewById(id);
      if (taskEditorFooter == null) {
        break missingId;
      }

      id = R.id.task_editor_label_responsibility;
      TextView taskEditorLabelResponsibility = rootView.findViewById(id);
      if (taskEditorLabelResponsibility == null) {
        break missingId;
      }

      id = R.id.task_editor_layout_account;
      LinearLayout taskEditorLayoutAccount = rootView.findViewById(id);
      if (taskEditorLayoutAccount == null) {
        break missingId;
      }

      id = R.id.task_editor_layout_attachments;
      LinearLayout taskEditorLayoutAttachments = rootView.findViewById(id);
      if (taskEditorLayoutAttachments == null) {
        break missingId;
      }

      id = R.id.task_editor_layout_due_date;
      LinearLayout taskEditorLayoutDueDate = rootView.findViewById(id);
      if (taskEditorLayoutDueDate == null) {
        break missingId;
      }

      id = R.id.task_editor_layout_responsibility;
      LinearLayout taskEditorLayoutResponsibility = rootView.findViewById(id);
      if (taskEditorLayoutResponsibility == null) {
        break missingId;
      }

      id = R.id.task_editor_layout_scrollview_attachments;
      HorizontalScrollView taskEditorLayoutScrollviewAttachments = rootView.findViewById(id);
      if (taskEditorLayoutScrollviewAttachments == null) {
        break missingId;
      }

      id = R.id.task_editor_layout_start_date;
      LinearLayout taskEditorLayoutStartDate = rootView.findViewById(id);
      if (taskEditorLayoutStartDate == null) {
        break missingId;
      }

      id = R.id.task_editor_layout_to;
      LinearLayout taskEditorLayoutTo = rootView.findViewById(id);
      if (taskEditorLayoutTo == null) {
        break missingId;
      }

      id = R.id.task_editor_main;
      ScrollView taskEditorMain = rootView.findViewById(id);
      if (taskEditorMain == null) {
        break missingId;
      }

      id = R.id.task_editor_spinner_account;
      Spinner taskEditorSpinnerAccount = rootView.findViewById(id);
      if (taskEditorSpinnerAccount == null) {
        break missingId;
      }

      id = R.id.task_editor_spinner_responsibility;
      Spinner taskEditorSpinnerResponsibility = rootView.findViewById(id);
      if (taskEditorSpinnerResponsibility == null) {
        break missingId;
      }

      // The root cast is checked only here, so a root that is not a CoordinatorLayout fails only
      // after all lookups have succeeded.
      return new ActivityTaskEditorBinding((CoordinatorLayout) rootView, taskEditorActionSend,
          binding_taskEditorAppbar, taskEditorCheckboxReceipt, taskEditorEdittextBody,
          taskEditorEdittextDueDate, taskEditorEdittextStartDate, taskEditorEdittextSubject,
          taskEditorFooter, taskEditorLabelResponsibility, taskEditorLayoutAccount,
          taskEditorLayoutAttachments, taskEditorLayoutDueDate, taskEditorLayoutResponsibility,
          taskEditorLayoutScrollviewAttachments, taskEditorLayoutStartDate, taskEditorLayoutTo,
          taskEditorMain, taskEditorSpinnerAccount, taskEditorSpinnerResponsibility);
    }
    // Reached only through a break; it turns the numeric ID into its full resource name in
    // package:id/entry form. For example, a missing subject field lets the first six lookups
    // succeed and leaves id at R.id.task_editor_edittext_subject, which ends up in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing ID in lookup order is reported, even if several are absent, because
    // the later lookups never run.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
