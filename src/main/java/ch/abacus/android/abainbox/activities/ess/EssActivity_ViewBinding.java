/*
 * This ButterKnife binding lets the base class bind its views first, then looks up the pager, the
 * progress bar and the tab bar by id in source and assigns them to the activity's fields.
 * findRequiredViewAsType throws when an id is missing or the view has another type. The
 * one-argument constructor searches the window's decor view, so the content view must be set
 * before binding. unbind clears these fields and then the base class's.
 */
package ch.abacus.android.abainbox.activities.ess;

import android.view.View;
import android.widget.ProgressBar;
import androidx.viewpager.widget.ViewPager;
import butterknife.internal.Utils;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;
import ch.abacus.android.abaclik2.widget.TabBar;

/**
 * Binds EssActivity's views by id.
 */
public class EssActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  private EssActivity target;

  public EssActivity_ViewBinding(EssActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EssActivity_ViewBinding(EssActivity target, View source) {
    super(target, source);

    this.target = target;

    target.m_ViewPager = Utils.findRequiredViewAsType(source, R.id.tabPager, "field 'm_ViewPager'", ViewPager.class);
    target.m_ProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'm_ProgressBar'", ProgressBar.class);
    target.m_tabBar = Utils.findRequiredViewAsType(source, R.id.tabBar, "field 'm_tabBar'", TabBar.class);
  }

  @Override
  public void unbind() {
    EssActivity target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_ViewPager = null;
    target.m_ProgressBar = null;
    target.m_tabBar = null;

    // The base class is unbound last, the reverse of binding order.
    super.unbind();
  }
}
