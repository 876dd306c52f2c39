/*
 * Keeps, in SharedPreferences, a short most-recent-first list of values per list key, stored as a
 * JSON array of strings, plus a long id for each Category. Each account gets its own preferences
 * file named "Recent_Lists" plus the Base64 form of the account name, with '/' turned into '_'.
 * Without an account name the file is plain "Recent_Lists". Reads return at most MAX_RECENT
 * entries.
 */
package ch.abacus.android.abaclik3.libs.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AbaRecent {
	private static final int MAX_RECENT = 3;

	private final SharedPreferences prefs;
	private final String listKey;

	public AbaRecent(final Context context, final String listKey, final @Nullable String accountName) {
		this.listKey = listKey;
		this.prefs =  context.getSharedPreferences(accountName != null ? "Recent_Lists" + Base64.encodeToString(accountName.getBytes(), Base64.DEFAULT).replace('/', '_') : "Recent_Lists", Context.MODE_PRIVATE);
	}

	/**
	 * A null listKey gives an empty array, while a missing entry, an empty JSON array or
	 * unparsable JSON gives null. Otherwise only the first MAX_RECENT items are copied.
	 */
	public Object[] getRecent() {
		if (this.listKey == null) {
			return new Object[0];
		}
		final String storedList = this.prefs.getString(this.listKey, null);
		if (storedList == null) {
			return null;
		}
		try {
			final JSONArray list = new JSONArray(storedList);
			final Object[] result = new Object[Math.min(list.length(), MAX_RECENT)];
			for(int i = 0; i < list.length(); i++) {
				if (i < MAX_RECENT) {
					result[i] = list.get(i);
				}
			}
			// return null if list is empty
			return result.length == 0 ? null : result;
		} catch (final JSONException ignore) {

		}
		return null;
	}

	/**
	 * Returns null in the same cases as getRecent and an empty array for a null listKey.
	 */
	public String[] getStringRecent()  {
		final Object[] recentList = getRecent();
		if (recentList == null) {
			return null;
		}
		final String[] result = new String[Math.min(recentList.length, MAX_RECENT)];
		for(int i = 0; i < result.length; i++) {
			result[i] = recentList[i].toString();
		}
		return result;
	}


	/**
	 * Puts data first and then the stored entries that differ from it as strings. With stored
	 * [A,B,C], adding B stores [B,A,C]; adding D stores [D,A,B,C], which reads back as [D,A,B]. A
	 * null data leaves storage unchanged.
	 */
	public void setRecent(final Object data) {
		if (this.listKey == null) {
			return;
		}
		if (data != null) {
			final List<String> updatedList = new ArrayList<>();
			updatedList.add(data.toString());

			final Object[] storedList = getRecent();
			if (storedList != null) {
				for (final Object storedItem : storedList) {
					if (!storedItem.toString().equals(data.toString())) {
						updatedList.add(storedItem.toString());
					}
				}
			}
			final JSONArray json = new JSONArray(updatedList);
			this.prefs.edit().putString(this.listKey, json.toString()).apply();
		}
	}

	/**
	 * Overwrites the list with the string forms of the first MAX_RECENT items. Null or empty input
	 * leaves the stored list as it was.
	 */
	public void initRecent(final Object[] data) {
		if (this.listKey == null || data == null || data.length == 0) {
			return;
		}
		final List<String> list = new ArrayList<>();
		for (int i = 0; i < Math.min(data.length, MAX_RECENT); i++) {
			list.add(data[i].toString());
		}
		final JSONArray json = new JSONArray(list);
		this.prefs.edit().putString(this.listKey, json.toString()).apply();
	}

	/**
	 * These preference keys share the same per-account file as the list keys.
	 */
	public enum Category {
		ACTIVITY("lastActivityId"),
		PROJECT("lastProjectId"),
		ADDRESS("lastAddressId");

		final String prefString;
		Category(final String pref) {
			this.prefString = pref;
		}
	}

	/**
	 * Returns 0 when no id was ever stored for the category.
	 */
	public Long getCategoryId(final @NonNull Category category) {
		return this.prefs.getLong(category.prefString, 0L);
	}

	/**
	 * id is unboxed for putLong, so it must not be null.
	 */
	public void setCategoryId(final @NonNull Category category, final Long id) {
		this.prefs.edit().putLong(category.prefString, id).apply();
	}
}
