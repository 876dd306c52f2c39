/*
 * Binds the merchant_category_item layout to an image view and a text view for one category entry.
 * inflate turns the layout resource into views and defers to bind, which resolves each child by id
 * in order, the icon before the text, and wraps them with the LinearLayout root. If a child is
 * absent, its numeric id is converted to a resource name for the NullPointerException message, so
 * the failure points at the exact view.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class MerchantCategoryItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView categoryIcon;

  @NonNull
  public final TextView categoryText;

  private MerchantCategoryItemBinding(@NonNull final LinearLayout rootView,
      @NonNull final ImageView categoryIcon, @NonNull final TextView categoryText) {
    this.rootView = rootView;
    this.categoryIcon = categoryIcon;
    this.categoryText = categoryText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MerchantCategoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MerchantCategoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the parent's layout parameters without adding the view, so
    // the explicit addView below is the only attach and happens at most once.
    View root = inflater.inflate(R.layout.merchant_category_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MerchantCategoryItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the first missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.category_icon;
      ImageView categoryIcon = rootView.findViewById(id);
      if (categoryIcon == null) {
        break missingId;
      }

      id = R.id.category_text;
      TextView categoryText = rootView.findViewById(id);
      if (categoryText == null) {
        break missingId;
      }

      return new MerchantCategoryItemBinding((LinearLayout) rootView, categoryIcon, categoryText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
