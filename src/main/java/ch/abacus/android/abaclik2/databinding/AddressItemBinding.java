/*
 * Binds the address_item layout, a LinearLayout root with two TextViews that bind finds by ID and
 * keeps in final fields. inflate creates the tree and calls bind, and a missing ID ends in a
 * NullPointerException naming it.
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

public final class AddressItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addressItemFullname;

  @NonNull
  public final TextView addressItemName;

  private AddressItemBinding(@NonNull LinearLayout rootView, @NonNull TextView addressItemFullname,
      @NonNull TextView addressItemName) {
    this.rootView = rootView;
    this.addressItemFullname = addressItemFullname;
    this.addressItemName = addressItemName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddressItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddressItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the root's params can come from parent while the explicit
    // addView below stays optional; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.address_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddressItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in this order, so if both IDs are absent only address_item_fullname is
      // reported.
      id = R.id.address_item_fullname;
      TextView addressItemFullname = rootView.findViewById(id);
      if (addressItemFullname == null) {
        break missingId;
      }

      id = R.id.address_item_name;
      TextView addressItemName = rootView.findViewById(id);
      if (addressItemName == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after both lookups have
      // succeeded.
      return new AddressItemBinding((LinearLayout) rootView, addressItemFullname, addressItemName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
