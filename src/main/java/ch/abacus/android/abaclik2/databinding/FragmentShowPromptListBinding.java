/*
 * Binds the prompt list fragment layout to typed, final fields: a LinearLayout root with an add
 * button, a pull-to-refresh container and the app's own RecyclerView. The inflate overloads
 * produce the view tree and pass it to bind. bind checks the three children in turn and builds the
 * binding only when none is missing; otherwise it throws a NullPointerException naming the first
 * absent ID. The fields are public, so callers work on the views directly without further lookups.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.RecyclerView;

/**
 * <p>View binding class that provides direct access to its views.</p>
 * <p>You don't need to keep references to the views inside your fragment or activity.
 * Call {@link #inflate(LayoutInflater, ViewGroup, boolean)} to inflate
 * the layout and attach it to a parent view as well.</p>
 */
public final class FragmentShowPromptListBinding implements ViewBinding {

  @NonNull private final LinearLayout rootView;

  @NonNull public final Button addItemForSearchQueryButton;

  /**
   * Typed as the app's own RecyclerView widget class rather than the AndroidX one, so the view
   * under this ID must be of that class or the assignment in bind throws ClassCastException.
   */
  @NonNull public final RecyclerView fragmentShowPromptlistRecyclerView;

  @NonNull public final SwipeRefreshLayout fragmentShowPromptlistRefreshLayoutItems;

  private FragmentShowPromptListBinding(@NonNull LinearLayout rootView,
      @NonNull Button addItemForSearchQueryButton,
      @NonNull RecyclerView fragmentShowPromptlistRecyclerView,
      @NonNull SwipeRefreshLayout fragmentShowPromptlistRefreshLayoutItems) {
    this.rootView = rootView;
    this.addItemForSearchQueryButton = addItemForSearchQueryButton;
    this.fragmentShowPromptlistRecyclerView = fragmentShowPromptlistRecyclerView;
    this.fragmentShowPromptlistRefreshLayoutItems = fragmentShowPromptlistRefreshLayoutItems;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflate(inflater, null, false): the view is neither attached nor given layout
   * parameters from a parent.
   */
  @NonNull
  public static FragmentShowPromptListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShowPromptListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed here even when attaching, so the inflater returns the inflated root itself
    // rather than the parent, which bind needs as its starting point.
    View root = inflater.inflate(R.layout.fragment_show_prompt_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShowPromptListBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to the view just
    // searched for, which lets the code after the block name that view. On success the method
    // returns from inside the block, so the throw below is reached only when a view is missing.
    missingId: {
      id = R.id.add_item_for_search_query_button;
      Button addItemForSearchQueryButton = rootView.findViewById(id);
      if (addItemForSearchQueryButton == null) {
        break missingId;
      }

      id = R.id.fragment_show_promptlist_recycler_view;
      RecyclerView fragmentShowPromptlistRecyclerView = rootView.findViewById(id);
      if (fragmentShowPromptlistRecyclerView == null) {
        break missingId;
      }

      id = R.id.fragment_show_promptlist_refresh_layout_items;
      SwipeRefreshLayout fragmentShowPromptlistRefreshLayoutItems = rootView.findViewById(id);
      if (fragmentShowPromptlistRefreshLayoutItems == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast fails with a ClassCastException.
      return new FragmentShowPromptListBinding((LinearLayout) rootView, addItemForSearchQueryButton,
          fragmentShowPromptlistRecyclerView, fragmentShowPromptlistRefreshLayoutItems);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
