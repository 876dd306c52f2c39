/*
 * Wraps the view_horizontal_expense_filter layout, a HorizontalScrollView holding five filter
 * TextViews, in typed fields. Inflation goes through inflate, which hands the root to bind; bind
 * resolves each filter view by id and builds the binding only once all five are present. Any
 * absent view aborts binding with a NullPointerException naming its resource, so a returned
 * binding never holds a null field.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class ViewHorizontalExpenseFilterBinding implements ViewBinding {
  @NonNull
  private final HorizontalScrollView rootView;

  @NonNull
  public final TextView filterAddress;

  @NonNull
  public final TextView filterDossier;

  @NonNull
  public final TextView filterHistorical;

  @NonNull
  public final TextView filterMerchant;

  @NonNull
  public final TextView filterProject;

  private ViewHorizontalExpenseFilterBinding(@NonNull HorizontalScrollView rootView,
      @NonNull TextView filterAddress, @NonNull TextView filterDossier,
      @NonNull TextView filterHistorical, @NonNull TextView filterMerchant,
      @NonNull TextView filterProject) {
    this.rootView = rootView;
    this.filterAddress = filterAddress;
    this.filterDossier = filterDossier;
    this.filterHistorical = filterHistorical;
    this.filterMerchant = filterMerchant;
    this.filterProject = filterProject;
  }

  @Override
  @NonNull
  public HorizontalScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHorizontalExpenseFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHorizontalExpenseFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters for the root while attachToRoot stays false; the
    // explicit addView below does the attaching, and needs a non-null parent when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.view_horizontal_expense_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHorizontalExpenseFilterBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id kept for the error message.
    int id;
    // Views are checked address, dossier, historical, merchant, project; if filterDossier and
    // filterProject are both missing, only the dossier id appears in the message.
    missingId: {
      id = R.id.filterAddress;
      TextView filterAddress = rootView.findViewById(id);
      if (filterAddress == null) {
        break missingId;
      }

      id = R.id.filterDossier;
      TextView filterDossier = rootView.findViewById(id);
      if (filterDossier == null) {
        break missingId;
      }

      id = R.id.filterHistorical;
      TextView filterHistorical = rootView.findViewById(id);
      if (filterHistorical == null) {
        break missingId;
      }

      id = R.id.filterMerchant;
      TextView filterMerchant = rootView.findViewById(id);
      if (filterMerchant == null) {
        break missingId;
      }

      id = R.id.filterProject;
      TextView filterProject = rootView.findViewById(id);
      if (filterProject == null) {
        break missingId;
      }

      // Casting to HorizontalScrollView here means a root of another type is detected only after
      // all five lookups pass, as a ClassCastException.
      return new ViewHorizontalExpenseFilterBinding((HorizontalScrollView) rootView, filterAddress,
          filterDossier, filterHistorical, filterMerchant, filterProject);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for a readable
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
