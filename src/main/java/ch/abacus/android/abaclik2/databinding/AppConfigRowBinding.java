/*
 * Binds the app_config_row layout, a LinearLayout root with a description TextView and an
 * IconView, to final fields. inflate builds the tree and calls bind, which finds both children by
 * ID or else throws a NullPointerException naming the first missing one.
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

public final class AppConfigRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView description;

  /**
   * Typed as the library IconView; the lookup in bind fails with ClassCastException if the view
   * under R.id.icon is of another class.
   */
  @NonNull
  public final IconView icon;

  private AppConfigRowBinding(@NonNull LinearLayout rootView, @NonNull TextView description,
      @NonNull IconView icon) {
    this.rootView = rootView;
    this.description = description;
    this.icon = icon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppConfigRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppConfigRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the root's layout params; the explicit addView needs parent to be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.app_config_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppConfigRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      // Tried only after description was found, so when both views are missing the message names
      // description.
      id = R.id.icon;
      IconView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      return new AppConfigRowBinding((LinearLayout) rootView, description, icon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
