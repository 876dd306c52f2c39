/*
 * Binds the filtered list footer layout, a RelativeLayout root with one text view. Its fields and
 * bind steps mirror the expense list footer binding, and the child is looked up under the same
 * txt_expenses_list_footer ID, here inside R.layout.row_filtered_list_footer.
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

public final class RowFilteredListFooterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout layRow;

  @NonNull
  public final TextView txtExpensesListFooter;

  private RowFilteredListFooterBinding(@NonNull RelativeLayout rootView,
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
  public static RowFilteredListFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets false; the root is added by addView only when attachToParent is true, which
   * needs a non-null parent.
   */
  @NonNull
  public static RowFilteredListFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_filtered_list_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowFilteredListFooterBinding bind(@NonNull View rootView) {
    // The root doubles as layRow, so both fields reference one view, and a root that is not a
    // RelativeLayout fails here with ClassCastException.
    RelativeLayout layRow = (RelativeLayout) rootView;

    int id = R.id.txt_expenses_list_footer;
    TextView txtExpensesListFooter = rootView.findViewById(id);
    // The sole lookup throws at once instead of breaking out of a block.
    if (txtExpensesListFooter == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new RowFilteredListFooterBinding((RelativeLayout) rootView, layRow,
        txtExpensesListFooter);
  }
}
