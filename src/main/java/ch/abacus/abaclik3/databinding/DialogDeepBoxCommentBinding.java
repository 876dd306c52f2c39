/*
 * Inflates or wraps the dialog_deep_box_comment layout, whose root is a CoordinatorLayout. It
 * exposes a TextInputEditText, the ImageView saveComment, the TextView titleTextView and an inner
 * RelativeLayout under the id rootView. inflate delegates to bind, which resolves those four ids
 * in order and throws for the first one missing.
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

public final class DialogDeepBoxCommentBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout root;

  @NonNull
  public final TextInputEditText commentText;

  /**
   * Despite its name, this is a child RelativeLayout with id rootView and not the view getRoot
   * returns. The outer CoordinatorLayout is the root field.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView saveComment;

  @NonNull
  public final TextView titleTextView;

  private DialogDeepBoxCommentBinding(@NonNull CoordinatorLayout root,
      @NonNull TextInputEditText commentText, @NonNull RelativeLayout rootView,
      @NonNull ImageView saveComment, @NonNull TextView titleTextView) {
    this.root = root;
    this.commentText = commentText;
    this.rootView = rootView;
    this.saveComment = saveComment;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return root;
  }

  @NonNull
  public static DialogDeepBoxCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDeepBoxCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the CoordinatorLayout as the return value for bind's cast.
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_deep_box_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDeepBoxCommentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.commentText;
      TextInputEditText commentText = rootView.findViewById(id);
      if (commentText == null) {
        break missingId;
      }

      id = R.id.rootView;
      // Called rootLayout to avoid clashing with the rootView parameter. It is stored in the
      // public rootView field.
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

      // The argument order matches the constructor: outer root first, then commentText,
      // rootLayout, saveComment and titleTextView. The cast fails with ClassCastException if the
      // outer view is not a CoordinatorLayout.
      return new DialogDeepBoxCommentBinding((CoordinatorLayout) rootView, commentText, rootLayout,
          saveComment, titleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
