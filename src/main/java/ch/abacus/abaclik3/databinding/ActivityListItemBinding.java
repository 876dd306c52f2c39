/*
 * Wraps an inflated activity list row, whose root is a LayerSliderLayout, and exposes its sixteen
 * views as final fields so callers avoid repeated lookups. Callers can inflate the row layout,
 * optionally adding it to a parent, or pass an existing view to bind. Both paths end in bind,
 * which finds every required child by ID. If a child is absent, bind throws a NullPointerException
 * naming the first one missing. The binding only holds view references and keeps no other state.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public final class ActivityListItemBinding implements ViewBinding {
  /**
   * This is the same object that slider holds. getRoot returns it typed as LayerSliderLayout, so
   * callers need no cast.
   */
  @NonNull
  private final LayerSliderLayout rootView;

  @NonNull
  public final TextView activityLabel;

  @NonNull
  public final TextView addressLabel;

  @NonNull
  public final TextView arrow;

  @NonNull
  public final IconButton buttonCopy;

  @NonNull
  public final IconButton buttonDelete;

  @NonNull
  public final IconButton buttonInfo;

  @NonNull
  public final IconButton buttonSync;

  @NonNull
  public final View dividerView;

  @NonNull
  public final TextView endTime;

  @NonNull
  public final TextView error;

  @NonNull
  public final ImageView imageViewCheck;

  @NonNull
  public final TextView projectLabel;

  /**
   * Not looked up by ID: bind sets it to the root view itself, so slider and getRoot() refer to
   * one object.
   */
  @NonNull
  public final LayerSliderLayout slider;

  @NonNull
  public final TextView startTime;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView totalTime;

  /**
   * Private, so instances come only from bind, which has already checked that no view argument is
   * null.
   */
  private ActivityListItemBinding(@NonNull LayerSliderLayout rootView,
      @NonNull TextView activityLabel, @NonNull TextView addressLabel, @NonNull TextView arrow,
      @NonNull IconButton buttonCopy, @NonNull IconButton buttonDelete,
      @NonNull IconButton buttonInfo, @NonNull IconButton buttonSync, @NonNull View dividerView,
      @NonNull TextView endTime, @NonNull TextView error, @NonNull ImageView imageViewCheck,
      @NonNull TextView projectLabel, @NonNull LayerSliderLayout slider,
      @NonNull TextView startTime, @NonNull TextView status, @NonNull TextView totalTime) {
    this.rootView = rootView;
    this.activityLabel = activityLabel;
    this.addressLabel = addressLabel;
    this.arrow = arrow;
    this.buttonCopy = buttonCopy;
    this.buttonDelete = buttonDelete;
    this.buttonInfo = buttonInfo;
    this.buttonSync = buttonSync;
    this.dividerView = dividerView;
    this.endTime = endTime;
    this.error = error;
    this.imageViewCheck = imageViewCheck;
    this.projectLabel = projectLabel;
    this.slider = slider;
    this.startTime = startTime;
    this.status = status;
    this.totalTime = totalTime;
  }

  @Override
  @NonNull
  public LayerSliderLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no container-specific layout params until something
   * adds it.
   */
  @NonNull
  public static ActivityListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params suited to that
    // parent, while the adding is left to the next step. Passing attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.activity_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup first stores its ID in id. When a view is missing, the break leaves id holding
   * exactly that ID, and the message names it. Lookups run in field order, so only the first
   * missing view is reported. rootView must be a LayerSliderLayout, or the casts throw
   * ClassCastException.
   */
  @NonNull
  public static ActivityListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.activityLabel;
      TextView activityLabel = rootView.findViewById(id);
      if (activityLabel == null) {
        break missingId;
      }

      id = R.id.addressLabel;
      TextView addressLabel = rootView.findViewById(id);
      if (addressLabel == null) {
        break missingId;
      }

      id = R.id.arrow;
      TextView arrow = rootView.findViewById(id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.buttonCopy;
      IconButton buttonCopy = rootView.findViewById(id);
      if (buttonCopy == null) {
        break missingId;
      }

      id = R.id.buttonDelete;
      IconButton buttonDelete = rootView.findViewById(id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.buttonInfo;
      IconButton buttonInfo = rootView.findViewById(id);
      if (buttonInfo == null) {
        break missingId;
      }

      id = R.id.buttonSync;
      IconButton buttonSync = rootView.findViewById(id);
      if (buttonSync == null) {
        break missingId;
      }

      id = R.id.dividerView;
      View dividerView = rootView.findViewById(id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.endTime;
      TextView endTime = rootView.findViewById(id);
      if (endTime == null) {
        break missingId;
      }

      id = R.id.error;
      TextView error = rootView.findViewById(id);
      if (error == null) {
        break missingId;
      }

      id = R.id.imageViewCheck;
      ImageView imageViewCheck = rootView.findViewById(id);
      if (imageViewCheck == null) {
        break missingId;
      }

      id = R.id.projectLabel;
      TextView projectLabel = rootView.findViewById(id);
      if (projectLabel == null) {
        break missingId;
      }

      // This cast runs after projectLabel is found. A root of another type throws
      // ClassCastException here instead of the missing-ID error.
      LayerSliderLayout slider = (LayerSliderLayout) rootView;

      id = R.id.startTime;
      TextView startTime = rootView.findViewById(id);
      if (startTime == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = rootView.findViewById(id);
      if (status == null) {
        break missingId;
      }

      id = R.id.totalTime;
      TextView totalTime = rootView.findViewById(id);
      if (totalTime == null) {
        break missingId;
      }

      return new ActivityListItemBinding((LayerSliderLayout) rootView, activityLabel, addressLabel,
          arrow, buttonCopy, buttonDelete, buttonInfo, buttonSync, dividerView, endTime, error,
          imageViewCheck, projectLabel, slider, startTime, status, totalTime);
    }
    // getResourceName turns the numeric ID into its full resource name, such as one ending in
    // id/totalTime when the total time view is absent, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
