/*
 * Holds a reference to the root of the zone details layout and to thirteen child views, so callers
 * read fields instead of repeating lookups. Either inflate overload builds the view tree and
 * passes its root to bind. bind looks up each child by id in a fixed order and throws with the
 * resource name of the first one absent. Otherwise it hands every view to the private constructor,
 * which sets each final field once.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.NestedScrollCoordinatorLayout;
import ch.abacus.android.lib.widget.ItemView;

import com.google.android.material.switchmaterial.SwitchMaterial;

public final class ZoneDetailsActivityBinding implements ViewBinding {
  /**
   * bind casts the given view to this type, so binding a root of any other class throws
   * ClassCastException instead of the missing-view error.
   */
  @NonNull
  private final NestedScrollCoordinatorLayout rootView;

  @NonNull
  public final ItemView accountSpinner;

  @NonNull
  public final EditText commentText;

  @NonNull
  public final TextView durationMaximum;

  @NonNull
  public final TextView durationMinimum;

  @NonNull
  public final SwitchMaterial enableSwitch;

  @NonNull
  public final TextView entryTriggerCount;

  @NonNull
  public final LinearLayout entryTriggerRow;

  @NonNull
  public final TextView exitTriggerCount;

  @NonNull
  public final LinearLayout exitTriggerRow;

  /**
   * Looked up under the id maximum_time_row, not under the field's own spelling; keep that id when
   * editing the layout.
   */
  @NonNull
  public final LinearLayout maximumTimeRow;

  @NonNull
  public final LinearLayout minimumTimeRow;

  @NonNull
  public final EditText nameText;

  @NonNull
  public final EditText numberText;

  /**
   * Only bind calls this constructor, and only after every lookup returned non-null, so no field
   * can hold null.
   */
  private ZoneDetailsActivityBinding(@NonNull NestedScrollCoordinatorLayout rootView,
      @NonNull ItemView accountSpinner, @NonNull EditText commentText,
      @NonNull TextView durationMaximum, @NonNull TextView durationMinimum,
      @NonNull SwitchMaterial enableSwitch, @NonNull TextView entryTriggerCount,
      @NonNull LinearLayout entryTriggerRow, @NonNull TextView exitTriggerCount,
      @NonNull LinearLayout exitTriggerRow, @NonNull LinearLayout maximumTimeRow,
      @NonNull LinearLayout minimumTimeRow, @NonNull EditText nameText,
      @NonNull EditText numberText) {
    this.rootView = rootView;
    this.accountSpinner = accountSpinner;
    this.commentText = commentText;
    this.durationMaximum = durationMaximum;
    this.durationMinimum = durationMinimum;
    this.enableSwitch = enableSwitch;
    this.entryTriggerCount = entryTriggerCount;
    this.entryTriggerRow = entryTriggerRow;
    this.exitTriggerCount = exitTriggerCount;
    this.exitTriggerRow = exitTriggerRow;
    this.maximumTimeRow = maximumTimeRow;
    this.minimumTimeRow = minimumTimeRow;
    this.nameText = nameText;
    this.numberText = numberText;
  }

  @Override
  @NonNull
  public NestedScrollCoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ZoneDetailsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ZoneDetailsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach. With attachToParent true it would return the parent
    // instead of the layout root, and bind would search the wrong view. The parent only supplies
    // layout params here, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.zone_details_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ZoneDetailsActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Because lookups run in the order written, an example: if accountSpinner and commentText are
    // found but durationMaximum is not, id still holds R.id.durationMaximum when the block is
    // left, and the later lookups never run.
    missingId: {
      id = R.id.accountSpinner;
      // findViewById searches rootView and its descendants. The result is cast to the declared
      // type on assignment, so a view of another class under this id throws ClassCastException
      // before the null check.
      ItemView accountSpinner = rootView.findViewById(id);
      if (accountSpinner == null) {
        break missingId;
      }

      id = R.id.commentText;
      EditText commentText = rootView.findViewById(id);
      if (commentText == null) {
        break missingId;
      }

      id = R.id.durationMaximum;
      TextView durationMaximum = rootView.findViewById(id);
      if (durationMaximum == null) {
        break missingId;
      }

      id = R.id.durationMinimum;
      TextView durationMinimum = rootView.findViewById(id);
      if (durationMinimum == null) {
        break missingId;
      }

      id = R.id.enableSwitch;
      SwitchMaterial enableSwitch = rootView.findViewById(id);
      if (enableSwitch == null) {
        break missingId;
      }

      id = R.id.entryTriggerCount;
      TextView entryTriggerCount = rootView.findViewById(id);
      if (entryTriggerCount == null) {
        break missingId;
      }

      id = R.id.entryTriggerRow;
      LinearLayout entryTriggerRow = rootView.findViewById(id);
      if (entryTriggerRow == null) {
        break missingId;
      }

      id = R.id.exitTriggerCount;
      TextView exitTriggerCount = rootView.findViewById(id);
      if (exitTriggerCount == null) {
        break missingId;
      }

      id = R.id.exitTriggerRow;
      LinearLayout exitTriggerRow = rootView.findViewById(id);
      if (exitTriggerRow == null) {
        break missingId;
      }

      id = R.id.maximum_time_row;
      LinearLayout maximumTimeRow = rootView.findViewById(id);
      if (maximumTimeRow == null) {
        break missingId;
      }

      id = R.id.minimum_time_row;
      LinearLayout minimumTimeRow = rootView.findViewById(id);
      if (minimumTimeRow == null) {
        break missingId;
      }

      id = R.id.nameText;
      EditText nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.numberText;
      EditText numberText = rootView.findViewById(id);
      if (numberText == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed.
      return new ZoneDetailsActivityBinding((NestedScrollCoordinatorLayout) rootView,
          accountSpinner, commentText, durationMaximum, durationMinimum, enableSwitch,
          entryTriggerCount, entryTriggerRow, exitTriggerCount, exitTriggerRow, maximumTimeRow,
          minimumTimeRow, nameText, numberText);
    }
    // Converts the numeric id into its resource name, of the form package:id/entry, so the message
    // names the view rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, so a binding never exists with a missing view; the layout
    // must contain every id checked above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
