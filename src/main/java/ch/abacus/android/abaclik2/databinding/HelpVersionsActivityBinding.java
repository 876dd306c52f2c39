/*
 * Binds the version information screen, a NestedScrollCoordinatorLayout holding three TextViews
 * for the application version code, the version name and the database schema version. bind finds
 * each label by ID in that order and builds the binding only if all three exist. Otherwise it
 * throws a NullPointerException with the first missing ID's resource name. The inflate overloads
 * feed bind a freshly inflated tree.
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

/**
 * <p>View binding class that provides direct access to its views.</p>
 * <p>You don't need to keep references to the views inside your fragment or activity.
 * Call {@link #inflate(LayoutInflater, ViewGroup, boolean)} to inflate
 * the layout and attach it to a parent view as well.</p>
 */
public final class HelpVersionsActivityBinding implements ViewBinding {

  @NonNull private final NestedScrollCoordinatorLayout rootView;

  @NonNull public final TextView applicationVersionCode;

  @NonNull public final TextView applicationVersionName;

  @NonNull public final TextView databaseSchemaVersion;

  private HelpVersionsActivityBinding(@NonNull NestedScrollCoordinatorLayout rootView,
      @NonNull TextView applicationVersionCode, @NonNull TextView applicationVersionName,
      @NonNull TextView databaseSchemaVersion) {
    this.rootView = rootView;
    this.applicationVersionCode = applicationVersionCode;
    this.applicationVersionName = applicationVersionName;
    this.databaseSchemaVersion = databaseSchemaVersion;
  }

  @Override
  @NonNull
  public NestedScrollCoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HelpVersionsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): no parent supplies layout parameters and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HelpVersionsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the inflater returns the inflated root rather than a parent,
    // which bind requires.
    View root = inflater.inflate(R.layout.help_versions_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HelpVersionsActivityBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first records its ID in id. A null result breaks out of this block and skips
    // construction, and the code after the block reports that ID.
    missingId: {
      id = R.id.applicationVersionCode;
      TextView applicationVersionCode = rootView.findViewById(id);
      if (applicationVersionCode == null) {
        break missingId;
      }

      id = R.id.applicationVersionName;
      TextView applicationVersionName = rootView.findViewById(id);
      if (applicationVersionName == null) {
        break missingId;
      }

      id = R.id.databaseSchemaVersion;
      TextView databaseSchemaVersion = rootView.findViewById(id);
      if (databaseSchemaVersion == null) {
        break missingId;
      }

      // ClassCastException if the root is not a NestedScrollCoordinatorLayout.
      return new HelpVersionsActivityBinding((NestedScrollCoordinatorLayout) rootView,
          applicationVersionCode, applicationVersionName, databaseSchemaVersion);
    }
    // getResourceName yields the "package:id/name" string, for example one ending in
    // id/databaseSchemaVersion when that label is the one missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
