/*
 * Binds the trip_item_row layout to seventeen child views plus its LinearLayout root: three label
 * TextViews with their row layouts, a LayerSliderLayout with delete, edit and mail IconButtons,
 * synchronization and validation message blocks, and unit and value TextViews. Both inflate
 * overloads end in bind, which looks up every child once, in a fixed order, and throws naming the
 * first one absent. A binding therefore only exists with all fields non-null, and callers can use
 * the public final fields without null checks for the binding's lifetime.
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
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public final class TripItemRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Fields keep the view references found at bind time; they are final, so a binding cannot be
   * pointed at another row view.
   */
  @NonNull
  public final TextView itemLabel1;

  @NonNull
  public final TextView itemLabel2;

  @NonNull
  public final TextView itemLabel3;

  @NonNull
  public final LinearLayout itemRow1;

  @NonNull
  public final LinearLayout itemRow2;

  @NonNull
  public final LinearLayout itemRow3;

  @NonNull
  public final LayerSliderLayout slider;

  @NonNull
  public final IconButton sliderButtonDelete;

  @NonNull
  public final IconButton sliderButtonEdit;

  @NonNull
  public final IconButton sliderButtonMail;

  /**
   * All five message views are required by bind, so the layout must contain each of them.
   */
  @NonNull
  public final LinearLayout synchronizationMessage;

  @NonNull
  public final TextView synchronizationMessageBody;

  @NonNull
  public final TextView synchronizationMessageHeader;

  @NonNull
  public final TextView unit;

  @NonNull
  public final LinearLayout validationMessage;

  @NonNull
  public final TextView validationMessageBody;

  /**
   * value is the last lookup, so it is reported only when all sixteen other views were found.
   */
  @NonNull
  public final TextView value;

  /**
   * Only bind calls this, after every lookup has succeeded, so no argument is ever null here.
   */
  private TripItemRowBinding(@NonNull LinearLayout rootView, @NonNull TextView itemLabel1,
      @NonNull TextView itemLabel2, @NonNull TextView itemLabel3, @NonNull LinearLayout itemRow1,
      @NonNull LinearLayout itemRow2, @NonNull LinearLayout itemRow3,
      @NonNull LayerSliderLayout slider, @NonNull IconButton sliderButtonDelete,
      @NonNull IconButton sliderButtonEdit, @NonNull IconButton sliderButtonMail,
      @NonNull LinearLayout synchronizationMessage, @NonNull TextView synchronizationMessageBody,
      @NonNull TextView synchronizationMessageHeader, @NonNull TextView unit,
      @NonNull LinearLayout validationMessage, @NonNull TextView validationMessageBody,
      @NonNull TextView value) {
    this.rootView = rootView;
    this.itemLabel1 = itemLabel1;
    this.itemLabel2 = itemLabel2;
    this.itemLabel3 = itemLabel3;
    this.itemRow1 = itemRow1;
    this.itemRow2 = itemRow2;
    this.itemRow3 = itemRow3;
    this.slider = slider;
    this.sliderButtonDelete = sliderButtonDelete;
    this.sliderButtonEdit = sliderButtonEdit;
    this.sliderButtonMail = sliderButtonMail;
    this.synchronizationMessage = synchronizationMessage;
    this.synchronizationMessageBody = synchronizationMessageBody;
    this.synchronizationMessageHeader = synchronizationMessageHeader;
    this.unit = unit;
    this.validationMessage = validationMessage;
    this.validationMessageBody = validationMessageBody;
    this.value = value;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TripItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TripItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only lends its layout params; attaching happens below so that root is the row's
    // LinearLayout, not the parent.
    View root = inflater.inflate(R.layout.trip_item_row, parent, false);
    // With attachToParent true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TripItemRowBinding bind(@NonNull View rootView) {
    // Looks up each required view; a missing one breaks out to report its id.
    int id;
    missingId: {
      // Each step sets id before the lookup so that a break leaves id naming exactly the view that
      // failed.
      id = R.id.itemLabel1;
      // findViewById searches the whole subtree under rootView, so a matching id nested at any
      // depth satisfies the check.
      TextView itemLabel1 = rootView.findViewById(id);
      if (itemLabel1 == null) {
        break missingId;
      }

      id = R.id.itemLabel2;
      TextView itemLabel2 = rootView.findViewById(id);
      if (itemLabel2 == null) {
        break missingId;
      }

      id = R.id.itemLabel3;
      TextView itemLabel3 = rootView.findViewById(id);
      if (itemLabel3 == null) {
        break missingId;
      }

      id = R.id.itemRow1;
      LinearLayout itemRow1 = rootView.findViewById(id);
      if (itemRow1 == null) {
        break missingId;
      }

      id = R.id.itemRow2;
      LinearLayout itemRow2 = rootView.findViewById(id);
      if (itemRow2 == null) {
        break missingId;
      }

      id = R.id.itemRow3;
      LinearLayout itemRow3 = rootView.findViewById(id);
      if (itemRow3 == null) {
        break missingId;
      }

      // The slider's buttons are looked up from the root, not from slider, so the first view with
      // each id anywhere in the row is taken.
      id = R.id.slider;
      LayerSliderLayout slider = rootView.findViewById(id);
      if (slider == null) {
        break missingId;
      }

      id = R.id.sliderButtonDelete;
      IconButton sliderButtonDelete = rootView.findViewById(id);
      if (sliderButtonDelete == null) {
        break missingId;
      }

      id = R.id.sliderButtonEdit;
      IconButton sliderButtonEdit = rootView.findViewById(id);
      if (sliderButtonEdit == null) {
        break missingId;
      }

      id = R.id.sliderButtonMail;
      IconButton sliderButtonMail = rootView.findViewById(id);
      if (sliderButtonMail == null) {
        break missingId;
      }

      id = R.id.synchronizationMessage;
      LinearLayout synchronizationMessage = rootView.findViewById(id);
      if (synchronizationMessage == null) {
        break missingId;
      }

      id = R.id.synchronizationMessageBody;
      TextView synchronizationMessageBody = rootView.findViewById(id);
      if (synchronizationMessageBody == null) {
        break missingId;
      }

      id = R.id.synchronizationMessageHeader;
      TextView synchronizationMessageHeader = rootView.findViewById(id);
      if (synchronizationMessageHeader == null) {
        break missingId;
      }

      id = R.id.unit;
      TextView unit = rootView.findViewById(id);
      if (unit == null) {
        break missingId;
      }

      id = R.id.validationMessage;
      LinearLayout validationMessage = rootView.findViewById(id);
      if (validationMessage == null) {
        break missingId;
      }

      id = R.id.validationMessageBody;
      TextView validationMessageBody = rootView.findViewById(id);
      if (validationMessageBody == null) {
        break missingId;
      }

      id = R.id.value;
      TextView value = rootView.findViewById(id);
      if (value == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the row's root is not a LinearLayout; the
      // argument order must match the constructor's seventeen view parameters.
      return new TripItemRowBinding((LinearLayout) rootView, itemLabel1, itemLabel2, itemLabel3,
          itemRow1, itemRow2, itemRow3, slider, sliderButtonDelete, sliderButtonEdit,
          sliderButtonMail, synchronizationMessage, synchronizationMessageBody,
          synchronizationMessageHeader, unit, validationMessage, validationMessageBody, value);
    }
    // Reached only by break; e.g. with just validationMessage absent, the fourteen earlier lookups
    // pass and the message names validationMessage, while its body and value are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
