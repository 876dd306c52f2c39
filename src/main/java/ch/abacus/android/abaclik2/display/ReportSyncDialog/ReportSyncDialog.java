/*
 * Lets the user pick which periods of a list of days to sync or mail, then hands the chosen period
 * ids on. A caller sets the contexts with setActivityContext and the days with setData, then
 * enters through showViaChoice, autoSync or show. show filters the days in getData, builds the
 * dialog in init and installs a DayAdapter. With exactly one period no dialog is shown and the id
 * goes straight to the listener (sync) or to MailReport (mail); with more, the dialog opens and
 * the execute button collects the checked periods. The fields type and selectAll are shared by
 * getData, onClick and the show path, so type must be set before show runs.
 */
package ch.abacus.android.abaclik2.display.ReportSyncDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.item.tasks.MailReport;
import ch.abacus.android.abaclik2.display.DisplayDay;
import ch.abacus.android.abaclik2.display.DisplayItem;
import ch.abacus.android.abaclik2.display.DisplayManager;
import ch.abacus.android.abaclik3.base.AbaLog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

public class ReportSyncDialog implements View.OnClickListener {
	/**
	 * Receives the ids of the periods chosen for syncing, passed as a TreeSet, so they arrive
	 * sorted and without duplicates.
	 */
	public interface Listener {
		void onSyncBatch(Set<Long> items);
	}

	private final boolean DEFAULT_SELECTION = true;

	private final DisplayManager displayManager;
	private final MailReport mailReport;
	private final Boolean isNinjaAccount;

	private Context context;
	private Activity activity;
	private ArrayList<DisplayDay> data;
	private Dialog dialog;
	private ImageView executeButton;
	private Listener listener;
	private TextView selectButton;
	private RecyclerView dayItemsView;
	private DayAdapter dayAdapter;
	private boolean selectAll;
	private TYPE type;

	public ReportSyncDialog(@NonNull DisplayManager displayManager,
							@NonNull MailReport mailReport,
							@NonNull Boolean isNinjaAccount) {
		this.displayManager = displayManager;
		this.mailReport = mailReport;
		this.isNinjaAccount = isNinjaAccount;
	}

