/*
 * Gives typed access to a transaction list item: date, main and sub text views, a divider held as
 * a plain View, and a nested RelativeLayout container, all under a RelativeLayout root. The
 * inflate overloads load R.layout.transaction_list_item and pass the root to bind. bind resolves
 * all five children before the private constructor stores them in final fields.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class TransactionListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView dateText;

  /**
   * Typed as View, so bind accepts any view class under the divider ID.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final RelativeLayout layoutContainer;

  @NonNull
  public final TextView mainText;

  @NonNull
  public final TextView subText;

  private TransactionListItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView dateText,
      @NonNull View divider, @NonNull RelativeLayout layoutContainer, @NonNull TextView mainText,
      @NonNull TextView subText) {
    this.rootView = rootView;
    this.dateText = dateText;
    this.divider = divider;
    this.layoutContainer = layoutContainer;
    this.mainText = mainText;
    this.subText = subText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TransactionListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches; addView does so only when attachToParent is true, which then
   * requires a non-null parent.
   */
  @NonNull
  public static TransactionListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.transaction_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransactionListItemBinding bind(@NonNull View rootView) {
    // id holds the first view ID that could not be found
    int id;
    // Lookups run in field order and stop at the first absent view, leaving id at that view's ID;
    // if date_text and divider exist but layout_container does not, the message names
    // layout_container.
    missingId: {
      id = R.id.date_text;
      TextView dateText = rootView.findViewById(id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.layout_container;
      RelativeLayout layoutContainer = rootView.findViewById(id);
      if (layoutContainer == null) {
        break missingId;
      }

      id = R.id.main_text;
      TextView mainText = rootView.findViewById(id);
      if (mainText == null) {
        break missingId;
      }

      id = R.id.sub_text;
      TextView subText = rootView.findViewById(id);
      if (subText == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; a root that is not a RelativeLayout throws
      // ClassCastException.
      return new TransactionListItemBinding((RelativeLayout) rootView, dateText, divider,
          layoutContainer, mainText, subText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
