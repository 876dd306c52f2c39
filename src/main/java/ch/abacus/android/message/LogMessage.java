package ch.abacus.android.message;

import android.util.Log;

/**
 * One log line: when (null if unknown), its level, tag and text.
 */
public class LogMessage {

	public enum Level {
		VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR), ASSERT(Log.ASSERT),
		_UNKNOWN(0);

		private final int level;

		Level(int level) {
			this.level = level;
		}

		/**
		 * @return the android.util.Log priority, higher for more severe levels; 0 for _UNKNOWN
		 */
		public int getLevel() {
			return level;
		}
	}

	private final Long timestamp;
	private final Level level;
	private final String tag;
	private final CharSequence text;

	public LogMessage(Long timestamp, Level level, String tag, CharSequence text) {
		this.timestamp = timestamp;
		this.level = level;
		this.tag = tag;
		this.text = text;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public Level getLevel() {
		return level;
	}

	public String getTag() {
		return tag;
	}

	public CharSequence getText() {
		return text;
	}
}
