/*
 * Binds currency_row, a LinearLayout row with two text views, code_text and name_text. bind looks
 * up code_text first and name_text second and throws a NullPointerException naming the first one
 * absent. Otherwise it casts the root and returns a binding holding all three views.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class CurrencyRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView codeText;

  /**
   * The name_text id is also looked up in bewirtung_spinner_row. findViewById searches only under
   * this row's root, so the shared id does not clash.
   */
  @NonNull
  public final TextView nameText;

  private CurrencyRowBinding(@NonNull LinearLayout rootView, @NonNull TextView codeText,
      @NonNull TextView nameText) {
    this.rootView = rootView;
    this.codeText = codeText;
    this.nameText = nameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CurrencyRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent; the caller attaches getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CurrencyRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the row as the returned view; true requires a non-null parent.
    View root = inflater.inflate(R.layout.currency_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CurrencyRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If code_text is absent, name_text is never looked up.
      TextView codeText = rootView.findViewById(R.id.code_text);
      if (codeText == null) {
        id = R.id.code_text;
        break missingId;
      }

      TextView nameText = rootView.findViewById(R.id.name_text);
      if (nameText == null) {
        id = R.id.name_text;
        break missingId;
      }

      // Throws ClassCastException here if the root is not a LinearLayout.
      return new CurrencyRowBinding((LinearLayout) rootView, codeText, nameText);
    }
    // Names the missing view by its resource name in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
