package ch.abacus.android.abaclik2.activity.workinghours;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import ch.abacus.android.abaclik2.activity.workinghours.WorkingHours.Weekday;
import ch.abacus.android.abaclik3.base.AbaLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper to manage working hours
 */
public class ManageWorkinghours
{
	public static final String EXTRA_ACCOUNT_ID = ManageWorkinghours.class.getName() + ":account_id";
	public static final String EXTRA_ACCOUNT_NAME = ManageWorkinghours.class.getName() + ":account_name";

	// Shared preferences
	private static final String PREF_ID = "r9gRi52Ko75IoiL9j-Od3IfWlu5EyV7b";
	private static final String PREF_KEY = "working_hours_";

	// work days
	private static final WorkingHours.Weekday[] DAYS = new WorkingHours.Weekday[] {
					WorkingHours.Weekday.Monday,
					WorkingHours.Weekday.Tuesday,
					WorkingHours.Weekday.Wednesday,
					WorkingHours.Weekday.Thursday,
					WorkingHours.Weekday.Friday
	};
	// default slot start hours
	private static final int[] START = new int[] {
					8,
					13,
					17,
					19,
					21,
					23
	};
	// default slot end hours
	private static final int[] END = new int[] {
					12,
					17,
					19,
					21,
					23,
					24
	};

	private static final int[] WORKING_DAY = new int[] {
					8,
					17,
	};

	/**
	 * Shared across all callers and null until the first load. The add, update and delete methods
	 * iterate it without a null check, so load must run first.
	 */
	private static ArrayList<WorkingHours> workingHours;

