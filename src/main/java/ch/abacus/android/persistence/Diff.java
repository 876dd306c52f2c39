package ch.abacus.android.persistence;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The differences between two collections: the elements only in the first (removed), only in the
 * second (added), and those whose counterpart has the same identity but differs (changed).
 */
public class Diff<T> {

	private final List<T> removed;
	private final List<T> added;
	private final List<Pair<T, T>> changed;

	private Diff(List<T> removed, List<T> added, List<Pair<T, T>> changed) {
		this.removed = Collections.unmodifiableList(removed);
		this.added = Collections.unmodifiableList(added);
		this.changed = Collections.unmodifiableList(changed);
	}

	/**
	 * @param comparator         0 for equal elements
	 * @param identityComparator 0 for elements standing for the same thing
	 */
	public static <T> Diff<T> create(Collection<T> a, Collection<T> b, Comparator<? super T> comparator,
									 Comparator<? super T> identityComparator) {
		final List<T> removed = new ArrayList<>();
		final List<T> added = new ArrayList<>(b);
		final List<Pair<T, T>> changed = new ArrayList<>();
		for (T x : a) {
			T match = null;
			for (T y : added) {
				if (identityComparator.compare(x, y) == 0) {
					match = y;
					break;
				}
			}
			if (match == null) {
				removed.add(x);
			} else {
				added.remove(match);
				if (comparator.compare(x, match) != 0) {
					changed.add(Pair.create(x, match));
				}
			}
		}
		return new Diff<>(removed, added, changed);
	}

	public List<T> getRemoved() {
		return removed;
	}

	public List<T> getAdded() {
		return added;
	}

	public List<Pair<T, T>> getChanged() {
		return changed;
	}

	public boolean isEmpty() {
		return removed.isEmpty() && added.isEmpty() && changed.isEmpty();
	}

	@Override
	public String toString() {
		return "Diff{removed=" + removed + ", added=" + added + ", changed=" + changed + '}';
	}
}
