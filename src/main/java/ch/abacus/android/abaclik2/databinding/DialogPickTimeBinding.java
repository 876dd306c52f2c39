/*
 * Holds direct references to the views of the time-picking dialog so callers can reach them
 * without repeated lookups. Either inflate variant creates the dialog_pick_time layout and passes
 * its root to bind. bind resolves each required child by ID and builds the holder through the
 * private constructor, so every instance comes from bind. All fields are final and set once.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class DialogPickTimeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton clearButton;

  @NonNull
  public final TextView hour1;

  @NonNull
  public final TextView hour2;

  @NonNull
  public final TextView minute1;

  @NonNull
  public final TextView minute2;

  @NonNull
  public final LinearLayout time;

  private DialogPickTimeBinding(@NonNull LinearLayout rootView, @NonNull ImageButton clearButton,
      @NonNull TextView hour1, @NonNull TextView hour2, @NonNull TextView minute1,
      @NonNull TextView minute2, @NonNull LinearLayout time) {
    this.rootView = rootView;
    this.clearButton = clearButton;
    this.hour1 = hour1;
    this.hour2 = hour2;
    this.minute1 = minute1;
    this.minute2 = minute2;
    this.time = time;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPickTimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPickTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout's own root rather than the parent, and
    // bind needs that root. A given parent still supplies layout parameters, and attaching happens
    // separately below.
    View root = inflater.inflate(R.layout.dialog_pick_time, parent, false);
    // A true attachToParent needs a non-null parent, because addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPickTimeBinding bind(@NonNull View rootView) {
    // Keeps the ID of the lookup in progress, so after a break it names the view that was not
    // found.
    int id;
    // Lookups run in this order, and the first one that returns null jumps past the return to the
    // exception. Views later in the sequence are then never checked.
    missingId: {
      id = R.id.clearButton;
      ImageButton clearButton = rootView.findViewById(id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.hour_1;
      TextView hour1 = rootView.findViewById(id);
      if (hour1 == null) {
        break missingId;
      }

      id = R.id.hour_2;
      TextView hour2 = rootView.findViewById(id);
      if (hour2 == null) {
        break missingId;
      }

      id = R.id.minute_1;
      TextView minute1 = rootView.findViewById(id);
      if (minute1 == null) {
        break missingId;
      }

      id = R.id.minute_2;
      TextView minute2 = rootView.findViewById(id);
      if (minute2 == null) {
        break missingId;
      }

      id = R.id.time;
      LinearLayout time = rootView.findViewById(id);
      if (time == null) {
        break missingId;
      }

      return new DialogPickTimeBinding((LinearLayout) rootView, clearButton, hour1, hour2, minute1,
          minute2, time);
    }
    // For example, if hour_2 is absent, id still holds R.id.hour_2 and the message ends with a
    // name such as package:id/hour_2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
