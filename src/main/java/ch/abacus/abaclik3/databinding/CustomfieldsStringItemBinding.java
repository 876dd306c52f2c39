/*
 * Binds a text-entry custom-field row: a LinearLayout root holding a TextInputLayout and a
 * TextInputEditText, both exposed as final fields. Either inflate overload ends in bind. bind
 * finds tx_input_layout and then tx_input_text, and throws a NullPointerException naming the first
 * one missing.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class CustomfieldsStringItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputLayout txInputLayout;

  @NonNull
  public final TextInputEditText txInputText;

  private CustomfieldsStringItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputLayout txInputLayout, @NonNull TextInputEditText txInputText) {
    this.rootView = rootView;
    this.txInputLayout = txInputLayout;
    this.txInputText = txInputText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's layout params come from the layout alone until it is
   * added somewhere.
   */
  @NonNull
  public static CustomfieldsStringItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomfieldsStringItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; addView below needs it non-null when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.customfields_string_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomfieldsStringItemBinding bind(@NonNull View rootView) {
    // The order of lookups decides the message: with both views absent, id still holds
    // tx_input_layout when the block is left.
    int id;
    missingId: {
      id = R.id.tx_input_layout;
      TextInputLayout txInputLayout = rootView.findViewById(id);
      if (txInputLayout == null) {
        break missingId;
      }

      id = R.id.tx_input_text;
      TextInputEditText txInputText = rootView.findViewById(id);
      if (txInputText == null) {
        break missingId;
      }

      return new CustomfieldsStringItemBinding((LinearLayout) rootView, txInputLayout, txInputText);
    }
    // getResourceName converts the numeric ID into its full resource name so the exception text
    // names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
