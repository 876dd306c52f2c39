/*
 * Shows and edits the working-hour slots of one account, whose id comes from the launching intent.
 * onCreate fills ManageWorkinghours' static list from preferences, and the loader and adapter then
 * work on that same list object. The add action appends the next free default slot for Monday to
 * Friday. The accept action writes the list back for this account and closes. Edits stay in memory
 * only until accept is chosen, and the next load discards any unsaved ones.
 */
package ch.abacus.android.abaclik2.activity.workinghours;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.abaclik3.libs.ui.AbaNotification;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.lib.util.android.ActionMap;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import java.util.ArrayList;
import java.util.List;

import org.koin.java.KoinJavaComponent;

public class WorkinghoursListActivity extends ListActivity<WorkingHours>
{
	private final AppConfigUtils appConfigUtils = KoinJavaComponent.get(AppConfigUtils.class);

	@BindView(R.id.app_bar_caption) TextView appBarCaption;
	@BindView(R.id.empty_view) TextView hintText;
	private long accountId;
	private WorkinghoursListAdapter whla;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defaults to 0 when the extra is missing, and the id becomes the suffix of the preference
		// key that load and save use.
		accountId = getIntent().getLongExtra(ManageWorkinghours.EXTRA_ACCOUNT_ID, 0);

		setSearchEnabled(false);

		// Must run before the adapter and loader are set up, because getWorkingHours returns the
		// static list that load creates. Before the first load that list is null.
		ManageWorkinghours.load(this, accountId);

		listView.setItemAnimator(null);
		setListContent(whla = new WorkinghoursListAdapter(this, appConfigUtils, accountId, hintText), null);

		ActionMap optionsActionMap = getOptionsActionMap();
		optionsActionMap.clear();

		optionsActionMap.appendAction(addMenuAction(true, R.drawable.ic_action_new, R.string.action_new, runAdd));
		optionsActionMap.appendAction(addMenuAction(true, R.drawable.ic_action_accept, R.string.action_accept, runOK));

		invalidateOptionsMenu();
	}

	public Action addMenuAction(boolean visible, int icon, int title, Runnable run) {
		final Action action = new Action(icon, title, run);
		action.setAlwaysVisible(visible);
		return action;
	}

	@Override protected AsyncLoader<List<WorkingHours>> createLoader(String query) {
		return new AsyncLoader<List<WorkingHours>>() {
			@Override public List<WorkingHours> load(TaskCallbacks callbacks) throws Exception {
				if (callbacks.isCancelled()) {
					return null;
				}

				// Hands over the shared list itself, and onApplyResult passes it to the adapter by
				// reference, so adds made through ManageWorkinghours affect what the adapter
				// holds.
				return ManageWorkinghours.getWorkingHours();
			}

			@Override public void onApplyResult(List<WorkingHours> result) {
				whla.setDataByRef(result);
			}
		};
	}

	private final Runnable runAdd = new Runnable()
					{
						@Override public void run() {
							editWorkHour();
						}
					};

	/**
	 * Add a work hour entry
	 */
	private void editWorkHour() {
		// days to add to
		ArrayList<WorkingHours.Weekday> weekDays = new ArrayList<>();
		weekDays.add(WorkingHours.Weekday.Monday);
		weekDays.add(WorkingHours.Weekday.Tuesday);
		weekDays.add(WorkingHours.Weekday.Wednesday);
		weekDays.add(WorkingHours.Weekday.Thursday);
		weekDays.add(WorkingHours.Weekday.Friday);

		// get next free default slot after the last existing entry
		int[] defaultSlot = ManageWorkinghours.getNextSlot(weekDays);
		// Null means no default slot starts at or after the latest end among the weekday entries.
		// If the last entry ends at 12:00 (720), the 13:00–17:00 slot (780–1020) is offered. If an
		// entry ends at 24:00 (1440), no slot is left and an error is shown.
		if (defaultSlot != null) {
			WorkingHours hours = new WorkingHours();
			for (WorkingHours.Weekday day : weekDays) {
				hours.setWorkDay(day, true);
			}
			hours.setStartTime(defaultSlot[0]);
			hours.setEndTime(defaultSlot[1]);
			ManageWorkinghours.addWorkingHours(hours);
			ArrayList<WorkingHours> workingHours = ManageWorkinghours.getWorkingHours();
			whla.setData(workingHours);
			whla.notifyDataSetChanged();

			// Toggles the empty hint here because this path changes the data without running the
			// loader.
			if (workingHours.size() == 0) {
				hintText.setText(getString(R.string.app_no_data));
				hintText.setVisibility(View.VISIBLE);
			} else   {
				hintText.setVisibility(View.GONE);
			}
		} else   {
			AbaNotification.showNotificationError(this, R.string.error_no_more_slots);
		}
	}

	private final Runnable runOK = new Runnable()
					{
						@Override public void run() {
							acceptChanges();
						}
					};

	/**
	 * Save and close.
	 */
	private void acceptChanges() {
		// save working hours
		ManageWorkinghours.save(this, accountId);

		finish();
	}

	@Override protected void onResume() {
		super.onResume();

		String accountName;
		// Read on each resume, and the caption is hidden when the intent carries no account name.
		accountName = getIntent().getStringExtra(ManageWorkinghours.EXTRA_ACCOUNT_NAME);
		if (accountName != null) {
			appBarCaption.setText(accountName);
			appBarCaption.setVisibility(View.VISIBLE);
		} else   {
			appBarCaption.setVisibility(View.GONE);
		}
	}
}
