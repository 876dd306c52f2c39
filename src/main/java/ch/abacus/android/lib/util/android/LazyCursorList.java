package ch.abacus.android.lib.util.android;

import android.database.Cursor;

import java.io.Closeable;
import java.util.AbstractList;

/**
 * A read-only list over the rows of a cursor; each row is turned into an element when it is first read.
 */
public class LazyCursorList<T> extends AbstractList<T> implements Closeable {

	public interface RowMapper<T> {
		T map(Cursor cursor);
	}

	private final Cursor cursor;
	private final RowMapper<T> mapper;
	private final Object[] rows;

	public LazyCursorList(Cursor cursor, RowMapper<T> mapper) {
		this.cursor = cursor;
		this.mapper = mapper;
		this.rows = new Object[cursor.getCount()];
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized T get(int index) {
		if (index < 0 || index >= rows.length) {
			throw new IndexOutOfBoundsException("index " + index + ", size " + rows.length);
		}
		if (rows[index] == null) {
			cursor.moveToPosition(index);
			rows[index] = mapper.map(cursor);
		}
		return (T) rows[index];
	}

	@Override
	public int size() {
		return rows.length;
	}

	@Override
	public void close() {
		cursor.close();
	}
}
