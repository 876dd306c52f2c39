/*
 * Inflates or wraps the currency_spinner layout and exposes its root LinearLayout and its
 * code_text TextView as fields; both inflate overloads end in bind, which finds the child once so
 * callers need no findViewById of their own.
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

public final class CurrencySpinnerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView codeText;

  private CurrencySpinnerBinding(@NonNull LinearLayout rootView, @NonNull TextView codeText) {
    this.rootView = rootView;
    this.codeText = codeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CurrencySpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CurrencySpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attaching false lets the inflater take layout params from the parent
    // but leaves the root unattached. A true attachToParent then needs a non-null parent, because
    // addView is called on it.
    View root = inflater.inflate(R.layout.currency_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CurrencySpinnerBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      TextView codeText = rootView.findViewById(R.id.code_text);
      if (codeText == null) {
        id = R.id.code_text;
        break missingId;
      }
      // The cast throws ClassCastException if the given root is not a LinearLayout.
      return new CurrencySpinnerBinding((LinearLayout) rootView, codeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
