package ch.abacus.android.message;

import android.content.Context;

/**
 * A message for the user: its level, title and text.
 */
public class Message {

	public LogMessage.Level level;
	public CharSequence title;
	public CharSequence message;

	/**
	 * @param value a CharSequence, a string resource id (Integer), another object (its toString) or null
	 * @return the text the value stands for, or null
	 */
	public static CharSequence getCharSequenceFromAbstractValue(Context context, Object value) {
		if (value == null) {
			return null;
		} else if (value instanceof CharSequence) {
			return (CharSequence) value;
		} else if (value instanceof Integer) {
			final int id = (Integer) value;
			return id != 0 ? context.getText(id) : null;
		} else {
			return value.toString();
		}
	}
}
