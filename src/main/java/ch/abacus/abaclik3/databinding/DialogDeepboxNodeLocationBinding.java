/*
 * Gives typed, final references to the views of the dialog_deepbox_node_location layout, so
 * callers do not repeat findViewById. Either inflate overload inflates that layout and hands the
 * result to bind. bind looks up the twelve required children in a fixed order and stops at the
 * first one that is absent, throwing a NullPointerException that names its resource. When all are
 * present, bind casts the root to RelativeLayout and passes everything to the private constructor,
 * so a binding can only be obtained through bind and none of its view fields is null.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * Binding for dialog_deepbox_node_location.xml.
 */
public final class DialogDeepboxNodeLocationBinding implements ViewBinding {

  /**
   * Inflated or bound root, kept private and reached through getRoot; it is the same view bind
   * received, cast to RelativeLayout.
   */
  private final RelativeLayout rootView;

  public final Button actionButton;

  public final TextView actionText;

  public final RelativeLayout bottomLayout;

  public final LinearLayout currentTitleText;

  public final TextView emptyView;

  public final TextView errorView;

  public final MaterialButton errorViewRefresh;

  public final RelativeLayout layoutHeaderContainer;

  public final LinearProgressIndicator loadingIndicator;

  public final RecyclerView recyclerView;

  public final ImageView thumbnailImageView;

  public final Toolbar toolbar;

  /**
   * Only bind calls this, and only after every lookup returned a view, which is why the public
   * fields need no null checks.
   */
  private DialogDeepboxNodeLocationBinding(
      RelativeLayout rootView,
      Button actionButton,
      TextView actionText,
      RelativeLayout bottomLayout,
      LinearLayout currentTitleText,
      TextView emptyView,
      TextView errorView,
      MaterialButton errorViewRefresh,
      RelativeLayout layoutHeaderContainer,
      LinearProgressIndicator loadingIndicator,
      RecyclerView recyclerView,
      ImageView thumbnailImageView,
      Toolbar toolbar) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.actionText = actionText;
    this.bottomLayout = bottomLayout;
    this.currentTitleText = currentTitleText;
    this.emptyView = emptyView;
    this.errorView = errorView;
    this.errorViewRefresh = errorViewRefresh;
    this.layoutHeaderContainer = layoutHeaderContainer;
    this.loadingIndicator = loadingIndicator;
    this.recyclerView = recyclerView;
    this.thumbnailImageView = thumbnailImageView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's own layout parameters from XML are not applied and
   * the view is left detached; the caller adds it where needed.
   */
  public static DialogDeepboxNodeLocationBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogDeepboxNodeLocationBinding inflate(
      LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so the parent only supplies layout parameters
    // here and attaching is done by hand below; when attachToParent is true the parent must be
    // non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.dialog_deepbox_node_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogDeepboxNodeLocationBinding bind(View rootView) {
    // Holds the id being looked up at each step, so after a break it still names the view that was
    // missing.
    int id;
    // Any break out of this labeled block skips the return and falls through to the throw below;
    // lookups run in order, so only the first missing id is reported.
    missingId: {
      id = R.id.actionButton;
      Button actionButton = rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.actionText;
      TextView actionText = rootView.findViewById(id);
      if (actionText == null) {
        break missingId;
      }

      id = R.id.bottomLayout;
      RelativeLayout bottomLayout = rootView.findViewById(id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.currentTitleText;
      LinearLayout currentTitleText = rootView.findViewById(id);
      if (currentTitleText == null) {
        break missingId;
      }

      id = R.id.emptyView;
      TextView emptyView = rootView.findViewById(id);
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

      id = R.id.layout_header_container;
      RelativeLayout layoutHeaderContainer = rootView.findViewById(id);
      if (layoutHeaderContainer == null) {
        break missingId;
      }

      id = R.id.loadingIndicator;
      LinearProgressIndicator loadingIndicator = rootView.findViewById(id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.thumbnailImageView;
      ImageView thumbnailImageView = rootView.findViewById(id);
      if (thumbnailImageView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast runs only after all twelve lookups succeed; a root that is not a RelativeLayout
      // fails here with ClassCastException rather than with the missing-view error.
      return new DialogDeepboxNodeLocationBinding((RelativeLayout) rootView, actionButton, actionText,
          bottomLayout, currentTitleText, emptyView, errorView, errorViewRefresh, layoutHeaderContainer,
          loadingIndicator, recyclerView, thumbnailImageView, toolbar);
    }
    // getResourceName gives the full package:type/entry form, for example
    // ch.abacus.abaclik3:id/toolbar if the toolbar lookup failed, so the message identifies the
    // exact view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