	/**
	 * Load settings
	 */
	public static void load(Context context, long accountId) {
		// Defaults are built once and then reused for every account.
		if (defaultHours == null) {
			setDefaultHours();
		}

		if (workingHours == null) {
			workingHours = new ArrayList<WorkingHours>();
		} else {
			// The list is cleared, not replaced, so callers holding the reference from
			// getWorkingHours() see the reloaded entries.
			workingHours.clear();
		}
		JSONArray jArray;

		SharedPreferences shPref = context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
		// Each account has its own key, e.g. account 42 is stored under "working_hours_42". A null
		// value means nothing was saved yet, and the list stays empty.
		String preferences = shPref.getString(PREF_KEY + accountId, null);

		if (preferences != null) {
			try {
				jArray = new JSONArray(preferences);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jsonObject = jArray.getJSONObject(i);

					WorkingHours item = new WorkingHours();

					item.setId(jsonObject.getLong("id"));
					item.setStartTime(jsonObject.getInt("start"));
					item.setEndTime(jsonObject.getInt("end"));

					JSONArray weekdays = jsonObject.getJSONArray("weekdays");
					// Index 0 is Sunday through index 6 for Saturday. This must match the order
					// written in save.
					item.setWorkDay(WorkingHours.Weekday.Sunday, weekdays.getBoolean(0));
					item.setWorkDay(WorkingHours.Weekday.Monday, weekdays.getBoolean(1));
					item.setWorkDay(WorkingHours.Weekday.Tuesday, weekdays.getBoolean(2));
					item.setWorkDay(WorkingHours.Weekday.Wednesday, weekdays.getBoolean(3));
					item.setWorkDay(WorkingHours.Weekday.Thursday, weekdays.getBoolean(4));
					item.setWorkDay(WorkingHours.Weekday.Friday, weekdays.getBoolean(5));
					item.setWorkDay(WorkingHours.Weekday.Saturday, weekdays.getBoolean(6));

					workingHours.add(item);
				}
				Collections.sort(workingHours);
			} 
			catch (JSONException e) {
				// Entries parsed before the failing one stay in the list, and the sort is skipped.
				AbaLog.Companion.println(e.getMessage());
			}
		}
	}

	/**
	 * Save settings
	 */
	public static void save(Context context, long accountId) {
		try {
			JSONArray jArray = new JSONArray();

			for (WorkingHours ds : workingHours) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id", ds.getId());
				jsonObject.put("start", ds.getStartTime());
				jsonObject.put("end", ds.getEndTime());

				JSONArray weekdays = new JSONArray();
				// Flags are stored as "true"/"false" strings. JSONArray.getBoolean in load accepts
				// these strings.
				weekdays.put(String.valueOf(ds.isWorkDay(WorkingHours.Weekday.Sunday)));
				weekdays.put(String.valueOf(ds.isWorkDay(WorkingHours.Weekday.Monday)));
				weekdays.put(String.valueOf(ds.isWorkDay(WorkingHours.Weekday.Tuesday)));
				weekdays.put(String.valueOf(ds.isWorkDay(WorkingHours.Weekday.Wednesday)));
				weekdays.put(String.valueOf(ds.isWorkDay(WorkingHours.Weekday.Thursday)));
				weekdays.put(String.valueOf(ds.isWorkDay(WorkingHours.Weekday.Friday)));
				weekdays.put(String.valueOf(ds.isWorkDay(WorkingHours.Weekday.Saturday)));
				jsonObject.put("weekdays", weekdays);

				jArray.put(jsonObject);
			}

			SharedPreferences preferences = context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString(PREF_KEY + accountId, jArray.toString());
			// apply writes to disk asynchronously; the in-memory preferences are updated at once.
			editor.apply();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Return all stored work hours.
	 * 
	 * @return List
	 */
	public static ArrayList<WorkingHours> getWorkingHours() {
		// Returns the live list, not a copy, or null before the first load.
		return workingHours;
	}

	/**
	 * Return working hours for the given day.
	 * 
	 * @param weekDay
	 * @return List
	 */
	public static ArrayList<WorkingHours> getWorkingHours(Weekday weekDay) {
		return getWorkingHours(weekDay, false, false);
	}

	/**
	 * Return working day for the given date.
	 * 
	 * @param date
	 * @return List
	 */
	public static ArrayList<WorkingHours> getWorkingDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 to 6, the
		// same Sunday-first order used in load.
		return getWorkingHours(WorkingHours.Weekday.fromId(cal.get(Calendar.DAY_OF_WEEK) - 1), false, true);
	}

	/**
	 * Return working hours for the given date.
	 * 
	 * @param date
	 * @return List
	 */
	public static ArrayList<WorkingHours> getWorkingHours(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return getWorkingHours(WorkingHours.Weekday.fromId(cal.get(Calendar.DAY_OF_WEEK) - 1), false, false);
	}

	/**
	 * Return the working hour with the given id.
	 * 
	 * @param id
	 * @return the matching item or null
	 */
	public static WorkingHours getWorkingHours(long id) {
		if (workingHours != null) {
			for (WorkingHours item : workingHours) {
				if (item.getId() == id)
					return item;
			}
		}
		return null;
	}

	/**
	 * Return working hours for the given day, falling back to the defaults if no data are available
	 * (unless onlyData is set).
	 * 
	 * @param weekDay
	 * @return List
	 */
	public static ArrayList<WorkingHours> getWorkingHours(Weekday weekDay, boolean onlyData, boolean workingDay) {
		ArrayList<WorkingHours> result = new ArrayList<WorkingHours>();

		// get user data items
		if (workingHours != null) {
			for (WorkingHours whda : workingHours) {
				if (whda.isWorkDay(weekDay)) {
					result.add(whda);
				}
			}
		}

		// get defaults for not used days
		if (onlyData == false && result.size() == 0) {
			if (defaultHours == null) {
				setDefaultHours();
			}

			for (WorkingHours whda : defaultHours) {
				if (workingDay) {
					// Keeps default slots inside 8:00–17:00 (480–1020 minutes), which leaves only
					// 8–12 and 13–17.
					if (whda.getStartTime() >= WORKING_DAY[0] * 60 && whda.getEndTime() <= WORKING_DAY[1] * 60) {
						result.add(whda);
					}
				} else   {
					result.add(whda);
				}
			}
		}

		Collections.sort(result);

		return result;
	}

	/**
	 * Return start time, end time and last gap for the given week day
	 * 
	 * @param weekDay
	 * @return List
	 */
	public static int[] getWorkingDaySummary(Weekday weekDay) {
		int[] limit = { 0, 0, 0 };
		int last_start = 0, last_end = 0;

		for (WorkingHours wh : getWorkingHours(weekDay, true, false)) {
			if (limit[1] == 0 || wh.getStartTime() < limit[0]) {
				limit[0] = wh.getStartTime();
			}
			if (wh.getEndTime() > limit[1]) {
				limit[1] = wh.getEndTime();
			}
			if (last_end > 0 && wh.getStartTime() > last_end) {
				limit[2] = wh.getStartTime() - last_end;
			}
			last_start = wh.getStartTime();
			last_end = wh.getEndTime();
		}
		return limit;
	}

	/**
	 * Find next free slot.
	 * 
	 * @param weekDays
	 * @return
	 */
	public static int[] getNextSlot(ArrayList<WorkingHours.Weekday> weekDays) {
		// Latest end among user entries on the given days. It stays 0 when there are none, so the
		// first default slot (480–720) is returned.
		int endLast = 0;

		for (WorkingHours item : mergeWorkingHours(weekDays)) {
			if (endLast < item.getEndTime()) {
				endLast = item.getEndTime();
			}
		}

		if (defaultHours == null) {
			setDefaultHours();
		}

		for (WorkingHours item : defaultHours) {
			// Defaults are in ascending order, so the first one starting at or after endLast is
			// picked. For example, endLast 1020 gives {1020, 1140}. Once an entry ends after 23:00
			// (1380), no slot fits and null is returned.
			if (endLast <= item.getStartTime()) {
				return new int[] { item.getStartTime(), item.getEndTime() };
			}
		}
		return null;
	}

	/**
	 * Return true if the given period overlap in existing ones for the given day.
	 * 
	 * @param startMinutes
	 * @param endMinutes
	 * @param day
	 */
	public static boolean periodOverlaps(int startMinutes, int endMinutes, Weekday day) {
		// Only user entries are checked; default slots never count as overlaps.
		for (WorkingHours wh : getWorkingHours(day, true, false)) {
			if (wh.getStartTime() <= startMinutes && wh.getEndTime() > startMinutes) {
				return true;
			}
			if (wh.getStartTime() >= startMinutes && wh.getStartTime() < endMinutes) {
				return true;
			}
			if (wh.getStartTime() == startMinutes && wh.getEndTime() == endMinutes) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Return the start and end boundries for the given period and the given days.
	 * 
	 * @param days
	 * @param hours
	 * @return
	 */
	public static int[] getBoundries(ArrayList<WorkingHours.Weekday> days, WorkingHours hours) {
		// Without neighbours, the bounds are the whole day, 0 to 1440 minutes.
		int[] result = new int[] { 0, 60 * 24 };
		boolean mask = false;

		for (WorkingHours item : mergeWorkingHours(days)) {
			// Walks the merged list in sorted order. result[0] becomes the end of the last other
			// entry before the matching id, and result[1] the start of the first other entry after
			// it.
			if (item.getId() == hours.getId()) {
				mask = true;
			} else   if (mask)   {
				result[1] = item.getStartTime();
				break;
			} else   {
				result[0] = item.getEndTime();
			}
		}
		return result;
	}

	/**
	 * Manually add working hours object
	 */
	public static long addWorkingHours(WorkingHours item) {
		// The new id is one above the highest existing id, e.g. ids 0 and 3 give 4, and an empty
		// list gives 0.
		long id = 0;
		for (WorkingHours wh : workingHours) {
			if (id <= wh.getId()) {
				id = wh.getId() + 1;
			}
		}
		item.setId(id);
		workingHours.add(item);
		Collections.sort(workingHours);
		return id;
	}

	/**
	 * Update a working hours item
	 */
	public static void updateWorkingHours(WorkingHours item) {
		for (int i = 0; i < workingHours.size(); i++) {
			if (workingHours.get(i).getId() == item.getId()) {
				workingHours.set(i, item);
				Collections.sort(workingHours);
			}
		}
	}

	/**
	 * Delete a working hours item
	 */
	public static void deleteWorkingHours(WorkingHours item) {
		deleteWorkingHours(item.getId());
	}

	/**
	 * Delete a working hours item
	 */
	public static void deleteWorkingHours(long id) {
		for (int i = 0; i < workingHours.size(); i++) {
			if (workingHours.get(i).getId() == id) {
				workingHours.remove(i);
				Collections.sort(workingHours);
			}
		}
	}

	// ----------------------------------------------------------------------
	// PRIVATE
	// ---------------------------------------------------------------------

	private static ArrayList<WorkingHours> defaultHours;

	/**
	 * Return merged data for the given weekDays.
	 */
	private static ArrayList<WorkingHours> mergeWorkingHours(ArrayList<WorkingHours.Weekday> weekDays) {
		// An entry active on several of the given days is added once per day.
		ArrayList<WorkingHours> result = new ArrayList<WorkingHours>();

		for (WorkingHours.Weekday day : weekDays) {
			for (WorkingHours whda : getWorkingHours(day, true, false)) {
				result.add(whda);
			}
		}
		Collections.sort(result);

		return result;
	}

	/**
	 * Create some default entries.
	 */
	private static void setDefaultHours() {
		defaultHours = new ArrayList<WorkingHours>();
		for (int i = 0; i < START.length; i++) {
			WorkingHours item = new WorkingHours();
			// Default slots cover Monday to Friday only.
			for (WorkingHours.Weekday day : DAYS) {
				item.setWorkDay(day, true);
			}
			// Times are stored in minutes since midnight: 8 becomes 480, and the last slot ends at
			// 24 * 60 = 1440.
			item.setStartTime(START[i] * 60);
			item.setEndTime(END[i] * 60);
			defaultHours.add(item);
		}
	}
}
