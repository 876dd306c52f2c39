/*
 * Bottom-sheet variant of the sync/mail picker. setData loads items by id through ItemManager and
 * groups them into DisplayDay entries, show attaches the fragment, and onViewCreated builds the
 * list. With exactly one period the ids are returned at once and the sheet closes; otherwise the
 * user checks periods and process reports the selected ids with the type to
 * OnReportSyncDialogListener. The data, DAO session and type must be supplied before the view is
 * created, because onViewCreated reads them once.
 */
package ch.abacus.android.abaclik2.display.ReportSyncDialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.item.ItemValues;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.display.DisplayDay;
import ch.abacus.android.abaclik2.display.DisplayItem;
import ch.abacus.android.abaclik2.display.DisplayManager;
import ch.abacus.android.abaclik2.manager.ItemManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Collection;

public class ReportSyncDialogLegacy extends BottomSheetDialogFragment implements View.OnClickListener {
	public interface OnReportSyncDialogListener {
		/**
		 * Receives the ids of the chosen periods together with the type they were chosen for.
		 */
		void onItemsSelected(Collection<Long> items, TYPE type);
	}

	public enum TYPE {
		SYNC, MAIL
	}

	private final boolean DEFAULT_SELECTION = true;
	private DaoSession daoSession = null;
	/**
	 * setData only appends to this list and nothing clears it, so calling setData twice keeps both
	 * sets of days.
	 */
	private final ArrayList<DisplayDay> days = new ArrayList<>();
	private int styleColor = Color.BLACK;
	private ImageView executeButton;
	private CheckBox selectAllCheckbox;
	private TextView selectButton;
	private RecyclerView dayItemsView;
	private DayAdapter dayAdapter;
	private boolean selectAll = DEFAULT_SELECTION;
	private OnReportSyncDialogListener onReportSyncDialogListener;
	private TYPE type;
	private Boolean isNinjaAccount = false;

	public static ReportSyncDialogLegacy newInstance() {
		return new ReportSyncDialogLegacy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return LayoutInflater.from(getContext()).inflate(R.layout.dialog_sync, container, false);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		executeButton = v.findViewById(R.id.b_sync_button);
		selectAllCheckbox = v.findViewById(R.id.selectAllCheckbox);
		selectButton = v.findViewById(R.id.b_sync_selector);
		dayItemsView = v.findViewById(R.id.sync_list);
		TextView titleTextView = v.findViewById(R.id.titleTextView);

		// The title depends on the type given to show(TYPE, Context); when no type is set, the
		// report label is used.
		titleTextView.setText(type == TYPE.SYNC ? R.string.reportsyncdialog_lbl_sync : R.string.reportsyncdialog_lbl_report);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		dayItemsView.setLayoutManager(layoutManager);
		dayItemsView.setHasFixedSize(true);

		executeButton.setOnClickListener(this);
		selectAllCheckbox.setOnClickListener(this);

		// Period count decides the flow. A count of 1 returns all days unasked and closes the
		// sheet, a count above 1 runs the selection toggle, and a count of 0 does neither.
		int count = 0;
		for (DisplayDay day : days) {
			count += day.getPeriodCount();
		}

		if (count == 1) {
			returnData(days, type);
			dismissDialog();
		} else if (count > 1) {
			toggleSelection();
		}

		executeButton.setImageResource(type == TYPE.SYNC ? R.drawable.ic_action_upload : R.drawable.selector_foobar_button_mail);
		// The adapter gets the shared days list, so checkbox changes mark the same DisplayItem
		// objects that process later reads.
		dayAdapter = new DayAdapter(getContext(), days, daoSession, isNinjaAccount);
		dayItemsView.setAdapter(dayAdapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.selectAllCheckbox:
				toggleSelection();
			break;
			case R.id.b_sync_button:
				process();
			break;
		}
	}

	public void setOnReportSyncDialogListener(@Nullable OnReportSyncDialogListener onReportSyncDialogListener) {
		this.onReportSyncDialogListener = onReportSyncDialogListener;
	}

	/**
	 * Wraps one id in a collection and defers to the bulk overload.
	 */
	public void setData(ItemManager itemManager, Long itemId, Boolean isNinjaAccount) {
		Collection<Long> ids = new ArrayList<>();
		ids.add(itemId);
		setData(itemManager, ids, isNinjaAccount);
	}

