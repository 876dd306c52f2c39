/*
 * Holds typed references to the root and twenty child views of the preference_activity layout, so
 * callers reach them as fields instead of repeating lookups. inflate builds the tree from the
 * layout and hands its root to bind, and bind may also be called alone on a tree that already
 * exists. bind looks up each id in a fixed order. Either every field ends up set to a non-null
 * view, or no holder is created and a NullPointerException names the first absent id. The holder
 * keeps no other state and never looks its views up again after construction.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.ExpandableListView;
import ch.abacus.android.abaclik2.widget.NestedScrollCoordinatorLayout;

public final class PreferenceActivityBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same view object that was passed to bind, cast to the
   * coordinator layout type.
   */
  @NonNull
  private final NestedScrollCoordinatorLayout rootView;

  /**
   * Each public field is final and assigned once in the constructor, so it keeps pointing at the
   * view found during bind even if the tree changes later.
   */
  @NonNull
  public final Spinner abaskyEnvironmentSpinner;

  @NonNull
  public final RecyclerView accountList;

  @NonNull
  public final LinearLayout appLockSwitch;

  @NonNull
  public final LinearLayout betaTestingLayout;

  @NonNull
  public final LinearLayout buttonAddAccount;

  @NonNull
  public final LinearLayout buttonAddDeepbox;

  @NonNull
  public final RecyclerView deepboxList;

  @NonNull
  public final TextView forceCrashButton;

  @NonNull
  public final TextView generateTestDataButton;

  @NonNull
  public final LinearLayout godModePreferences;

  @NonNull
  public final ExpandableListView otherPreferencesList;

  @NonNull
  public final LinearLayout preferencesViewContainer;

  @NonNull
  public final TextView showLogButton;

  @NonNull
  public final EditText syncDownloadInterval;

  @NonNull
  public final Spinner syncDownloadMode;

  @NonNull
  public final EditText syncDownloadTtl;

  @NonNull
  public final Spinner syncProfile;

  @NonNull
  public final EditText syncUploadInterval;

  @NonNull
  public final Spinner syncUploadMode;

  @NonNull
  public final LinearLayout testModePreferences;

  /**
   * Private, so instances come only from bind, which has already checked that each argument is
   * non-null.
   */
  private PreferenceActivityBinding(@NonNull NestedScrollCoordinatorLayout rootView,
      @NonNull Spinner abaskyEnvironmentSpinner, @NonNull RecyclerView accountList,
      @NonNull LinearLayout appLockSwitch, @NonNull LinearLayout betaTestingLayout,
      @NonNull LinearLayout buttonAddAccount, @NonNull LinearLayout buttonAddDeepbox,
      @NonNull RecyclerView deepboxList, @NonNull TextView forceCrashButton,
      @NonNull TextView generateTestDataButton, @NonNull LinearLayout godModePreferences,
      @NonNull ExpandableListView otherPreferencesList,
      @NonNull LinearLayout preferencesViewContainer, @NonNull TextView showLogButton,
      @NonNull EditText syncDownloadInterval, @NonNull Spinner syncDownloadMode,
      @NonNull EditText syncDownloadTtl, @NonNull Spinner syncProfile,
      @NonNull EditText syncUploadInterval, @NonNull Spinner syncUploadMode,
      @NonNull LinearLayout testModePreferences) {
    this.rootView = rootView;
    this.abaskyEnvironmentSpinner = abaskyEnvironmentSpinner;
    this.accountList = accountList;
    this.appLockSwitch = appLockSwitch;
    this.betaTestingLayout = betaTestingLayout;
    this.buttonAddAccount = buttonAddAccount;
    this.buttonAddDeepbox = buttonAddDeepbox;
    this.deepboxList = deepboxList;
    this.forceCrashButton = forceCrashButton;
    this.generateTestDataButton = generateTestDataButton;
    this.godModePreferences = godModePreferences;
    this.otherPreferencesList = otherPreferencesList;
    this.preferencesViewContainer = preferencesViewContainer;
    this.showLogButton = showLogButton;
    this.syncDownloadInterval = syncDownloadInterval;
    this.syncDownloadMode = syncDownloadMode;
    this.syncDownloadTtl = syncDownloadTtl;
    this.syncProfile = syncProfile;
    this.syncUploadInterval = syncUploadInterval;
    this.syncUploadMode = syncUploadMode;
    this.testModePreferences = testModePreferences;
  }

  @Override
  @NonNull
  public NestedScrollCoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes from the XML get no layout params to turn
    // into, and the view is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the inflater derive layout params for the
    // root from parent, while addView below does the attaching; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.preference_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceActivityBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // The labeled block lets any failed lookup jump past the return to the throw below, with id
    // still holding the id that failed.
    missingId: {
      // Each step stores the id before the lookup, and this order decides which id is reported
      // when several are absent; if abasky_environment_spinner exists but account_list does not,
      // the break leaves id equal to R.id.account_list and no later id is checked.
      id = R.id.abasky_environment_spinner;
      // findViewById searches rootView and its descendants and casts the match to the declared
      // type on assignment, so a view of another class under this id throws ClassCastException
      // before the null check is reached.
      Spinner abaskyEnvironmentSpinner = rootView.findViewById(id);
      if (abaskyEnvironmentSpinner == null) {
        break missingId;
      }

      id = R.id.account_list;
      RecyclerView accountList = rootView.findViewById(id);
      if (accountList == null) {
        break missingId;
      }

      id = R.id.app_lock_switch;
      LinearLayout appLockSwitch = rootView.findViewById(id);
      if (appLockSwitch == null) {
        break missingId;
      }

      id = R.id.beta_testing_layout;
      LinearLayout betaTestingLayout = rootView.findViewById(id);
      if (betaTestingLayout == null) {
        break missingId;
      }

      id = R.id.button_add_account;
      LinearLayout buttonAddAccount = rootView.findViewById(id);
      if (buttonAddAccount == null) {
        break missingId;
      }

      id = R.id.button_add_deepbox;
      LinearLayout buttonAddDeepbox = rootView.findViewById(id);
      if (buttonAddDeepbox == null) {
        break missingId;
      }

      id = R.id.deepbox_list;
      RecyclerView deepboxList = rootView.findViewById(id);
      if (deepboxList == null) {
        break missingId;
      }

      id = R.id.force_crash_button;
      TextView forceCrashButton = rootView.findViewById(id);
      if (forceCrashButton == null) {
        break missingId;
      }

      id = R.id.generate_test_data_button;
      TextView generateTestDataButton = rootView.findViewById(id);
      if (generateTestDataButton == null) {
        break missingId;
      }

      id = R.id.god_mode_preferences;
      LinearLayout godModePreferences = rootView.findViewById(id);
      if (godModePreferences == null) {
        break missingId;
      }

      id = R.id.other_preferences_list;
      // The type is the app's own ExpandableListView from the import, so the view under this id
      // must be that class and not the framework one.
      ExpandableListView otherPreferencesList = rootView.findViewById(id);
      if (otherPreferencesList == null) {
        break missingId;
      }

      id = R.id.preferences_view_container;
      LinearLayout preferencesViewContainer = rootView.findViewById(id);
      if (preferencesViewContainer == null) {
        break missingId;
      }

      id = R.id.show_log_button;
      TextView showLogButton = rootView.findViewById(id);
      if (showLogButton == null) {
        break missingId;
      }

      id = R.id.sync_download_interval;
      EditText syncDownloadInterval = rootView.findViewById(id);
      if (syncDownloadInterval == null) {
        break missingId;
      }

      id = R.id.sync_download_mode;
      Spinner syncDownloadMode = rootView.findViewById(id);
      if (syncDownloadMode == null) {
        break missingId;
      }

      id = R.id.sync_download_ttl;
      EditText syncDownloadTtl = rootView.findViewById(id);
      if (syncDownloadTtl == null) {
        break missingId;
      }

      id = R.id.sync_profile;
      Spinner syncProfile = rootView.findViewById(id);
      if (syncProfile == null) {
        break missingId;
      }

      id = R.id.sync_upload_interval;
      EditText syncUploadInterval = rootView.findViewById(id);
      if (syncUploadInterval == null) {
        break missingId;
      }

      id = R.id.sync_upload_mode;
      Spinner syncUploadMode = rootView.findViewById(id);
      if (syncUploadMode == null) {
        break missingId;
      }

      id = R.id.test_mode_preferences;
      LinearLayout testModePreferences = rootView.findViewById(id);
      if (testModePreferences == null) {
        break missingId;
      }

      // Reached only when all twenty lookups returned non-null; the root cast throws
      // ClassCastException if the layout's top view is not a NestedScrollCoordinatorLayout.
      return new PreferenceActivityBinding((NestedScrollCoordinatorLayout) rootView,
          abaskyEnvironmentSpinner, accountList, appLockSwitch, betaTestingLayout,
          buttonAddAccount, buttonAddDeepbox, deepboxList, forceCrashButton, generateTestDataButton,
          godModePreferences, otherPreferencesList, preferencesViewContainer, showLogButton,
          syncDownloadInterval, syncDownloadMode, syncDownloadTtl, syncProfile, syncUploadInterval,
          syncUploadMode, testModePreferences);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message; for
    // example, the name ends in id/sync_profile when that lookup fails after the sixteen before it
    // succeed.
    String missingId = rootView.getResources().getResourceName(id);
    // An exception is thrown here instead of returning null, so callers get either a complete
    // binding or none, never a partial one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
