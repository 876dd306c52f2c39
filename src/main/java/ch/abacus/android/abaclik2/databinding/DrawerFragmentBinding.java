/*
 * Gives typed access to the drawer_fragment layout: a RecyclerView for accounts, the
 * current-activity, help and preferences entries, a bottom menu container and a duration text.
 * bind runs six ID lookups in a fixed sequence and stops at the first missing view. The content
 * layout is not looked up, because it is the root itself. inflate ends in bind, so callers get
 * either a fully populated binding or a NullPointerException naming the absent ID.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class DrawerFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView currentActivityDuration;

  /**
   * Holds the same LinearLayout as rootView; it is assigned from the root, not found by ID.
   */
  @NonNull
  public final LinearLayout drawerContentLayout;

  @NonNull
  public final LinearLayout drawerMenuBottomLayout;

  @NonNull
  public final RecyclerView menuAccount;

  @NonNull
  public final LinearLayout menuItemCurrentActivity;

  @NonNull
  public final LinearLayout menuItemHelp;

  @NonNull
  public final LinearLayout menuItemPreferences;

  private DrawerFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView currentActivityDuration, @NonNull LinearLayout drawerContentLayout,
      @NonNull LinearLayout drawerMenuBottomLayout, @NonNull RecyclerView menuAccount,
      @NonNull LinearLayout menuItemCurrentActivity, @NonNull LinearLayout menuItemHelp,
      @NonNull LinearLayout menuItemPreferences) {
    this.rootView = rootView;
    this.currentActivityDuration = currentActivityDuration;
    this.drawerContentLayout = drawerContentLayout;
    this.drawerMenuBottomLayout = drawerMenuBottomLayout;
    this.menuAccount = menuAccount;
    this.menuItemCurrentActivity = menuItemCurrentActivity;
    this.menuItemHelp = menuItemHelp;
    this.menuItemPreferences = menuItemPreferences;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the inflated root directly; parent still supplies layout params,
    // and attaching happens only through addView below when requested.
    View root = inflater.inflate(R.layout.drawer_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one breaks out and is reported by its ID.
    int id;
    missingId: {
      id = R.id.current_activity_duration;
      TextView currentActivityDuration = rootView.findViewById(id);
      if (currentActivityDuration == null) {
        break missingId;
      }

      // Unchecked cast of the root; a root of another type throws ClassCastException, which the
      // missingId path does not cover.
      LinearLayout drawerContentLayout = (LinearLayout) rootView;

      id = R.id.drawer_menu_bottom_layout;
      LinearLayout drawerMenuBottomLayout = rootView.findViewById(id);
      if (drawerMenuBottomLayout == null) {
        break missingId;
      }

      id = R.id.menu_account;
      // The lookup infers RecyclerView from the variable type, so a view with this ID but another
      // class throws ClassCastException rather than breaking out.
      RecyclerView menuAccount = rootView.findViewById(id);
      if (menuAccount == null) {
        break missingId;
      }

      id = R.id.menu_item_current_activity;
      LinearLayout menuItemCurrentActivity = rootView.findViewById(id);
      if (menuItemCurrentActivity == null) {
        break missingId;
      }

      id = R.id.menu_item_help;
      LinearLayout menuItemHelp = rootView.findViewById(id);
      if (menuItemHelp == null) {
        break missingId;
      }

      id = R.id.menu_item_preferences;
      LinearLayout menuItemPreferences = rootView.findViewById(id);
      if (menuItemPreferences == null) {
        break missingId;
      }

      // Reached only when all six lookups returned non-null views; the root is passed twice, as
      // rootView and as drawerContentLayout.
      return new DrawerFragmentBinding((LinearLayout) rootView, currentActivityDuration,
          drawerContentLayout, drawerMenuBottomLayout, menuAccount, menuItemCurrentActivity,
          menuItemHelp, menuItemPreferences);
    }
    // getResourceName turns the numeric ID into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
