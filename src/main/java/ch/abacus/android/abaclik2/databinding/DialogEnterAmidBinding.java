/*
 * Binds a dialog layout rooted at a LinearLayout with an EditText called editAmid, a TextView for
 * an API version error, and cancel and connect Buttons. The inflate overloads produce the view
 * tree, and bind resolves the four children in field order, failing fast on the first absent one.
 * The resulting holder is where callers read these views from.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class DialogEnterAmidBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonConnect;

  @NonNull
  public final EditText editAmid;

  @NonNull
  public final TextView txtApiVersionError;

  private DialogEnterAmidBinding(@NonNull LinearLayout rootView, @NonNull Button buttonCancel,
      @NonNull Button buttonConnect, @NonNull EditText editAmid,
      @NonNull TextView txtApiVersionError) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonConnect = buttonConnect;
    this.editAmid = editAmid;
    this.txtApiVersionError = txtApiVersionError;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEnterAmidBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEnterAmidBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because this inflate call never attaches, the returned root is always the dialog's
    // LinearLayout. The optional addView below is the only place the parent gains a child.
    View root = inflater.inflate(R.layout.dialog_enter_amid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEnterAmidBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      Button buttonCancel = rootView.findViewById(R.id.button_cancel);
      if (buttonCancel == null) {
        id = R.id.button_cancel;
        break missingId;
      }
      Button buttonConnect = rootView.findViewById(R.id.button_connect);
      if (buttonConnect == null) {
        id = R.id.button_connect;
        break missingId;
      }
      // editAmid is typed EditText, so if edit_amid refers to a plain TextView the assignment
      // fails with ClassCastException rather than the missing-view error.
      EditText editAmid = rootView.findViewById(R.id.edit_amid);
      if (editAmid == null) {
        id = R.id.edit_amid;
        break missingId;
      }
      TextView txtApiVersionError = rootView.findViewById(R.id.txt_api_version_error);
      if (txtApiVersionError == null) {
        id = R.id.txt_api_version_error;
        break missingId;
      }
      // Reaching this point means all four lookups returned non-null, which is what lets the
      // fields be marked NonNull.
      return new DialogEnterAmidBinding((LinearLayout) rootView, buttonCancel, buttonConnect,
          editAmid, txtApiVersionError);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
