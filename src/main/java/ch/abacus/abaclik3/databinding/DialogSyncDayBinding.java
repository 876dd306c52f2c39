/*
 * Holds the view tree of the dialog_sync_day layout: a LinearLayout root and five children,
 * including a RecyclerView and two header texts. Both inflate methods funnel into bind. bind looks
 * each child up by id beneath the root and builds the instance only once all five are found;
 * otherwise it throws with the resource name of the first missing id.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

/**
 * All view fields are final and set only by the private constructor that bind calls.
 */
public final class DialogSyncDayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgDialogToggle;

  @NonNull
  public final LinearLayout layHeader;

  @NonNull
  public final RecyclerView recPeriods;

  @NonNull
  public final TextView txtDayHeader;

  @NonNull
  public final TextView txtDayTime;

  private DialogSyncDayBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgDialogToggle, @NonNull LinearLayout layHeader,
      @NonNull RecyclerView recPeriods, @NonNull TextView txtDayHeader,
      @NonNull TextView txtDayTime) {
    this.rootView = rootView;
    this.imgDialogToggle = imgDialogToggle;
    this.layHeader = layHeader;
    this.recPeriods = recPeriods;
    this.txtDayHeader = txtDayHeader;
    this.txtDayTime = txtDayTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSyncDayBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload leaves the root detached and without parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSyncDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is given attachToParent false so the framework does not add the root. The
    // parent only shapes the root's layout parameters.
    View root = inflater.inflate(R.layout.dialog_sync_day, parent, false);
    if (attachToParent) {
      // This path dereferences parent, so a null parent combined with true throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSyncDayBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The block gives all lookups one shared failure exit: a break jumps past the constructor call
    // to the code that names the missing id.
    missingId: {
      id = R.id.img_dialog_toggle;
      // findViewById searches the root and its descendants. A view that has this id but is not an
      // ImageView makes the typed assignment fail with a ClassCastException rather than a null.
      ImageView imgDialogToggle = rootView.findViewById(id);
      if (imgDialogToggle == null) {
        break missingId;
      }

      id = R.id.lay_header;
      LinearLayout layHeader = rootView.findViewById(id);
      if (layHeader == null) {
        break missingId;
      }

      id = R.id.rec_periods;
      RecyclerView recPeriods = rootView.findViewById(id);
      if (recPeriods == null) {
        break missingId;
      }

      id = R.id.txt_dayHeader;
      TextView txtDayHeader = rootView.findViewById(id);
      if (txtDayHeader == null) {
        break missingId;
      }

      id = R.id.txt_dayTime;
      TextView txtDayTime = rootView.findViewById(id);
      if (txtDayTime == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout, or this cast throws.
      return new DialogSyncDayBinding((LinearLayout) rootView, imgDialogToggle, layHeader,
          recPeriods, txtDayHeader, txtDayTime);
    }
    // The message carries the full resource name of whichever id was checked last; for example, a
    // layout lacking only txt_dayTime reports that id after the four earlier lookups succeed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
