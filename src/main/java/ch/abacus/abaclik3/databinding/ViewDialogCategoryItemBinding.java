/*
 * Binds the view_dialog_category_item layout, a CardView root holding a header text, a
 * LinearLayout list container and a fab image. inflate delegates to bind, which requires all three
 * children by id. The root is exposed both through getRoot and as the cardView field.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class ViewDialogCategoryItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Same instance as rootView; bind fills it by casting the root.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView categoryHeaderTextView;

  @NonNull
  public final LinearLayout categoryListView;

  @NonNull
  public final ImageView fab;

  private ViewDialogCategoryItemBinding(@NonNull CardView rootView, @NonNull CardView cardView,
      @NonNull TextView categoryHeaderTextView, @NonNull LinearLayout categoryListView,
      @NonNull ImageView fab) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.categoryHeaderTextView = categoryHeaderTextView;
    this.categoryListView = categoryListView;
    this.fab = fab;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDialogCategoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDialogCategoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent gives layout params only; attaching is done below and needs parent to be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.view_dialog_category_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDialogCategoryItemBinding bind(@NonNull View rootView) {
    // The cast comes first, so a root that is not a CardView fails with ClassCastException before
    // any child is looked up.
    CardView cardView = (CardView) rootView;

    // Each check throws on its own, so the first absent id, in the order header, list, fab, is the
    // one reported.
    int id = R.id.categoryHeaderTextView;
    TextView categoryHeaderTextView = rootView.findViewById(id);
    if (categoryHeaderTextView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    id = R.id.categoryListView;
    LinearLayout categoryListView = rootView.findViewById(id);
    if (categoryListView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    id = R.id.fab;
    ImageView fab = rootView.findViewById(id);
    if (fab == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ViewDialogCategoryItemBinding((CardView) rootView, cardView, categoryHeaderTextView,
        categoryListView, fab);
  }
}
