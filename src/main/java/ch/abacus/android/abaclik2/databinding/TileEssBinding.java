/*
 * Binds the ESS tile, a CardView root holding one text view that bind finds by the
 * tile_employee_account ID. The inflate methods build the view and delegate to bind, so inflated
 * and existing views go through the same check and the same failure.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class TileEssBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView tileEmployeeAccount;

  private TileEssBinding(@NonNull CardView rootView, @NonNull TextView tileEmployeeAccount) {
    this.rootView = rootView;
    this.tileEmployeeAccount = tileEmployeeAccount;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TileEssBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the tile stays unattached and gets no container layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TileEssBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout parameters; attachToParent true adds the tile below and then
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.tile_ess, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileEssBinding bind(@NonNull View rootView) {
    int id;
    // This block checks a single child, so any exit through the code after it means
    // tile_employee_account was not found under the root.
    missingId: {
      id = R.id.tile_employee_account;
      TextView tileEmployeeAccount = rootView.findViewById(id);
      if (tileEmployeeAccount == null) {
        break missingId;
      }

      // A root of any type other than CardView throws ClassCastException here.
      return new TileEssBinding((CardView) rootView, tileEmployeeAccount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
