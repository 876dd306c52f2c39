/*
 * Butter Knife binding for the AbaNinja account screen. It finds views in the layout, assigns them
 * to the activity's fields and connects four views to activity click methods. The base class binds
 * its own fields first. unbind reverses each step and hands over to the base class last, after
 * which the activity's bound fields are null and those views have no click listeners.
 */
package ch.abacus.android.abaclik3.modules.accounts.abaninja;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;
import ch.abacus.android.abaclik3.R;
import ch.abacus.android.lib.widget.IconButton;

import com.google.android.material.switchmaterial.SwitchMaterial;

public class CreateAbaNinjaAccountActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
	/**
	 * Set to null by unbind; a second unbind uses this to detect that bindings are already gone.
	 */
	private CreateAbaNinjaAccountActivity target;

	/**
	 * Kept only so unbind can detach the click listeners it set.
	 */
	private View connectButtonView;
	private View deepboxDeleteView;
	private View dateTimePreferencesRowView;
	private View deepboxSliderView;

	public CreateAbaNinjaAccountActivity_ViewBinding(CreateAbaNinjaAccountActivity target) {
		// With only the activity given, views are looked up from its window's decor view.
		this(target, target.getWindow().getDecorView());
	}

	public CreateAbaNinjaAccountActivity_ViewBinding(final CreateAbaNinjaAccountActivity target, final View source) {
		super(target, source);

		this.target = target;

		// Each lookup requires the view to exist; the quoted description names the field or method
		// in the error if it does not.
		target.layoutInputs = Utils.findRequiredViewAsType(source, R.id.layout_inputs, "field 'layoutInputs'", LinearLayout.class);
		// One lookup serves both the field and the click handler; castView checks that it is a
		// Button.
		View view = Utils.findRequiredView(source, R.id.button_connect, "field 'connectButton' and method 'connect'");
		target.connectButton = Utils.castView(view, R.id.button_connect, "field 'connectButton'", Button.class);
		connectButtonView = view;
		// Butter Knife's debouncing listener ignores a click that follows another too closely, so
		// connect is not triggered twice by a double tap.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.connect(p0);
			}
		});

		target.statusLayout = Utils.findRequiredView(source, R.id.status_layout, "field 'statusLayout'");
		target.progressContainer = Utils.findRequiredViewAsType(source, R.id.layout_progress, "field 'progressContainer'", LinearLayout.class);
		target.statusText = Utils.findRequiredViewAsType(source, R.id.status_text, "field 'statusText'", TextView.class);
		target.deepboxAccountContainer = Utils.findRequiredView(source, R.id.deepbox_account_container, "field 'deepboxAccountContainer'");
		target.deepboxAccountName = Utils.findRequiredViewAsType(source, R.id.deepbox_account_name, "field 'deepboxAccountName'", TextView.class);
		view = Utils.findRequiredView(source, R.id.deepbox_btn_Delete, "field 'deepboxAccountDelete' and method 'onClickDeepboxAccountDelete'");
		target.deepboxAccountDelete = Utils.castView(view, R.id.deepbox_btn_Delete, "field 'deepboxAccountDelete'", IconButton.class);
		deepboxDeleteView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onClickDeepboxAccountDelete(p0);
			}
		});

		target.hideSwitch = Utils.findRequiredViewAsType(source, R.id.hide_switch, "field 'hideSwitch'", SwitchMaterial.class);

		// This row and the Deepbox slider get click handlers only, with no field on the activity.
		view = Utils.findRequiredView(source, R.id.date_time_preferences_row, "method 'onClickDateTimePreferences'");
		dateTimePreferencesRowView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClickDateTimePreferences(p0);
			}
		});

		view = Utils.findRequiredView(source, R.id.deepbox_slider, "method 'onClickDeepboxAccount'");
		deepboxSliderView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onClickDeepboxAccount(p0);
			}
		});
	}

	@Override
	public void unbind()
	{
		CreateAbaNinjaAccountActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		// The target is cleared before its fields, so a failure later in unbind still makes a
		// repeated call throw.
		this.target = null;

		target.layoutInputs = null;
		target.connectButton = null;
		target.statusLayout = null;
		target.progressContainer = null;
		target.statusText = null;
		target.deepboxAccountContainer = null;
		target.deepboxAccountName = null;
		target.deepboxAccountDelete = null;
		target.hideSwitch = null;

		// Removing the listeners drops the anonymous classes that hold the activity, so the views
		// no longer reference it.
		connectButtonView.setOnClickListener(null);
		connectButtonView = null;
		deepboxDeleteView.setOnClickListener(null);
		deepboxDeleteView = null;
		dateTimePreferencesRowView.setOnClickListener(null);
		dateTimePreferencesRowView = null;
		deepboxSliderView.setOnClickListener(null);
		deepboxSliderView = null;

		super.unbind();
	}
}
