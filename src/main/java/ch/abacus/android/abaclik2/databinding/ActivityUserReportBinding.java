/*
 * Binds the activity_user_report layout, whose root is the app's NestedScrollCoordinatorLayout, to
 * two checkboxes and a message field. inflate creates the tree and passes it to bind. bind
 * resolves each child by ID in order and either builds the binding or throws a
 * NullPointerException with the name of the first missing ID. The binding only holds references;
 * reading the checkbox states and the text is left to whoever uses it.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.NestedScrollCoordinatorLayout;

public final class ActivityUserReportBinding implements ViewBinding {
  /**
   * Typed as the custom coordinator so getRoot returns it without a cast; bind casts the incoming
   * view to this class.
   */
  @NonNull
  private final NestedScrollCoordinatorLayout rootView;

  @NonNull
  public final CheckBox attachDatabaseCheckbox;

  @NonNull
  public final CheckBox attachLogCheckbox;

  @NonNull
  public final EditText messageText;

  private ActivityUserReportBinding(@NonNull NestedScrollCoordinatorLayout rootView,
      @NonNull CheckBox attachDatabaseCheckbox, @NonNull CheckBox attachLogCheckbox,
      @NonNull EditText messageText) {
    this.rootView = rootView;
    this.attachDatabaseCheckbox = attachDatabaseCheckbox;
    this.attachLogCheckbox = attachLogCheckbox;
    this.messageText = messageText;
  }

  @Override
  @NonNull
  public NestedScrollCoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Root layout params come from parent if one is given; attaching happens separately and
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_user_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserReportBinding bind(@NonNull View rootView) {
    // Holds the ID of the current lookup; after a break it names the view that was not found, for
    // the message below.
    int id;
    missingId: {
      id = R.id.attach_database_checkbox;
      CheckBox attachDatabaseCheckbox = rootView.findViewById(id);
      if (attachDatabaseCheckbox == null) {
        break missingId;
      }

      id = R.id.attach_log_checkbox;
      CheckBox attachLogCheckbox = rootView.findViewById(id);
      if (attachLogCheckbox == null) {
        break missingId;
      }

      id = R.id.message_text;
      EditText messageText = rootView.findViewById(id);
      if (messageText == null) {
        break missingId;
      }

      return new ActivityUserReportBinding((NestedScrollCoordinatorLayout) rootView,
          attachDatabaseCheckbox, attachLogCheckbox, messageText);
    }
    // Example: if attach_log_checkbox is absent, the first lookup succeeds, id is left at
    // R.id.attach_log_checkbox, and message_text is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
