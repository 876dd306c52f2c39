/*
 * Binds the fragment_ess_mydata layout to three views: its LinearLayout root, a list in the app's
 * widget.RecyclerView class, and an AndroidX SwipeRefreshLayout. inflate builds the view and hands
 * it to bind, which looks up the recycler view and then the refresh layout and returns a binding
 * only when both are found.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.RecyclerView;

public final class FragmentEssMydataBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView fragmentEssMydataRecyclerView;

  /**
   * findViewById searches the root's whole subtree, so neither view has to be a direct child of
   * the LinearLayout root.
   */
  @NonNull
  public final SwipeRefreshLayout fragmentEssMydataSwipeRefreshLayout;

  private FragmentEssMydataBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView fragmentEssMydataRecyclerView,
      @NonNull SwipeRefreshLayout fragmentEssMydataSwipeRefreshLayout) {
    this.rootView = rootView;
    this.fragmentEssMydataRecyclerView = fragmentEssMydataRecyclerView;
    this.fragmentEssMydataSwipeRefreshLayout = fragmentEssMydataSwipeRefreshLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEssMydataBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout root's own layout attributes cannot be turned into params and are
    // dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEssMydataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false, so the parent only shapes layout params; the addView below attaches the
    // view, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_ess_mydata, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEssMydataBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break leaves id at the failed lookup; with both views absent, the message names
    // fragment_ess_mydata_recycler_view, the first one tried.
    missingId: {
      id = R.id.fragment_ess_mydata_recycler_view;
      RecyclerView fragmentEssMydataRecyclerView = rootView.findViewById(id);
      if (fragmentEssMydataRecyclerView == null) {
        break missingId;
      }

      id = R.id.fragment_ess_mydata_swipe_refresh_layout;
      SwipeRefreshLayout fragmentEssMydataSwipeRefreshLayout = rootView.findViewById(id);
      if (fragmentEssMydataSwipeRefreshLayout == null) {
        break missingId;
      }

      return new FragmentEssMydataBinding((LinearLayout) rootView, fragmentEssMydataRecyclerView,
          fragmentEssMydataSwipeRefreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
