/*
 * Binds the activity_requestvisum_editor layout, whose NestedScrollCoordinatorLayout root holds an
 * EditText and a TextView. inflate builds the tree and passes it to bind. bind finds both children
 * by ID and throws naming the first one that is absent; otherwise it casts the root and keeps all
 * three references for the life of the binding.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.NestedScrollCoordinatorLayout;

public final class ActivityRequestvisumEditorBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, typed as NestedScrollCoordinatorLayout so
   * callers need no cast.
   */
  @NonNull
  private final NestedScrollCoordinatorLayout rootView;

  @NonNull
  public final EditText activityRequestvisumEditorEdittext;

  @NonNull
  public final TextView activityRequestvisumEditorTextviewDetails;

  /**
   * Private, because bind is the only caller and it checks both children for null first.
   */
  private ActivityRequestvisumEditorBinding(
      @NonNull NestedScrollCoordinatorLayout rootView,
      @NonNull EditText activityRequestvisumEditorEdittext,
      @NonNull TextView activityRequestvisumEditorTextviewDetails) {
    this.rootView = rootView;
    this.activityRequestvisumEditorEdittext = activityRequestvisumEditorEdittext;
    this.activityRequestvisumEditorTextviewDetails = activityRequestvisumEditorTextviewDetails;
  }

  @Override
  @NonNull
  public NestedScrollCoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRequestvisumEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRequestvisumEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent set the root's layout params without adding
    // it. The addView below attaches the root when asked and fails if parent is null.
    View root = inflater.inflate(R.layout.activity_requestvisum_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRequestvisumEditorBinding bind(@NonNull View rootView) {
    int id;
    // The EditText is looked up before the details TextView, so if both are missing the exception
    // names activity_requestvisum_editor_edittext.
    missingId: {
      id = R.id.activity_requestvisum_editor_edittext;
      EditText activityRequestvisumEditorEdittext = rootView.findViewById(id);
      if (activityRequestvisumEditorEdittext == null) {
        break missingId;
      }

      id = R.id.activity_requestvisum_editor_textview_details;
      TextView activityRequestvisumEditorTextviewDetails = rootView.findViewById(id);
      if (activityRequestvisumEditorTextviewDetails == null) {
        break missingId;
      }

      return new ActivityRequestvisumEditorBinding((NestedScrollCoordinatorLayout) rootView,
          activityRequestvisumEditorEdittext, activityRequestvisumEditorTextviewDetails);
    }
    // id still holds the lookup that failed, and getResourceName converts it to its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
