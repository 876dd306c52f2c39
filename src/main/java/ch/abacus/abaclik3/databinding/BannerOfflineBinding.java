/*
 * Binds the offline banner layout, a ConstraintLayout root holding a button, an icon and a text
 * view, and hands those views out as final fields. Both inflate overloads route to bind, which
 * finds each child by ID and throws a NullPointerException naming the first one absent.
 * offlineBanner is not looked up; it is the root itself.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class BannerOfflineBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final ImageView icon;

  /**
   * Same instance as rootView and getRoot(), giving two names for one view.
   */
  @NonNull
  public final ConstraintLayout offlineBanner;

  @NonNull
  public final TextView text;

  private BannerOfflineBinding(@NonNull ConstraintLayout rootView, @NonNull Button button,
      @NonNull ImageView icon, @NonNull ConstraintLayout offlineBanner, @NonNull TextView text) {
    this.rootView = rootView;
    this.button = button;
    this.icon = icon;
    this.offlineBanner = offlineBanner;
    this.text = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BannerOfflineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BannerOfflineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. The view is added separately below when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.banner_offline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BannerOfflineBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.button;
      Button button = rootView.findViewById(id);
      if (button == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      // A cast rather than a lookup: a root that is not a ConstraintLayout throws
      // ClassCastException here, before text is checked.
      ConstraintLayout offlineBanner = (ConstraintLayout) rootView;

      id = R.id.text;
      TextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      return new BannerOfflineBinding((ConstraintLayout) rootView, button, icon, offlineBanner,
          text);
    }
    // id still holds the ID whose lookup returned null, because each break follows right after
    // that ID's assignment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
