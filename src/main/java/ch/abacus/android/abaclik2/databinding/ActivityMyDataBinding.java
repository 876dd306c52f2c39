/*
 * Binds the my data layout, whose LinearLayout root holds a WebView. The inflate methods build the
 * tree from R.layout.activity_my_data, and bind checks that the web_view child exists before
 * wrapping both views.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class ActivityMyDataBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, because the layout's root is itself the list root, so bind fills both
   * fields from one cast.
   */
  @NonNull
  public final LinearLayout listRootLayout;

  @NonNull
  public final WebView webView;

  private ActivityMyDataBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout listRootLayout, @NonNull WebView webView) {
    this.rootView = rootView;
    this.listRootLayout = listRootLayout;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMyDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMyDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent only supplies layout params. If attachToParent is
    // true and parent is null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_my_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMyDataBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Taken by casting the root rather than by a lookup, so it cannot be missing. A root that is
      // not a LinearLayout throws ClassCastException here, before web_view is checked.
      LinearLayout listRootLayout = (LinearLayout) rootView;

      id = R.id.web_view;
      WebView webView = rootView.findViewById(id);
      if (webView == null) {
        break missingId;
      }

      return new ActivityMyDataBinding((LinearLayout) rootView, listRootLayout, webView);
    }
    // Reached only through the break above, so id is always R.id.web_view at this point.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
