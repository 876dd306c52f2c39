/*
 * Wraps the activity_list_gap layout, a RelativeLayout root holding one TextView, gapText. inflate
 * builds the layout, and bind returns a binding only if gapText is found, otherwise it throws a
 * NullPointerException naming the missing ID.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class ActivityListGapBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView gapText;

  private ActivityListGapBinding(@NonNull RelativeLayout rootView, @NonNull TextView gapText) {
    this.rootView = rootView;
    this.gapText = gapText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListGapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListGapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here makes the inflater return the layout's own root for bind; parent gets the
    // root afterwards only when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_list_gap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListGapBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.gapText;
      TextView gapText = rootView.findViewById(id);
      if (gapText == null) {
        break missingId;
      }

      // The layout root must be a RelativeLayout; any other root type throws ClassCastException at
      // this cast.
      return new ActivityListGapBinding((RelativeLayout) rootView, gapText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
