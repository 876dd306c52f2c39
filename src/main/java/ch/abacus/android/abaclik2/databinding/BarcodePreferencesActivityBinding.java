/*
 * Binds barcode_preferences_activity, whose root is the app's NestedScrollCoordinatorLayout, to
 * six views that come in pause and stop pairs. Each pair has a text view, a LayerSliderLayout and
 * a clear IconButton. inflate produces the tree and calls bind, which looks the six views up in a
 * fixed order: pause text, pause slider, stop text, stop slider, clear-pause, clear-stop. The
 * first view not found leaves the labelled block with its id, so a NullPointerException names it.
 * The root is cast only once all six are present.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.NestedScrollCoordinatorLayout;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public final class BarcodePreferencesActivityBinding implements ViewBinding {
  @NonNull
  private final NestedScrollCoordinatorLayout rootView;

  @NonNull
  public final TextView barcodeForPause;

  @NonNull
  public final LayerSliderLayout barcodeForPauseSlider;

  @NonNull
  public final TextView barcodeForStop;

  @NonNull
  public final LayerSliderLayout barcodeForStopSlider;

  /**
   * The two clear buttons are looked up last, after both text and slider views.
   */
  @NonNull
  public final IconButton clearBarcodeForPause;

  @NonNull
  public final IconButton clearBarcodeForStop;

  /**
   * Seven parameters in a fixed order that bind mirrors exactly. Adding a view means changing both
   * the fields here and the call in bind.
   */
  private BarcodePreferencesActivityBinding(@NonNull NestedScrollCoordinatorLayout rootView,
      @NonNull TextView barcodeForPause, @NonNull LayerSliderLayout barcodeForPauseSlider,
      @NonNull TextView barcodeForStop, @NonNull LayerSliderLayout barcodeForStopSlider,
      @NonNull IconButton clearBarcodeForPause, @NonNull IconButton clearBarcodeForStop) {
    this.rootView = rootView;
    this.barcodeForPause = barcodeForPause;
    this.barcodeForPauseSlider = barcodeForPauseSlider;
    this.barcodeForStop = barcodeForStop;
    this.barcodeForStopSlider = barcodeForStopSlider;
    this.clearBarcodeForPause = clearBarcodeForPause;
    this.clearBarcodeForStop = clearBarcodeForStop;
  }

  @Override
  @NonNull
  public NestedScrollCoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BarcodePreferencesActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout params are not applied until the view is added
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BarcodePreferencesActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the coordinator layout as the returned view. True requires a non-null parent for
    // the addView below.
    View root = inflater.inflate(R.layout.barcode_preferences_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BarcodePreferencesActivityBinding bind(@NonNull View rootView) {
    int id;
    // All six checks share one exit. If only the stop slider is missing, both pause views and the
    // stop text are found, id becomes R.id.barcodeForStopSlider, and the two clear buttons are
    // never searched.
    missingId: {
      TextView barcodeForPause = rootView.findViewById(R.id.barcodeForPause);
      if (barcodeForPause == null) {
        id = R.id.barcodeForPause;
        break missingId;
      }

      LayerSliderLayout barcodeForPauseSlider = rootView.findViewById(R.id.barcodeForPauseSlider);
      if (barcodeForPauseSlider == null) {
        id = R.id.barcodeForPauseSlider;
        break missingId;
      }

      TextView barcodeForStop = rootView.findViewById(R.id.barcodeForStop);
      if (barcodeForStop == null) {
        id = R.id.barcodeForStop;
        break missingId;
      }

      LayerSliderLayout barcodeForStopSlider = rootView.findViewById(R.id.barcodeForStopSlider);
      if (barcodeForStopSlider == null) {
        id = R.id.barcodeForStopSlider;
        break missingId;
      }

      IconButton clearBarcodeForPause = rootView.findViewById(R.id.clearBarcodeForPause);
      if (clearBarcodeForPause == null) {
        id = R.id.clearBarcodeForPause;
        break missingId;
      }

      IconButton clearBarcodeForStop = rootView.findViewById(R.id.clearBarcodeForStop);
      if (clearBarcodeForStop == null) {
        id = R.id.clearBarcodeForStop;
        break missingId;
      }

      // The cast comes last, so a root of another type throws ClassCastException only after all
      // six children were found.
      return new BarcodePreferencesActivityBinding((NestedScrollCoordinatorLayout) rootView,
          barcodeForPause, barcodeForPauseSlider, barcodeForStop, barcodeForStopSlider,
          clearBarcodeForPause, clearBarcodeForStop);
    }
    // Converts the recorded id to its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
