/*
 * Holds typed references to the views of the activity_deep_box layout, so callers need no
 * findViewById calls of their own. A caller either inflates the layout through one of the inflate
 * methods, which hand the new view tree to bind, or passes an existing tree straight to bind. bind
 * looks up every required id under the root and wraps the included create-FAB view in its own
 * ExpandableFabBinding. Only then does it run the private constructor, so a returned instance
 * never has a null field. The root must be a CoordinatorLayout, and each field keeps pointing at
 * the view found at bind time.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.databinding.ExpandableFabBinding;
import ch.abacus.android.abaclik2.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * @noinspection ALL
 */
public final class ActivityDeepBoxBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final RelativeLayout backgroundView;

  @NonNull
  public final CardView boxImageView;

  @NonNull
  public final TextView boxTextView;

  @NonNull
  public final LinearLayout boxTitleContainer;

  @NonNull
  public final CardView cardView;

  /**
   * Same instance as the private root: bind gets it by casting rootView rather than by an id
   * lookup, so it is the one field that can never be reported missing.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  /**
   * Nested binding over the included view with id createDeepBoxFab; the constructor stores this
   * binding, not the raw View, so the included layout's children are reached through it.
   */
  @NonNull
  public final ExpandableFabBinding createDeepBoxFab;

  @NonNull
  public final ImageView emptyFolderImageView;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final TextView errorView;

  @NonNull
  public final MaterialButton errorViewRefresh;

  @NonNull
  public final FloatingActionButton fabUploadOfflineFiles;

  @NonNull
  public final TextView headerInitials;

  @NonNull
  public final LinearProgressIndicator loadingIndicator;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final ImageView offlineImageView;

  @NonNull
  public final ImageView optionsButton;

  @NonNull
  public final SwipeRefreshLayout pullToRefresh;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout toolbarContainer;

  @NonNull
  public final TextView uploadNewFile;

  @NonNull
  public final LinearLayout userContainer;

  /**
   * Private, so instances come only from bind after every argument has been checked against null;
   * the constructor only stores the references in the order bind passes them.
   */
  private ActivityDeepBoxBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageButton backButton, @NonNull RelativeLayout backgroundView,
      @NonNull CardView boxImageView, @NonNull TextView boxTextView,
      @NonNull LinearLayout boxTitleContainer, @NonNull CardView cardView,
      @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull ExpandableFabBinding createDeepBoxFab, @NonNull ImageView emptyFolderImageView,
      @NonNull LinearLayout emptyView, @NonNull TextView errorView,
      @NonNull MaterialButton errorViewRefresh,
      @NonNull FloatingActionButton fabUploadOfflineFiles, @NonNull TextView headerInitials,
      @NonNull LinearProgressIndicator loadingIndicator, @NonNull TextView nameTextView,
      @NonNull ImageView offlineImageView, @NonNull ImageView optionsButton,
      @NonNull SwipeRefreshLayout pullToRefresh, @NonNull RecyclerView recyclerView,
      @NonNull TextView titleTextView, @NonNull Toolbar toolbar,
      @NonNull LinearLayout toolbarContainer, @NonNull TextView uploadNewFile,
      @NonNull LinearLayout userContainer) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.backgroundView = backgroundView;
    this.boxImageView = boxImageView;
    this.boxTextView = boxTextView;
    this.boxTitleContainer = boxTitleContainer;
    this.cardView = cardView;
    this.coordinatorLayout = coordinatorLayout;
    this.createDeepBoxFab = createDeepBoxFab;
    this.emptyFolderImageView = emptyFolderImageView;
    this.emptyView = emptyView;
    this.errorView = errorView;
    this.errorViewRefresh = errorViewRefresh;
    this.fabUploadOfflineFiles = fabUploadOfflineFiles;
    this.headerInitials = headerInitials;
    this.loadingIndicator = loadingIndicator;
    this.nameTextView = nameTextView;
    this.offlineImageView = offlineImageView;
    this.optionsButton = optionsButton;
    this.pullToRefresh = pullToRefresh;
    this.recyclerView = recyclerView;
    this.titleTextView = titleTextView;
    this.toolbar = toolbar;
    this.toolbarContainer = toolbarContainer;
    this.uploadNewFile = uploadNewFile;
    this.userContainer = userContainer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent with no attaching, so the root's layout params are not resolved against
   * any container.
   */
  @NonNull
  public static ActivityDeepBoxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeepBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and attaches by hand below, so bind receives the
    // layout's own root and not the parent; parent is still passed so the root can get layout
    // params from it.
    View root = inflater.inflate(R.layout.activity_deep_box, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the freshly inflated root, so a layout that lacks a required view fails during
    // inflate as well.
    return bind(root);
  }

  @NonNull
  public static ActivityDeepBoxBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each step sets id before its lookup so that, on a break, id names exactly the view that
      // failed. The checks run in field order, so with several views missing only the first one is
      // reported; for example, with both absent, backButton is named, not backgroundView.
      id = R.id.backButton;
      ImageButton backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.backgroundView;
      RelativeLayout backgroundView = rootView.findViewById(id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.boxImageView;
      CardView boxImageView = rootView.findViewById(id);
      if (boxImageView == null) {
        break missingId;
      }

      id = R.id.boxTextView;
      TextView boxTextView = rootView.findViewById(id);
      if (boxTextView == null) {
        break missingId;
      }

      id = R.id.boxTitleContainer;
      LinearLayout boxTitleContainer = rootView.findViewById(id);
      if (boxTitleContainer == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a root of another type fails here with a
      // ClassCastException instead of the missing-view error.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.createDeepBoxFab;
      View createDeepBoxFab = rootView.findViewById(id);
      if (createDeepBoxFab == null) {
        break missingId;
      }
      // The included view is handed to ExpandableFabBinding.bind, and the nested binding it
      // returns is what gets stored in createDeepBoxFab.
      ExpandableFabBinding binding_createDeepBoxFab = ExpandableFabBinding.bind(createDeepBoxFab);

      id = R.id.emptyFolderImageView;
      ImageView emptyFolderImageView = rootView.findViewById(id);
      if (emptyFolderImageView == null) {
        break missingId;
      }

      id = R.id.emptyView;
      LinearLayout emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.errorView;
      TextView errorView = rootView.findViewById(id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.errorViewRefresh;
      MaterialButton errorViewRefresh = rootView.findViewById(id);
      if (errorViewRefresh == null) {
        break missingId;
      }

      id = R.id.fabUploadOfflineFiles;
      FloatingActionButton fabUploadOfflineFiles = rootView.findViewById(id);
      if (fabUploadOfflineFiles == null) {
        break missingId;
      }

      id = R.id.headerInitials;
      TextView headerInitials = rootView.findViewById(id);
      if (headerInitials == null) {
        break missingId;
      }

      id = R.id.loadingIndicator;
      LinearProgressIndicator loadingIndicator = rootView.findViewById(id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = rootView.findViewById(id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.offlineImageView;
      ImageView offlineImageView = rootView.findViewById(id);
      if (offlineImageView == null) {
        break missingId;
      }

      id = R.id.optionsButton;
      ImageView optionsButton = rootView.findViewById(id);
      if (optionsButton == null) {
        break missingId;
      }

      id = R.id.pullToRefresh;
      SwipeRefreshLayout pullToRefresh = rootView.findViewById(id);
      if (pullToRefresh == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = rootView.findViewById(id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarContainer;
      LinearLayout toolbarContainer = rootView.findViewById(id);
      if (toolbarContainer == null) {
        break missingId;
      }

      id = R.id.uploadNewFile;
      TextView uploadNewFile = rootView.findViewById(id);
      if (uploadNewFile == null) {
        break missingId;
      }

      id = R.id.userContainer;
      LinearLayout userContainer = rootView.findViewById(id);
      if (userContainer == null) {
        break missingId;
      }

      // Reached only when every lookup found its view; rootView is cast again for the private
      // root, giving the same object as coordinatorLayout.
      return new ActivityDeepBoxBinding((CoordinatorLayout) rootView, backButton, backgroundView,
          boxImageView, boxTextView, boxTitleContainer, cardView, coordinatorLayout,
          binding_createDeepBoxFab, emptyFolderImageView, emptyView, errorView, errorViewRefresh,
          fabUploadOfflineFiles, headerInitials, loadingIndicator, nameTextView, offlineImageView,
          optionsButton, pullToRefresh, recyclerView, titleTextView, toolbar, toolbarContainer,
          uploadNewFile, userContainer);
    }
    // Reached only through a break; getResourceName turns the int id into its full resource name
    // in package:id/name form, so the message shows which view is absent instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers of bind and inflate never see a partly filled
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
