/*
 * Binds the dialog_expense_comments layout. inflate delegates to bind, which looks up the icon
 * container, the comment field, three comment images and the toolbar by id, throwing
 * NullPointerException with the resource name of the first one missing. The root appears twice, as
 * the private rootView_ returned by getRoot and as the public rootView field; bind passes the same
 * cast LinearLayout to both, so they are one instance.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

/**
 * ViewBinding for dialog_expense_comments.xml
 */
public final class DialogExpenseCommentsBinding implements ViewBinding {

  /**
   * Returned by getRoot; same object as the public rootView field.
   */
  private final LinearLayout rootView_;

  @NonNull
  public final CardView commentIconsContainer;

  @NonNull
  public final EditText editComment;

  @NonNull
  public final ImageView imgCommentExternal;

  @NonNull
  public final ImageView imgCommentInternal;

  @NonNull
  public final ImageView imgCommentNormal;

  /**
   * Not found by id; it is the bound root itself.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only bind calls this, after every lookup succeeded, passing the same LinearLayout for
   * rootView_ and rootView.
   */
  private DialogExpenseCommentsBinding(
      @NonNull LinearLayout rootView_,
      @NonNull CardView commentIconsContainer,
      @NonNull EditText editComment,
      @NonNull ImageView imgCommentExternal,
      @NonNull ImageView imgCommentInternal,
      @NonNull ImageView imgCommentNormal,
      @NonNull LinearLayout rootView,
      @NonNull Toolbar toolbar) {
    this.rootView_ = rootView_;
    this.commentIconsContainer = commentIconsContainer;
    this.editComment = editComment;
    this.imgCommentExternal = imgCommentExternal;
    this.imgCommentInternal = imgCommentInternal;
    this.imgCommentNormal = imgCommentNormal;
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static DialogExpenseCommentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogExpenseCommentsBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached; addView attaches when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_expense_comments, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogExpenseCommentsBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks to the throw below with id still naming it; later lookups are
    // skipped.
    missingId: {
      id = R.id.comment_icons_container;
      CardView commentIconsContainer = rootView.findViewById(id);
      if (commentIconsContainer == null) {
        break missingId;
      }

      id = R.id.editComment;
      EditText editComment = rootView.findViewById(id);
      if (editComment == null) {
        break missingId;
      }

      id = R.id.img_comment_external;
      ImageView imgCommentExternal = rootView.findViewById(id);
      if (imgCommentExternal == null) {
        break missingId;
      }

      id = R.id.img_comment_internal;
      ImageView imgCommentInternal = rootView.findViewById(id);
      if (imgCommentInternal == null) {
        break missingId;
      }

      id = R.id.img_comment_normal;
      ImageView imgCommentNormal = rootView.findViewById(id);
      if (imgCommentNormal == null) {
        break missingId;
      }

      // This cast runs before the toolbar lookup, so a root that is not a LinearLayout throws
      // ClassCastException even if the toolbar is missing.
      LinearLayout rootView_ = (LinearLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast a second time here; both casts yield the same object.
      return new DialogExpenseCommentsBinding((LinearLayout) rootView, commentIconsContainer,
          editComment, imgCommentExternal, imgCommentInternal, imgCommentNormal, rootView_, toolbar);
    }
    // Expands the failed id to its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
