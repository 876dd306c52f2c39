/*
 * Wraps the expandable_fab layout: a floating action button, its container, a scrolling list of
 * entries and a nested setup view that gets its own ViewFabEditBinding. inflate builds the tree
 * and calls bind, which looks up the five ids in order and throws a NullPointerException naming
 * the first that is missing. The RelativeLayout root and every child reference are fixed once the
 * object exists.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ExpandableFabBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final LinearLayout fabContainer;

  @NonNull
  public final LinearLayout fabList;

  @NonNull
  public final ScrollView scrollView;

  /**
   * A child binding rather than a raw view, so the views inside the setup subtree are reached
   * through this object's own fields.
   */
  @NonNull
  public final ViewFabEditBinding setupView;

  private ExpandableFabBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton fab, @NonNull LinearLayout fabContainer,
      @NonNull LinearLayout fabList, @NonNull ScrollView scrollView,
      @NonNull ViewFabEditBinding setupView) {
    this.rootView = rootView;
    this.fab = fab;
    this.fabContainer = fabContainer;
    this.fabList = fabList;
    this.scrollView = scrollView;
    this.setupView = setupView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExpandableFabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExpandableFabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only for layout parameters; attaching happens below so the returned root is
    // the layout's own RelativeLayout, and attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.expandable_fab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExpandableFabBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.fab;
      FloatingActionButton fab = rootView.findViewById(id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.fabContainer;
      LinearLayout fabContainer = rootView.findViewById(id);
      if (fabContainer == null) {
        break missingId;
      }

      id = R.id.fabList;
      LinearLayout fabList = rootView.findViewById(id);
      if (fabList == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.setupView;
      // Found as a plain View because it is handed to ViewFabEditBinding.bind rather than stored
      // directly.
      View setupView = rootView.findViewById(id);
      if (setupView == null) {
        break missingId;
      }
      // Built only after setupView is known to exist, so the nested bind always receives a
      // non-null view.
      ViewFabEditBinding binding_setupView = ViewFabEditBinding.bind(setupView);

      // The cast requires the given root to be a RelativeLayout; any other type throws
      // ClassCastException.
      return new ExpandableFabBinding((RelativeLayout) rootView, fab, fabContainer, fabList,
          scrollView, binding_setupView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
