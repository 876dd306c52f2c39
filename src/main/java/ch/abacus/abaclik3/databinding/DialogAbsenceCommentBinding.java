/*
 * Binds the absence comment dialog layout, a CoordinatorLayout root wrapping a RelativeLayout with
 * a title, a comment input and a save icon. inflate and bind follow one path: bind finds each
 * child by ID in order, throws a NullPointerException naming the first one missing, and then casts
 * the root. The public field rootView is not the root. It is a child found by ID, while getRoot()
 * returns the coordinator.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

import com.google.android.material.textfield.TextInputEditText;

public final class DialogAbsenceCommentBinding implements ViewBinding {
  /**
   * This is the real root, kept private and returned by getRoot().
   */
  @NonNull
  private final CoordinatorLayout rootCoordinator;

  @NonNull
  public final TextInputEditText commentText;

  /**
   * A RelativeLayout found under R.id.rootView inside the coordinator, distinct from getRoot().
   * Code that needs the outermost view must use getRoot().
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView saveComment;

  @NonNull
  public final TextView titleTextView;

  private DialogAbsenceCommentBinding(@NonNull CoordinatorLayout rootCoordinator,
      @NonNull TextInputEditText commentText, @NonNull RelativeLayout rootView,
      @NonNull ImageView saveComment, @NonNull TextView titleTextView) {
    this.rootCoordinator = rootCoordinator;
    this.commentText = commentText;
    this.rootView = rootView;
    this.saveComment = saveComment;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootCoordinator;
  }

  @NonNull
  public static DialogAbsenceCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAbsenceCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent; otherwise the parent only supplies layout
    // params.
    View root = inflater.inflate(R.layout.dialog_absence_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAbsenceCommentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.commentText;
      TextInputEditText commentText = rootView.findViewById(id);
      if (commentText == null) {
        break missingId;
      }

      // The local is named rootLayout because the parameter already uses the name rootView.
      id = R.id.rootView;
      RelativeLayout rootLayout = rootView.findViewById(id);
      if (rootLayout == null) {
        break missingId;
      }

      id = R.id.saveComment;
      ImageView saveComment = rootView.findViewById(id);
      if (saveComment == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = rootView.findViewById(id);
      if (titleTextView == null) {
        break missingId;
      }

      // The cast to CoordinatorLayout comes last, so a root of another type throws
      // ClassCastException only after all four children were found.
      return new DialogAbsenceCommentBinding((CoordinatorLayout) rootView, commentText, rootLayout,
          saveComment, titleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
