/*
 * Binds the address_token layout, a LinearLayout root holding a single TextView, for callers that
 * inflate it or wrap an existing tree. bind looks up the one ID and either returns the binding or
 * throws a NullPointerException naming that ID.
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

public final class AddressTokenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addressTokenName;

  private AddressTokenBinding(@NonNull LinearLayout rootView,
      @NonNull TextView addressTokenName) {
    this.rootView = rootView;
    this.addressTokenName = addressTokenName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddressTokenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddressTokenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; addView below does the attaching and needs parent to be
    // non-null.
    View root = inflater.inflate(R.layout.address_token, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddressTokenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.address_token_name;
      TextView addressTokenName = rootView.findViewById(id);
      if (addressTokenName == null) {
        break missingId;
      }

      // Reached only when the lookup succeeded; the cast requires the bound view to be a
      // LinearLayout.
      return new AddressTokenBinding((LinearLayout) rootView, addressTokenName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
