/*
 * Gives typed access to a search item row: an AppCompatTextView label and a thumbnail ImageView
 * under a RelativeLayout root. The inflate overloads load R.layout.search_item and forward the
 * root to bind, which finds both children and fails with a NullPointerException naming the first
 * one absent.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class SearchItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView itemLabel;

  @NonNull
  public final ImageView thumbnailImageView;

  private SearchItemBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatTextView itemLabel,
      @NonNull ImageView thumbnailImageView) {
    this.rootView = rootView;
    this.itemLabel = itemLabel;
    this.thumbnailImageView = thumbnailImageView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching and then calls addView only when attachToParent is true, so a null
   * parent is fine unless that flag is set.
   */
  @NonNull
  public static SearchItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.search_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchItemBinding bind(@NonNull View rootView) {
    // id holds the first view ID that could not be found
    int id;
    // id is updated before each lookup; with item_label found and thumbnailImageView absent, the
    // block exits with id = R.id.thumbnailImageView.
    missingId: {
      id = R.id.item_label;
      AppCompatTextView itemLabel = rootView.findViewById(id);
      if (itemLabel == null) {
        break missingId;
      }

      id = R.id.thumbnailImageView;
      ImageView thumbnailImageView = rootView.findViewById(id);
      if (thumbnailImageView == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout, otherwise ClassCastException.
      return new SearchItemBinding((RelativeLayout) rootView, itemLabel, thumbnailImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
