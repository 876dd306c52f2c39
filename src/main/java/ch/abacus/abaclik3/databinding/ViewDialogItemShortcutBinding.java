/*
 * Binds the view_dialog_item_shortcut layout: a LinearLayout root with a filter text, a subtitle
 * text, an item-selected image and an included divider, which is exposed as a nested
 * ViewDialogItemDividerBinding. inflate creates the layout and hands it to bind, which resolves
 * the children in order and throws on the first absent id. The shape matches
 * ViewDialogItemBinding, with itemSelectedImageView in place of addImageView.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class ViewDialogItemShortcutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dailyFilterTextView;

  /**
   * A nested binding that wraps the view found under R.id.dividerView.
   */
  @NonNull
  public final ViewDialogItemDividerBinding dividerView;

  @NonNull
  public final ImageView itemSelectedImageView;

  @NonNull
  public final TextView subTitleTextView;

  private ViewDialogItemShortcutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dailyFilterTextView, @NonNull ViewDialogItemDividerBinding dividerView,
      @NonNull ImageView itemSelectedImageView, @NonNull TextView subTitleTextView) {
    this.rootView = rootView;
    this.dailyFilterTextView = dailyFilterTextView;
    this.dividerView = dividerView;
    this.itemSelectedImageView = itemSelectedImageView;
    this.subTitleTextView = subTitleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDialogItemShortcutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDialogItemShortcutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; when attachToParent is true the view is added below, so
    // parent must be non-null then.
    View root = inflater.inflate(R.layout.view_dialog_item_shortcut, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDialogItemShortcutBinding bind(@NonNull View rootView) {
    int id;
    // Each id is stored before its lookup so that a break names the missing view. If both the
    // divider and the subtitle are absent, the divider is reported.
    missingId: {
      id = R.id.dailyFilterTextView;
      TextView dailyFilterTextView = rootView.findViewById(id);
      if (dailyFilterTextView == null) {
        break missingId;
      }

      id = R.id.dividerView;
      View dividerView = rootView.findViewById(id);
      if (dividerView == null) {
        break missingId;
      }
      // The divider's own bind only rejects null, which the check above has already ruled out.
      ViewDialogItemDividerBinding binding_dividerView = ViewDialogItemDividerBinding.bind(dividerView);

      id = R.id.itemSelectedImageView;
      ImageView itemSelectedImageView = rootView.findViewById(id);
      if (itemSelectedImageView == null) {
        break missingId;
      }

      id = R.id.subTitleTextView;
      TextView subTitleTextView = rootView.findViewById(id);
      if (subTitleTextView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ViewDialogItemShortcutBinding((LinearLayout) rootView, dailyFilterTextView,
          binding_dividerView, itemSelectedImageView, subTitleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
