/*
 * Binds the barcode-switch dialog, which has one yes button and one no button inside a
 * LinearLayout root. inflate creates dialog_switch_barcode and hands its root to bind. bind finds
 * both buttons by ID and throws naming the first one absent.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class DialogSwitchBarcodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonSwitchNo;

  @NonNull
  public final Button buttonSwitchYes;

  private DialogSwitchBarcodeBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonSwitchNo, @NonNull Button buttonSwitchYes) {
    this.rootView = rootView;
    this.buttonSwitchNo = buttonSwitchNo;
    this.buttonSwitchYes = buttonSwitchYes;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSwitchBarcodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSwitchBarcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns this layout's root. A parent is still needed when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_switch_barcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSwitchBarcodeBinding bind(@NonNull View rootView) {
    int id;
    // The no button is checked before the yes button, so if both are absent the exception names
    // button_switch_no.
    missingId: {
      id = R.id.button_switch_no;
      Button buttonSwitchNo = rootView.findViewById(id);
      if (buttonSwitchNo == null) {
        break missingId;
      }

      id = R.id.button_switch_yes;
      Button buttonSwitchYes = rootView.findViewById(id);
      if (buttonSwitchYes == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout.
      return new DialogSwitchBarcodeBinding((LinearLayout) rootView, buttonSwitchNo,
          buttonSwitchYes);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