	public void setData(ItemManager itemManager, Collection<Long> itemIds, Boolean isNinjaAccount) {

		this.isNinjaAccount = isNinjaAccount;

		DisplayDay day = null;
		// Items are grouped by adjacency. A new DisplayDay starts whenever an item is not on the
		// current day's date, so same-day items merge only when they are next to each other in the
		// returned order.
		for (Item item : itemManager.getItems(new ItemFilter().withIds(itemIds), "")) {
			DisplayItem periodItem = new DisplayItem(item);
			ItemValues itemValues = new ItemValues();
			// Each item's values are read into its DisplayItem before the item is added to a day.
			itemManager.readItemValues(itemValues, item);
			periodItem.setItemValues(itemValues);

			if (day == null || !periodItem.isSameDay(day.getDate())) {
				if (day != null) {
					days.add(day);
				}
				day = new DisplayDay(periodItem.getDate());
			}
			day.addPeriod(periodItem);
		}

		// Adds the last open day, which the loop only closes when a new date appears.
		if (day != null) {
			days.add(day);
		}
	}

	public void setStyleColor(int styleColor) {
		this.styleColor = styleColor;
	}

	public void setDaoSession(@Nullable DaoSession daoSession) {
		this.daoSession = daoSession;
	}

	/**
	 * Attaches the fragment only when the context is an AppCompatActivity, under the simple class
	 * name as tag; other contexts show nothing.
	 */
	public void show(@NonNull Context context) {
		if (context instanceof AppCompatActivity) {
			show(((AppCompatActivity) context).getSupportFragmentManager(), ReportSyncDialogLegacy.class.getSimpleName());
		}
	}

	public void show(@NonNull TYPE type, @NonNull Context context) {
		this.type = type;
		show(context);
	}

	/**
	 * Keeps only days with at least one checked period and sends them with the current type, or
	 * MAIL when none was set. The sheet closes even if no adapter exists.
	 */
	public void process() {
		if (dayAdapter != null) {
			ArrayList<DisplayDay> selectedDays = new ArrayList<>();
			for (DisplayDay day : dayAdapter.getData()) {
				DisplayDay newDay = new DisplayDay(day.getDate(), DisplayManager.Type.ACTIVITY);
				boolean hasSelection = false;
				for (DisplayItem item : day.getPeriods(true)) {
					if (item.isSelected()) {
						newDay.addPeriod(item);
						hasSelection = true;
					}
				}
				if (hasSelection) {
					selectedDays.add(newDay);
				}
			}

			returnData(selectedDays, type == null ? TYPE.MAIL : type);
		}

		dismissDialog();
	}

	/**
	 * Nothing is sent when no listener is registered. Ids are taken from each day through
	 * getPeriods(true, true).
	 */
	private void returnData(ArrayList<DisplayDay> selectedDays, TYPE type) {
		if (onReportSyncDialogListener != null) {
			ArrayList<Long> itemIds = new ArrayList<>();
			for (DisplayDay selectedDay : selectedDays) {
				for (DisplayItem item : selectedDay.getPeriods(true, true)) {
					itemIds.add(item.getId());
				}
			}
			onReportSyncDialogListener.onItemsSelected(itemIds, type);
		}
	}

	/**
	 * Clears the click listeners before the fragment dismiss, so the views from onViewCreated must
	 * already exist.
	 */
	public void dismissDialog() {
		executeButton.setOnClickListener(null);
		selectAllCheckbox.setOnClickListener(null);
		dismiss();
	}

	/**
	 * Each call inverts selectAll and sets the button label to the opposite action. The adapter is
	 * updated only once it exists.
	 */
	private void toggleSelection() {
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

	/**
	 * Builds one chooser row per position from the parallel label and icon arrays. The String
	 * array given to super only sets the row count.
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
			View rowView = inflater.inflate(R.layout.mailreport_selectoptionlist, parent, false);
			((TextView)rowView.findViewById(R.id.text1)).setText(labels[position]);
			((ImageView)rowView.findViewById(R.id.icon)).setImageResource(icons[position]);
			return rowView;
		}
	}
}
