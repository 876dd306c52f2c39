/*
 * Holds references to the views of list_activity, whose root is a KeyboardAwareLayout, covering an
 * AppBarLayout with a collapsing toolbar and a TabLayout, a SwipeRefreshLayout around the content
 * list, filter, hint and instruction views, and a floating action button. Callers use one of the
 * inflate methods or call bind on an existing root. bind looks up twenty-three child ids in the
 * order of the fields, takes listRootLayout from the root itself, and builds the object only when
 * every lookup succeeded. A missing id ends binding with a NullPointerException naming that id.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.KeyboardAwareLayout;
import ch.abacus.android.abaclik2.widget.NestedScrollCoordinatorLayout;
import ch.abacus.android.abaclik2.widget.RecyclerView;
import ch.abacus.android.lib.widget.IconView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public final class ListActivityBinding implements ViewBinding {
  /**
   * Same object as listRootLayout; getRoot returns it with its KeyboardAwareLayout type.
   */
  @NonNull
  private final KeyboardAwareLayout rootView;

  @NonNull
  public final TextView activeListViewTitle;

  @NonNull
  public final Button addItemForSearchQueryButton;

  @NonNull
  public final TextView appBarCaption;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final LinearLayout buttonView;

  @NonNull
  public final LinearLayout collapsibleLayout;

  /**
   * This is the RecyclerView class from the app's own widget package, as imported above, so the
   * view at content_list must be of that class or a subclass of it.
   */
  @NonNull
  public final RecyclerView contentList;

  @NonNull
  public final LinearLayout contentListHeader;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final ImageView feedListIcon;

  @NonNull
  public final TextView filterTextView;

  @NonNull
  public final RelativeLayout filterView;

  @NonNull
  public final CardView headerView;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final LinearLayout instruction;

  @NonNull
  public final IconView instructionIcon;

  @NonNull
  public final TextView instructionText;

  /**
   * Typed as NestedScrollCoordinatorLayout from the same widget package; the view found at its id
   * must match that class.
   */
  @NonNull
  public final NestedScrollCoordinatorLayout keyboardLayoutContentView;

  /**
   * Not looked up by id: bind fills it with the root itself.
   */
  @NonNull
  public final KeyboardAwareLayout listRootLayout;

  @NonNull
  public final TabLayout menuLayout;

  @NonNull
  public final SwipeRefreshLayout refreshableContent;

  @NonNull
  public final ImageView reportListIcon;

  @NonNull
  public final CollapsingToolbarLayout toolbarLayout;

  /**
   * Stores references only; callers reach it through bind, never directly.
   */
  private ListActivityBinding(@NonNull KeyboardAwareLayout rootView,
      @NonNull TextView activeListViewTitle, @NonNull Button addItemForSearchQueryButton,
      @NonNull TextView appBarCaption, @NonNull AppBarLayout appBarLayout,
      @NonNull LinearLayout buttonView, @NonNull LinearLayout collapsibleLayout,
      @NonNull RecyclerView contentList, @NonNull LinearLayout contentListHeader,
      @NonNull TextView emptyView, @NonNull FloatingActionButton fab, @NonNull ImageView feedListIcon,
      @NonNull TextView filterTextView, @NonNull RelativeLayout filterView,
      @NonNull CardView headerView, @NonNull TextView hintText, @NonNull LinearLayout instruction,
      @NonNull IconView instructionIcon, @NonNull TextView instructionText,
      @NonNull NestedScrollCoordinatorLayout keyboardLayoutContentView,
      @NonNull KeyboardAwareLayout listRootLayout, @NonNull TabLayout menuLayout,
      @NonNull SwipeRefreshLayout refreshableContent, @NonNull ImageView reportListIcon,
      @NonNull CollapsingToolbarLayout toolbarLayout) {
    this.rootView = rootView;
    this.activeListViewTitle = activeListViewTitle;
    this.addItemForSearchQueryButton = addItemForSearchQueryButton;
    this.appBarCaption = appBarCaption;
    this.appBarLayout = appBarLayout;
    this.buttonView = buttonView;
    this.collapsibleLayout = collapsibleLayout;
    this.contentList = contentList;
    this.contentListHeader = contentListHeader;
    this.emptyView = emptyView;
    this.fab = fab;
    this.feedListIcon = feedListIcon;
    this.filterTextView = filterTextView;
    this.filterView = filterView;
    this.headerView = headerView;
    this.hintText = hintText;
    this.instruction = instruction;
    this.instructionIcon = instructionIcon;
    this.instructionText = instructionText;
    this.keyboardLayoutContentView = keyboardLayoutContentView;
    this.listRootLayout = listRootLayout;
    this.menuLayout = menuLayout;
    this.refreshableContent = refreshableContent;
    this.reportListIcon = reportListIcon;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public KeyboardAwareLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attachment: the root's own layout_ attributes are not turned into
    // LayoutParams, and the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here keeps the returned view the inflated root; with true the inflater would return
    // the parent, and every lookup below would search the parent's tree instead.
    View root = inflater.inflate(R.layout.list_activity, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches only the subtree of the given root, so a view elsewhere in the same window is not
   * found even if it has a matching id.
   */
  @NonNull
  public static ListActivityBinding bind(@NonNull View rootView) {
    // The first required view that is missing leaves the block with its id kept in "id".
    int id;
    missingId: {
      id = R.id.activeListViewTitle;
      TextView activeListViewTitle = rootView.findViewById(id);
      if (activeListViewTitle == null) {
        break missingId;
      }

      id = R.id.add_item_for_search_query_button;
      Button addItemForSearchQueryButton = rootView.findViewById(id);
      if (addItemForSearchQueryButton == null) {
        break missingId;
      }

      id = R.id.app_bar_caption;
      TextView appBarCaption = rootView.findViewById(id);
      if (appBarCaption == null) {
        break missingId;
      }

      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = rootView.findViewById(id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.buttonView;
      LinearLayout buttonView = rootView.findViewById(id);
      if (buttonView == null) {
        break missingId;
      }

      id = R.id.collapsible_layout;
      LinearLayout collapsibleLayout = rootView.findViewById(id);
      if (collapsibleLayout == null) {
        break missingId;
      }

      id = R.id.content_list;
      // The assignment casts the found view to the app's RecyclerView, so a view of another class
      // under this id throws ClassCastException instead of reaching the missing-id path.
      RecyclerView contentList = rootView.findViewById(id);
      if (contentList == null) {
        break missingId;
      }

      id = R.id.content_list_header;
      LinearLayout contentListHeader = rootView.findViewById(id);
      if (contentListHeader == null) {
        break missingId;
      }

      id = R.id.empty_view;
      TextView emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = rootView.findViewById(id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.feedListIcon;
      ImageView feedListIcon = rootView.findViewById(id);
      if (feedListIcon == null) {
        break missingId;
      }

      id = R.id.filterTextView;
      TextView filterTextView = rootView.findViewById(id);
      if (filterTextView == null) {
        break missingId;
      }

      id = R.id.filterView;
      RelativeLayout filterView = rootView.findViewById(id);
      if (filterView == null) {
        break missingId;
      }

      id = R.id.headerView;
      CardView headerView = rootView.findViewById(id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.hint_text;
      TextView hintText = rootView.findViewById(id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.instruction;
      LinearLayout instruction = rootView.findViewById(id);
      if (instruction == null) {
        break missingId;
      }

      id = R.id.instructionIcon;
      IconView instructionIcon = rootView.findViewById(id);
      if (instructionIcon == null) {
        break missingId;
      }

      id = R.id.instructionText;
      TextView instructionText = rootView.findViewById(id);
      if (instructionText == null) {
        break missingId;
      }

      id = R.id.keyboard_layout_content_view;
      NestedScrollCoordinatorLayout keyboardLayoutContentView = rootView.findViewById(id);
      if (keyboardLayoutContentView == null) {
        break missingId;
      }

      // Cast in the middle of the lookups, so a root that is not a KeyboardAwareLayout throws
      // ClassCastException after keyboard_layout_content_view was found but before menu_layout is
      // checked.
      KeyboardAwareLayout listRootLayout = (KeyboardAwareLayout) rootView;

      id = R.id.menu_layout;
      TabLayout menuLayout = rootView.findViewById(id);
      if (menuLayout == null) {
        break missingId;
      }

      id = R.id.refreshable_content;
      SwipeRefreshLayout refreshableContent = rootView.findViewById(id);
      if (refreshableContent == null) {
        break missingId;
      }

      id = R.id.reportListIcon;
      ImageView reportListIcon = rootView.findViewById(id);
      if (reportListIcon == null) {
        break missingId;
      }

      id = R.id.toolbarLayout;
      CollapsingToolbarLayout toolbarLayout = rootView.findViewById(id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // rootView and listRootLayout both receive the same root object.
      return new ListActivityBinding((KeyboardAwareLayout) rootView, activeListViewTitle,
          addItemForSearchQueryButton, appBarCaption, appBarLayout, buttonView, collapsibleLayout,
          contentList, contentListHeader, emptyView, fab, feedListIcon, filterTextView, filterView,
          headerView, hintText, instruction, instructionIcon, instructionText,
          keyboardLayoutContentView, listRootLayout, menuLayout, refreshableContent, reportListIcon,
          toolbarLayout);
    }
    // For example, if both fab and hint_text are absent, fab is checked first, so id holds
    // R.id.fab and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a plain NullPointerException, so callers that catch it see the missing id only in
    // the message text.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
