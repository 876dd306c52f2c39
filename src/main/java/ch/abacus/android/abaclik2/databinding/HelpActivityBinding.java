/*
 * Binds the help screen layout, rooted in the app's NestedScrollCoordinatorLayout, to the rows and
 * entries it shows. These are a versions row, help centre and privacy settings entries, a
 * preferences container and a user report entry. The inflate overloads create the tree and pass it
 * to bind, which resolves the five children in field order and throws a NullPointerException
 * naming the first missing ID. Entries are typed by their layout class, LinearLayout or TextView,
 * and none as Button.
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
import ch.abacus.android.abaclik2.widget.NestedScrollCoordinatorLayout;

/**
 * <p>View binding class that provides direct access to its views.</p>
 * <p>You don't need to keep references to the views inside your fragment or activity.
 * Call {@link #inflate(LayoutInflater, ViewGroup, boolean)} to inflate
 * the layout and attach it to a parent view as well.</p>
 */
public final class HelpActivityBinding implements ViewBinding {

  /**
   * Kept private; getRoot exposes it with its concrete coordinator layout type, so callers need no
   * cast.
   */
  @NonNull private final NestedScrollCoordinatorLayout rootView;

  @NonNull public final LinearLayout helpVersionsRow;

  @NonNull public final TextView openHelpCenter;

  @NonNull public final TextView openPrivacySettingsDialog;

  @NonNull public final LinearLayout preferencesViewContainer;

  /**
   * Typed LinearLayout despite its name, so a layout that declares a Button under this ID would
   * fail the assignment in bind with a ClassCastException.
   */
  @NonNull public final LinearLayout sendUserReportButton;

  private HelpActivityBinding(@NonNull NestedScrollCoordinatorLayout rootView,
      @NonNull LinearLayout helpVersionsRow, @NonNull TextView openHelpCenter,
      @NonNull TextView openPrivacySettingsDialog,
      @NonNull LinearLayout preferencesViewContainer,
      @NonNull LinearLayout sendUserReportButton) {
    this.rootView = rootView;
    this.helpVersionsRow = helpVersionsRow;
    this.openHelpCenter = openHelpCenter;
    this.openPrivacySettingsDialog = openPrivacySettingsDialog;
    this.preferencesViewContainer = preferencesViewContainer;
    this.sendUserReportButton = sendUserReportButton;
  }

  @Override
  @NonNull
  public NestedScrollCoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HelpActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HelpActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters. Attaching happens below through addView,
    // which throws a NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.help_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HelpActivityBinding bind(@NonNull View rootView) {
    int id;
    // Example: if only open_privacy_settings_dialog is absent, the first two lookups succeed and
    // id is left as R.id.open_privacy_settings_dialog. The exception then reads "Missing required
    // view with ID: " followed by a resource name ending in id/open_privacy_settings_dialog.
    missingId: {
      id = R.id.help_versions_row;
      LinearLayout helpVersionsRow = rootView.findViewById(id);
      if (helpVersionsRow == null) {
        break missingId;
      }

      id = R.id.open_help_center;
      TextView openHelpCenter = rootView.findViewById(id);
      if (openHelpCenter == null) {
        break missingId;
      }

      id = R.id.open_privacy_settings_dialog;
      TextView openPrivacySettingsDialog = rootView.findViewById(id);
      if (openPrivacySettingsDialog == null) {
        break missingId;
      }

      id = R.id.preferences_view_container;
      LinearLayout preferencesViewContainer = rootView.findViewById(id);
      if (preferencesViewContainer == null) {
        break missingId;
      }

      id = R.id.send_user_report_button;
      LinearLayout sendUserReportButton = rootView.findViewById(id);
      if (sendUserReportButton == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root view is not the app's
      // NestedScrollCoordinatorLayout.
      return new HelpActivityBinding((NestedScrollCoordinatorLayout) rootView, helpVersionsRow,
          openHelpCenter, openPrivacySettingsDialog, preferencesViewContainer,
          sendUserReportButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
