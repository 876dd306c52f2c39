/*
 * Connects the one layout field of EssMyDataActivity to its view and releases it again. The
 * one-argument constructor searches the window's decor view. The two-argument one lets the base
 * binding bind its own fields first, then looks up this field in the source view. unbind clears
 * the field before the base class releases its own.
 */
package ch.abacus.android.abainbox.activities.ess.mydata;

import android.view.View;
import android.view.ViewGroup;
import butterknife.internal.Utils;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;

/**
 * Binds EssMyDataActivity's views by id.
 */
public class EssMyDataActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  private EssMyDataActivity target;

  public EssMyDataActivity_ViewBinding(EssMyDataActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EssMyDataActivity_ViewBinding(EssMyDataActivity target, View source) {
    super(target, source);

    this.target = target;

    target.m_LayoutFragment = Utils.findRequiredViewAsType(source, R.id.activity_ess_my_data_layout_fragment, "field 'm_LayoutFragment'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    EssMyDataActivity target = this.target;
    // The target reference serves as the bound flag. Once the first unbind has cleared it, a
    // second call throws instead of running the base unbind again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_LayoutFragment = null;

    super.unbind();
  }
}
