package ch.abacus.android.lib.util.android;

import android.widget.Adapter;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import java.util.Comparator;

/**
 * Helpers for adapter views.
 */
public final class ListUtils {

	private ListUtils() {
	}

	/**
	 * Selects the first item for which comparator.compare(item, value) is 0, else the fallback position.
	 *
	 * @return the selected position, or -1 if none was selected
	 */
	@SuppressWarnings("unchecked")
	public static <T> int setCheckedItem(AdapterView<?> view, T value, @Nullable Integer fallbackPosition,
										 Comparator<? super T> comparator) {
		final Adapter adapter = view.getAdapter();
		int position = -1;
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				if (comparator.compare((T) adapter.getItem(i), value) == 0) {
					position = i;
					break;
				}
			}
		}
		if (position < 0 && fallbackPosition != null) {
			position = fallbackPosition;
		}
		if (position >= 0) {
			view.setSelection(position);
		}
		return position;
	}
}
