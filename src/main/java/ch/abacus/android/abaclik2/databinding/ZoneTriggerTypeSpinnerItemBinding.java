/*
 * Binds the zone trigger type spinner item layout: a LinearLayout root holding a label and a type
 * icon. Either inflate overload passes the root to bind. bind looks up labelText and then
 * typeIcon, throws with the resource name of the first one absent, and otherwise stores both with
 * the root in final fields.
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
import ch.abacus.android.lib.widget.IconView;

public final class ZoneTriggerTypeSpinnerItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final IconView typeIcon;

  private ZoneTriggerTypeSpinnerItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView labelText, @NonNull IconView typeIcon) {
    this.rootView = rootView;
    this.labelText = labelText;
    this.typeIcon = typeIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ZoneTriggerTypeSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ZoneTriggerTypeSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater, so bind receives the item root even when a parent is passed;
    // attaching, if asked for, happens below.
    View root = inflater.inflate(R.layout.zone_trigger_type_spinner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ZoneTriggerTypeSpinnerItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Uses the same labelText id as ZoneTriggerTypeSpinnerBinding, but this layout must also
      // contain typeIcon.
      id = R.id.labelText;
      TextView labelText = rootView.findViewById(id);
      if (labelText == null) {
        break missingId;
      }

      // Checked after labelText, so an item missing both views reports labelText.
      id = R.id.typeIcon;
      IconView typeIcon = rootView.findViewById(id);
      if (typeIcon == null) {
        break missingId;
      }

      // Reached only when both lookups succeed. A root that is not a LinearLayout throws
      // ClassCastException at this cast.
      return new ZoneTriggerTypeSpinnerItemBinding((LinearLayout) rootView, labelText, typeIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