	/**
	 * Builds a new Dialog from the theme context on every call, so setActivityContext must run
	 * first. selectAll is reset to false here, so the toggleSelection call in show flips it to
	 * true and checks every row.
	 */
	private void init(@NonNull Listener listener) {
		dialog = new Dialog(context);
		dialog.setContentView(R.layout.dialog_sync);
		executeButton = dialog.findViewById(R.id.b_sync_button);
		this.listener = listener;
		selectButton = dialog.findViewById(R.id.b_sync_selector);
		dayItemsView = dialog.findViewById(R.id.sync_list);
		selectAll = false;

		dialog.setCancelable(true);
		// Cancelling by back press or outside touch goes through dismiss, so the button click
		// listeners are removed as well.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dismiss();
			}
		});

		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		dayItemsView.setLayoutManager(layoutManager);
		dayItemsView.setHasFixedSize(true);

		executeButton.setOnClickListener(this);
		selectButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The selector flips all checkboxes; the execute button copies the adapter's days with
		// only their selected periods and routes them by type.
		switch (view.getId()) {
		case R.id.b_sync_selector:
			toggleSelection();
			break;
		case R.id.b_sync_button:
			if (dayAdapter != null) {
				// A day with nothing selected is still added, but empty, so it adds no ids in
				// syncData or reportData.
				ArrayList<DisplayDay> createdDays = new ArrayList<>();
				for (DisplayDay day : dayAdapter.getData()) {
					DisplayDay selDay = new DisplayDay(day.getDate(), DisplayManager.Type.ACTIVITY);
					for (DisplayItem item : day.getPeriods(true)) {
						if (item.isSelected()) {
							selDay.addPeriod(item);
						}
					}
					createdDays.add(selDay);
				}
				if(type == TYPE.SYNC)
					syncData(createdDays);
				else
					reportData(createdDays);
			}
			// The dialog closes after execute even when no adapter was ever set.
			dismiss();
		}
	}

	public void setActivityContext(@NonNull Activity activity, @NonNull Context themeContext) {
		this.context = themeContext;
		this.activity = activity;
	}

	public void setListener(@Nullable Listener onReportSyncDialogListener) {
		this.listener = onReportSyncDialogListener;
	}

	public void setData(ArrayList<DisplayDay> data) {
		this.data = data;
	}

	public TYPE getType() {
		return type;
	}

	public void setType(TYPE type) {
		this.type = type;
	}

	/**
	 * Uses the days from setData, filtered by getData for the current type.
	 */
	public void show(@NonNull Listener listener) {
		show(listener, getData());
	}

	/**
	 * Wraps a single day in a list so it follows the same counting path as the multi-day case.
	 */
	public void show(@NonNull Listener listener, @NonNull DisplayDay data) {
		ArrayList<DisplayDay> days = new ArrayList<>();
		days.add(data);
		show(listener, days);
	}

	private void show(@NonNull Listener listener, @NonNull ArrayList<DisplayDay> data) {
		init(listener);
		dialog.setTitle(type == TYPE.SYNC ? R.string.reportsyncdialog_lbl_sync : R.string.reportsyncdialog_lbl_report);
		executeButton.setImageResource(type == TYPE.SYNC ? R.drawable.ic_action_upload : R.drawable.selector_foobar_button_mail);
		dayAdapter = new DayAdapter(activity, data, displayManager, isNinjaAccount);
		dayItemsView.setAdapter(dayAdapter);

		final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(dialog.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

		// Sums periods over all days to pick a path. For example, one day holding one period gives
		// 1, so that id is sent at once with no dialog. Two days with one period each gives 2, so
		// the dialog opens. A count of 0 does nothing.
		int count = 0;
		for (DisplayDay day : data) {
			count += day.getPeriodCount();
		}
		if (count == 1) {
			if(type == TYPE.SYNC)
				syncData(data);
			else
				reportData(data);
		} else if (count > 1) {
			dialog.show();
			// The width attributes are applied after show, and MATCH_PARENT makes the dialog span
			// the screen width.
			dialog.getWindow().setAttributes(layoutParams);
			toggleSelection();
		}
	}

	/**
	 * Needs init to have run, because executeButton, selectButton and dialog are created there.
	 */
	public void dismiss() {
		executeButton.setOnClickListener(null);
		selectButton.setOnClickListener(null);
		dialog.dismiss();
	}

	/**
	 * Index 0 of the chooser means sync and index 1 means mail, so the icon and label arrays must
	 * stay aligned by position. The chosen index sets type before show builds the real dialog.
	 */
	public void showViaChoice(@NonNull Listener listener) {
		int iconList[] = { R.drawable.ic_action_upload, R.drawable.selector_foobar_button_mail };
		int labelList[] = { R.string.reportsyncdialog_lbl_sync, R.string.reportsyncdialog_lbl_report };
		ChooseTypeAdapter arrayAdapter = new ChooseTypeAdapter(activity, iconList, labelList);
		new MaterialAlertDialogBuilder(context)
			.setAdapter(arrayAdapter, (dialog, index) -> {
				dialog.dismiss();
				type = index == 0 ? TYPE.SYNC : TYPE.MAIL;
				show(listener);
			})
			.show();
	}

	public void autoSync(@NonNull Listener listener) {
		type = TYPE.SYNC;
		show(listener);
	}

	/*
	 * collects the locally modified editable periods, or all periods when mailing
	 */
	private ArrayList<DisplayDay> getData() {
		// Each kept day is a fresh copy holding only the periods that pass the filter. Days that
		// end up empty are dropped, and each kept item's selection is reset to the current
		// selectAll value.
		ArrayList<DisplayDay> res = new ArrayList<>();
		for (DisplayDay baseDay : data) {
			if (baseDay.getPeriodCount() > 0) {
				DisplayDay day = new DisplayDay(baseDay.getDate(), DisplayManager.Type.ACTIVITY);
				for (DisplayItem item : baseDay.getPeriods(true, true)) {
					// In MAIL mode every period passes, whether or not it is editable or modified.
					if ((item.isEditable(displayManager.getItemManager()) && item.isModifiedLocally()) || type == TYPE.MAIL) {
						item.setSelected(selectAll);
						day.addPeriod(item);
					}
				}
				if (day.getPeriodCount() > 0) {
					res.add(day);
				}
			}
		}
		return res;
	}

	private void toggleSelection() {
		// Each call inverts selectAll, and the button label then offers the opposite action.
		selectAll = !selectAll;
		if (selectAll) {
			selectButton.setText(R.string.reportsyncdialog_lbl_select_none);
		} else {
			selectButton.setText(R.string.reportsyncdialog_lbl_select_all);
		}
		if (dayAdapter != null) {
			dayAdapter.checkAll(selectAll);
		}
	}

	private void syncData(ArrayList<DisplayDay> data) {
		Set<Long> ids = new TreeSet<Long>();
		for (DisplayDay selDay : data) {
			for (DisplayItem item : selDay.getPeriods(true)) {
				ids.add(item.getId());
			}
		}
		listener.onSyncBatch(ids);
	}

	private void reportData(ArrayList<DisplayDay> data) {
		Collection<Long> ids = new ArrayList<Long>();
		for (DisplayDay selDay : data) {
			for (DisplayItem item : selDay.getPeriods(true)) {
				ids.add(item.getId());
			}
		}
		// The activity is cast to AbaCliKActivity, so setActivityContext must have been given one.
		mailReport.send((AbaCliKActivity) activity, ids);
	}

	/**
	 * Skips the dialog entirely. SYNC needs a listener to have been set, and MAIL needs an
	 * AbaCliKActivity as the activity.
	 */
	public void processSingleItem(@NonNull DisplayItem item, @NonNull TYPE type) {
		switch (type) {
			case SYNC: {
				Set<Long> itemIds = new TreeSet<>();
				itemIds.add(item.getId());
				listener.onSyncBatch(itemIds);
				break;
			}

			case MAIL: {
				Collection<Long> itemIds = new ArrayList<>();
				itemIds.add(item.getId());
				mailReport.send((AbaCliKActivity) activity, itemIds);
				break;
			}
		}
	}

	public enum TYPE {
		SYNC, MAIL
	}

	private void logData(ArrayList<DisplayDay> data) {
		String startDate, startTime, endTime, selected;
		for (DisplayDay daysToLog : data) {
			for (DisplayItem itemToLog : daysToLog.getPeriods(true)) {
				startDate = DateFormat.getLongDateFormat(activity).format(itemToLog.getDate());
				startTime = formatTime(itemToLog.getStartTime());
				endTime = formatTime(itemToLog.getEndTime());
				selected = String.valueOf(itemToLog.isSelected()).toUpperCase();
				AbaLog.Companion.println("[Foobar] " + startDate + ", " + startTime + " > " + endTime + ", " + selected);
			}
		}
	}

	/**
	 * Splits a minute count into hours and minutes, padding minutes to two digits. For example,
	 * 545 gives 9:05 and 600 gives 10:00.
	 */
	public static String formatTime(int time) {
		StringWriter writer = new StringWriter();
		writer.append((time / 60) + ":");
		if ((time % 60) < 10) {
			writer.append("0");
		}
		writer.append(String.valueOf(time % 60));
		return writer.toString();
	}

	/**
	 * Each row shows the label and icon at the same position. The String array passed to super
	 * only fixes the row count; its entries are not read.
	 */
	private class ChooseTypeAdapter extends ArrayAdapter<String> {
		private final Context context;
		private final int[] icons, labels;

		public ChooseTypeAdapter(Context context, int[] icons, int[] labels) {
			super(context, R.layout.row_report_method, new String[labels.length]);
			this.context = context;
			this.icons = icons;
			this.labels = labels;
		}

		@SuppressWarnings("ConstantConditions")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call, and convertView is not reused.
			View rowView = inflater.inflate(R.layout.mailreport_selectoptionlist, parent, false);
			((TextView)rowView.findViewById(R.id.text1)).setText(labels[position]);
			((ImageView)rowView.findViewById(R.id.icon)).setImageResource(icons[position]);
			return rowView;
		}
	}
}
