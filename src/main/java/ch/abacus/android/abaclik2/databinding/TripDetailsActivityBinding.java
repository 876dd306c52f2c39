/*
 * Binds the trip_details_activity layout, whose root is a NestedScrollCoordinatorLayout, to fields
 * for its cards, text input layouts and seven included forms. The included views are found as
 * plain Views and wrapped by their own binding classes (FormInputDatetimeViewBinding,
 * FormInputItemViewBinding and FormInputSingleLineTextBinding), so those nested bindings are built
 * while this one is. Both inflate overloads end in bind, which checks the eleven children in a
 * fixed order and throws naming the first absent id, so a returned binding has no null field.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.NestedScrollCoordinatorLayout;

import com.google.android.material.textfield.TextInputLayout;

public final class TripDetailsActivityBinding implements ViewBinding {
  @NonNull
  private final NestedScrollCoordinatorLayout rootView;

  /**
   * Binding of the included date-time form found under R.id.dateFrom; dateTo below is bound the
   * same way from R.id.dateTo.
   */
  @NonNull
  public final FormInputDatetimeViewBinding dateFrom;

  @NonNull
  public final FormInputDatetimeViewBinding dateTo;

  @NonNull
  public final CardView datetimeLayout;

  /**
   * The four spinner fields each wrap an included view through FormInputItemViewBinding, found
   * under the id of the same name.
   */
  @NonNull
  public final FormInputItemViewBinding defaultProjectSpinner;

  @NonNull
  public final FormInputItemViewBinding defaultTariffSpinner;

  @NonNull
  public final FormInputItemViewBinding defaultWorkPackageSpinner;

  @NonNull
  public final FormInputItemViewBinding destinationCountrySpinner;

  @NonNull
  public final CardView destinationLayout;

  @NonNull
  public final TextInputLayout destinationLocality;

  @NonNull
  public final TextInputLayout destinationZipCode;

  /**
   * Bound from R.id.name_text; datetimeLayout and destinationLayout likewise come from underscore
   * ids rather than ids matching the field names.
   */
  @NonNull
  public final FormInputSingleLineTextBinding nameText;

  private TripDetailsActivityBinding(@NonNull NestedScrollCoordinatorLayout rootView,
      @NonNull FormInputDatetimeViewBinding dateFrom, @NonNull FormInputDatetimeViewBinding dateTo,
      @NonNull CardView datetimeLayout, @NonNull FormInputItemViewBinding defaultProjectSpinner,
      @NonNull FormInputItemViewBinding defaultTariffSpinner,
      @NonNull FormInputItemViewBinding defaultWorkPackageSpinner,
      @NonNull FormInputItemViewBinding destinationCountrySpinner,
      @NonNull CardView destinationLayout, @NonNull TextInputLayout destinationLocality,
      @NonNull TextInputLayout destinationZipCode,
      @NonNull FormInputSingleLineTextBinding nameText) {
    this.rootView = rootView;
    this.dateFrom = dateFrom;
    this.dateTo = dateTo;
    this.datetimeLayout = datetimeLayout;
    this.defaultProjectSpinner = defaultProjectSpinner;
    this.defaultTariffSpinner = defaultTariffSpinner;
    this.defaultWorkPackageSpinner = defaultWorkPackageSpinner;
    this.destinationCountrySpinner = destinationCountrySpinner;
    this.destinationLayout = destinationLayout;
    this.destinationLocality = destinationLocality;
    this.destinationZipCode = destinationZipCode;
    this.nameText = nameText;
  }

  @Override
  @NonNull
  public NestedScrollCoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TripDetailsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TripDetailsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately so that root is the coordinator layout, not the parent; with
    // attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.trip_details_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TripDetailsActivityBinding bind(@NonNull View rootView) {
    // Looks up each required view; a missing one breaks out to report its id.
    int id;
    missingId: {
      id = R.id.dateFrom;
      // Each included view is wrapped right after it is found, so an exception from its nested
      // bind propagates before the later lookups run.
      View dateFrom = rootView.findViewById(id);
      // A null include skips the rest of the nested ifs and falls out of the block to the throw
      // below, with id still naming it.
      if (dateFrom != null) {
        FormInputDatetimeViewBinding dateFromBinding = FormInputDatetimeViewBinding.bind(dateFrom);
        id = R.id.dateTo;
        View dateTo = rootView.findViewById(id);
        if (dateTo != null) {
          FormInputDatetimeViewBinding dateToBinding = FormInputDatetimeViewBinding.bind(dateTo);
          id = R.id.datetime_layout;
          CardView datetimeLayout = rootView.findViewById(id);
          // Plain children use break instead, which leaves the block the same way as a failed
          // nested if.
          if (datetimeLayout == null) {
            break missingId;
          }

          id = R.id.defaultProjectSpinner;
          View defaultProjectSpinner = rootView.findViewById(id);
          if (defaultProjectSpinner != null) {
            FormInputItemViewBinding defaultProjectSpinnerBinding = FormInputItemViewBinding.bind(defaultProjectSpinner);
            id = R.id.defaultTariffSpinner;
            View defaultTariffSpinner = rootView.findViewById(id);
            if (defaultTariffSpinner != null) {
              FormInputItemViewBinding defaultTariffSpinnerBinding = FormInputItemViewBinding.bind(defaultTariffSpinner);
              id = R.id.defaultWorkPackageSpinner;
              View defaultWorkPackageSpinner = rootView.findViewById(id);
              if (defaultWorkPackageSpinner != null) {
                FormInputItemViewBinding defaultWorkPackageSpinnerBinding = FormInputItemViewBinding.bind(defaultWorkPackageSpinner);
                id = R.id.destinationCountrySpinner;
                View destinationCountrySpinner = rootView.findViewById(id);
                if (destinationCountrySpinner != null) {
                  FormInputItemViewBinding destinationCountrySpinnerBinding = FormInputItemViewBinding.bind(destinationCountrySpinner);
                  // Only after all four spinner includes are bound does the lookup return to plain
                  // CardView and TextInputLayout children.
                  id = R.id.destination_layout;
                  CardView destinationLayout = rootView.findViewById(id);
                  if (destinationLayout == null) {
                    break missingId;
                  }

                  id = R.id.destinationLocality;
                  TextInputLayout destinationLocality = rootView.findViewById(id);
                  if (destinationLocality == null) {
                    break missingId;
                  }

                  id = R.id.destinationZipCode;
                  TextInputLayout destinationZipCode = rootView.findViewById(id);
                  if (destinationZipCode == null) {
                    break missingId;
                  }

                  id = R.id.name_text;
                  // name_text is checked last, so it is reported only when all ten earlier views
                  // were found.
                  View nameText = rootView.findViewById(id);
                  if (nameText != null) {
                    FormInputSingleLineTextBinding nameTextBinding = FormInputSingleLineTextBinding.bind(nameText);
                    // The cast throws ClassCastException if the root is not a
                    // NestedScrollCoordinatorLayout.
                    return new TripDetailsActivityBinding((NestedScrollCoordinatorLayout) rootView,
                        dateFromBinding, dateToBinding, datetimeLayout, defaultProjectSpinnerBinding,
                        defaultTariffSpinnerBinding, defaultWorkPackageSpinnerBinding, destinationCountrySpinnerBinding,
                        destinationLayout, destinationLocality, destinationZipCode, nameTextBinding);
                  }
                }
              }
            }
          }
        }
      }
    }
    // Reached by break or by falling out of the nested ifs; id is the last one assigned, e.g.
    // R.id.destinationZipCode when every earlier lookup succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
