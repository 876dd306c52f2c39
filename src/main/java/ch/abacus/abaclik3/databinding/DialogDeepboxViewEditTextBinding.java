/*
 * Wraps the dialog_deepbox_view_edit_text layout. inflate builds the view and bind looks up the
 * text field and its layout by id, throwing NullPointerException with the resource name of the
 * first one missing. When both are found, bind casts the root to RelativeLayout.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * ViewBinding for dialog_deepbox_view_edit_text.xml
 */
public final class DialogDeepboxViewEditTextBinding implements ViewBinding {

  @NonNull
  private final RelativeLayout rootView;

  /** The text input field. */
  @NonNull
  public final TextInputEditText editText;

  /** The text input layout wrapping the field. */
  @NonNull
  public final TextInputLayout editTextLayout;

  /**
   * Reached only from bind after both lookups succeeded.
   */
  private DialogDeepboxViewEditTextBinding(
      @NonNull RelativeLayout rootView,
      @NonNull TextInputEditText editText,
      @NonNull TextInputLayout editTextLayout) {
    this.rootView = rootView;
    this.editText = editText;
    this.editTextLayout = editTextLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDeepboxViewEditTextBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDeepboxViewEditTextBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached, with parent used only for layout parameters; attaching is done here,
    // which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_deepbox_view_edit_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDeepboxViewEditTextBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run editText then editTextLayout; a break skips the return, so only the first absent
    // view is named.
    missingId: {
      id = R.id.editText;
      TextInputEditText editText = rootView.findViewById(id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.editTextLayout;
      TextInputLayout editTextLayout = rootView.findViewById(id);
      if (editTextLayout == null) {
        break missingId;
      }

      return new DialogDeepboxViewEditTextBinding(
          (RelativeLayout) rootView, editText, editTextLayout);
    }

    // id still holds the lookup that failed; getResourceName turns it into the package:type/entry
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
