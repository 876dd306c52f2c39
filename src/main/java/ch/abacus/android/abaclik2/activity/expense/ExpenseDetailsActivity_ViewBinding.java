/*
 * Binds ExpenseDetailsActivity's attachments container, attachment list and quantity row to its
 * fields, after the base activity binding has bound its own, and clears them again on unbind. A
 * binding unbinds once only.
 */
package ch.abacus.android.abaclik2.activity.expense;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import butterknife.internal.Utils;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;

/**
 * Binds ExpenseDetailsActivity's views by id.
 */
public class ExpenseDetailsActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  private ExpenseDetailsActivity target;

  @UiThread
  public ExpenseDetailsActivity_ViewBinding(ExpenseDetailsActivity target) {
    // Binds against the window's decor view, so views anywhere in the activity's window are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ExpenseDetailsActivity_ViewBinding(ExpenseDetailsActivity target, View source) {
    // The base binding runs first, so the inherited fields are bound before these.
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type, so a
    // changed layout fails at bind time.
    target.attachmentsLayout = Utils.findRequiredViewAsType(source, R.id.attachments, "field 'attachmentsLayout'", RelativeLayout.class);
    target.attachmentsList = Utils.findRequiredViewAsType(source, R.id.attachmentsList, "field 'attachmentsList'", RecyclerView.class);
    target.quantityRow = Utils.findRequiredViewAsType(source, R.id.quantity_row, "field 'quantityRow'", ViewFlipper.class);
  }

  @Override
  public void unbind() {
    ExpenseDetailsActivity target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.attachmentsLayout = null;
    target.attachmentsList = null;
    target.quantityRow = null;

    // The subclass clears its own fields before the base class clears the inherited ones.
    super.unbind();
  }
}
