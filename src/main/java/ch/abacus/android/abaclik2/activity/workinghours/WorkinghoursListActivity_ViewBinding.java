/*
 * Binds the activity's app-bar caption and empty-view TextViews from the given view, or from the
 * window's decor view, and unbind clears both fields before the base class unbinds. Both views are
 * required by id. A second unbind throws IllegalStateException because the target is nulled on the
 * first call.
 */
package ch.abacus.android.abaclik2.activity.workinghours;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.ListActivity_ViewBinding;

public class WorkinghoursListActivity_ViewBinding extends ListActivity_ViewBinding
{
	private WorkinghoursListActivity target;

	public WorkinghoursListActivity_ViewBinding(WorkinghoursListActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	public WorkinghoursListActivity_ViewBinding(WorkinghoursListActivity target, View source) {
		super(target, source);

		this.target = target;

		target.appBarCaption = Utils.findRequiredViewAsType(source, R.id.app_bar_caption, "field 'appBarCaption'", TextView.class);
		target.hintText = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'hintText'", TextView.class);
	}

	@Override
	public void unbind() {
		WorkinghoursListActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.appBarCaption = null;
		target.hintText = null;

		super.unbind();
	}
}
