/*
 * Binds the view_dialog_item layout: a LinearLayout root with an add image, a filter text, a
 * subtitle text and an included divider. The divider is exposed not as a View but as a nested
 * ViewDialogItemDividerBinding, built by that class's bind from the view found under dividerView.
 * Lookups run in field order, and the first missing id ends bind with a NullPointerException that
 * names it.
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

public final class ViewDialogItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView addImageView;

  @NonNull
  public final TextView dailyFilterTextView;

  /**
   * A nested binding whose getRoot returns the view found under R.id.dividerView.
   */
  @NonNull
  public final ViewDialogItemDividerBinding dividerView;

  @NonNull
  public final TextView subTitleTextView;

  private ViewDialogItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView addImageView,
      @NonNull TextView dailyFilterTextView, @NonNull ViewDialogItemDividerBinding dividerView,
      @NonNull TextView subTitleTextView) {
    this.rootView = rootView;
    this.addImageView = addImageView;
    this.dailyFilterTextView = dailyFilterTextView;
    this.dividerView = dividerView;
    this.subTitleTextView = subTitleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDialogItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDialogItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view; the root is added by hand when attachToParent is true,
    // so parent must then be non-null.
    View root = inflater.inflate(R.layout.view_dialog_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDialogItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.addImageView;
      ImageView addImageView = rootView.findViewById(id);
      if (addImageView == null) {
        break missingId;
      }

      id = R.id.dailyFilterTextView;
      TextView dailyFilterTextView = rootView.findViewById(id);
      if (dailyFilterTextView == null) {
        break missingId;
      }

      id = R.id.dividerView;
      // Found as a plain View because the divider binding accepts a root of any View type.
      View dividerView = rootView.findViewById(id);
      if (dividerView == null) {
        break missingId;
      }
      // Runs only after the null check above, so the nested bind's own non-null check always
      // passes here.
      ViewDialogItemDividerBinding binding_dividerView = ViewDialogItemDividerBinding.bind(dividerView);

      id = R.id.subTitleTextView;
      TextView subTitleTextView = rootView.findViewById(id);
      if (subTitleTextView == null) {
        break missingId;
      }

      return new ViewDialogItemBinding((LinearLayout) rootView, addImageView, dailyFilterTextView,
          binding_dividerView, subTitleTextView);
    }
    // Reached only through a break, with id still set to the view that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
