/*
 * Binds the fragment_ess_documents layout to three views: its LinearLayout root, a document list
 * in the app's widget.RecyclerView class, and an AndroidX SwipeRefreshLayout. inflate creates the
 * view and passes it to bind. bind finds the recycler view first and the refresh layout second. It
 * returns a binding only when both exist and otherwise throws a NullPointerException naming the
 * first missing id.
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

public final class FragmentEssDocumentsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * bind assigns the lookup result to this type, so the view with this id must be an instance of
   * the app's widget.RecyclerView, else a ClassCastException is thrown.
   */
  @NonNull
  public final RecyclerView fragmentEssDocumentsRecyclerView;

  @NonNull
  public final SwipeRefreshLayout fragmentEssDocumentsSwipeRefreshLayout;

  private FragmentEssDocumentsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView fragmentEssDocumentsRecyclerView,
      @NonNull SwipeRefreshLayout fragmentEssDocumentsSwipeRefreshLayout) {
    this.rootView = rootView;
    this.fragmentEssDocumentsRecyclerView = fragmentEssDocumentsRecyclerView;
    this.fragmentEssDocumentsSwipeRefreshLayout = fragmentEssDocumentsSwipeRefreshLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEssDocumentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEssDocumentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only shapes layout params; attaching is done by the addView below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_ess_documents, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEssDocumentsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.fragment_ess_documents_recycler_view;
      RecyclerView fragmentEssDocumentsRecyclerView = rootView.findViewById(id);
      if (fragmentEssDocumentsRecyclerView == null) {
        break missingId;
      }

      id = R.id.fragment_ess_documents_swipe_refresh_layout;
      SwipeRefreshLayout fragmentEssDocumentsSwipeRefreshLayout = rootView.findViewById(id);
      if (fragmentEssDocumentsSwipeRefreshLayout == null) {
        break missingId;
      }

      return new FragmentEssDocumentsBinding((LinearLayout) rootView,
          fragmentEssDocumentsRecyclerView, fragmentEssDocumentsSwipeRefreshLayout);
    }
    // getResourceName yields the package:type/name form; for example, it names
    // fragment_ess_documents_swipe_refresh_layout when only the refresh layout is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
