/*
 * Binds the default_appbar_layout, rooted at an AppBarLayout, holding a caption TextView, a
 * LinearLayout named collapsingToolbarLayout, and a nested ActivityToolbarBinding built from the
 * activity_toolbar_layout view. The root is exposed twice: through getRoot and through the
 * appBarLayout field, which bind fills with the same object. All lookups and the nested bind
 * happen inside bind, which every inflate path ends in.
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

import com.google.android.material.appbar.AppBarLayout;

public final class DefaultAppbarLayoutBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final ActivityToolbarBinding activityToolbarLayout;

  @NonNull
  public final TextView appBarCaption;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final LinearLayout collapsingToolbarLayout;

  private DefaultAppbarLayoutBinding(@NonNull AppBarLayout rootView,
      @NonNull ActivityToolbarBinding activityToolbarLayout, @NonNull TextView appBarCaption,
      @NonNull AppBarLayout appBarLayout, @NonNull LinearLayout collapsingToolbarLayout) {
    this.rootView = rootView;
    this.activityToolbarLayout = activityToolbarLayout;
    this.appBarCaption = appBarCaption;
    this.appBarLayout = appBarLayout;
    this.collapsingToolbarLayout = collapsingToolbarLayout;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DefaultAppbarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DefaultAppbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, a null parent fails at addView after inflation has already run.
    View root = inflater.inflate(R.layout.default_appbar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DefaultAppbarLayoutBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      // This lookup is typed as View because it only feeds ActivityToolbarBinding.bind, which
      // turns it into the nested binding held by activityToolbarLayout.
      View activityToolbarLayout = rootView.findViewById(R.id.activity_toolbar_layout);
      if (activityToolbarLayout == null) {
        id = R.id.activity_toolbar_layout;
        break missingId;
      }
      // The nested bind runs before the caption and collapsing layout are checked, so anything it
      // raises surfaces ahead of a missing-caption error.
      ActivityToolbarBinding binding_activityToolbarLayout = ActivityToolbarBinding.bind(activityToolbarLayout);
      TextView appBarCaption = rootView.findViewById(R.id.app_bar_caption);
      if (appBarCaption == null) {
        id = R.id.app_bar_caption;
        break missingId;
      }
      // No lookup is done for appBarLayout, because the root itself is that view. The cast throws
      // ClassCastException if the root is not an AppBarLayout, before the remaining lookup.
      AppBarLayout appBarLayout = (AppBarLayout) rootView;
      LinearLayout collapsingToolbarLayout = rootView.findViewById(R.id.collapsing_toolbar_layout);
      if (collapsingToolbarLayout == null) {
        id = R.id.collapsing_toolbar_layout;
        break missingId;
      }
      return new DefaultAppbarLayoutBinding((AppBarLayout) rootView, binding_activityToolbarLayout,
          appBarCaption, appBarLayout, collapsingToolbarLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
