/*
 * Binds the expense list footer layout, whose root RelativeLayout carries a single text view.
 * Inflation goes through bind, which checks that one child before constructing the binding.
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

public final class RowExpensesListFooterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout layRow;

  @NonNull
  public final TextView txtExpensesListFooter;

  private RowExpensesListFooterBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout layRow, @NonNull TextView txtExpensesListFooter) {
    this.rootView = rootView;
    this.layRow = layRow;
    this.txtExpensesListFooter = txtExpensesListFooter;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowExpensesListFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached and adds the root only when attachToParent is true; a true flag with a null
   * parent throws at addView.
   */
  @NonNull
  public static RowExpensesListFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_expenses_list_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With a single lookup, no labeled block is needed: the check throws directly and names the ID
   * via getResourceName.
   */
  @NonNull
  public static RowExpensesListFooterBinding bind(@NonNull View rootView) {
    // layRow is the root itself, cast before any lookup, so layRow and rootView hold the same
    // object and a root of another type fails with ClassCastException.
    RelativeLayout layRow = (RelativeLayout) rootView;

    int id = R.id.txt_expenses_list_footer;
    TextView txtExpensesListFooter = rootView.findViewById(id);
    if (txtExpensesListFooter == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new RowExpensesListFooterBinding((RelativeLayout) rootView, layRow, txtExpensesListFooter);
  }
}
