/*
 * Bridges java.util.logging to logcat. register swaps the root logger's handlers for this one.
 * publish then maps each record's level to a logcat priority, shortens the logger name into a tag
 * and writes the message with any stack trace appended.
 */
package ch.abacus.android.lib.logging;

import android.util.Log;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * A java.util.logging handler that writes to the Android log (logcat).
 */
public class AndroidLogHandler extends Handler {

	private static final int MAX_TAG_LENGTH = 23;

	/**
	 * Only formatMessage of SimpleFormatter is used, which fills in the record's parameters; its
	 * usual layout with time and level is not produced.
	 */
	private static final Formatter FORMATTER = new SimpleFormatter() {
		@Override
		public synchronized String format(LogRecord record) {
			final String message = formatMessage(record);
			final Throwable thrown = record.getThrown();
			return thrown == null ? message : message + '\n' + Log.getStackTraceString(thrown);
		}
	};

	/**
	 * Replaces the root logger's handlers with an AndroidLogHandler.
	 */
	public static void register() {
		final Logger root = LogManager.getLogManager().getLogger("");
		for (Handler handler : root.getHandlers()) {
			root.removeHandler(handler);
		}
		root.addHandler(new AndroidLogHandler());
	}

	@Override
	public void publish(LogRecord record) {
		if (!isLoggable(record)) {
			return;
		}
		final int priority = getPriority(record.getLevel());
		// A record without a logger name gets an empty tag.
		String tag = record.getLoggerName() != null ? record.getLoggerName() : "";
		// The tag is the last dotted segment, then its last 23 characters:
		// "app.net.VeryLongNetworkRequestDispatcher" gives "VeryLongNetworkRequestDispatcher" (32
		// characters) and then "etworkRequestDispatcher".
		final int dot = tag.lastIndexOf('.');
		if (dot >= 0) {
			tag = tag.substring(dot + 1);
		}
		if (tag.length() > MAX_TAG_LENGTH) {
			tag = tag.substring(tag.length() - MAX_TAG_LENGTH);
		}
		Log.println(priority, tag, FORMATTER.format(record));
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}

	/**
	 * Maps by threshold: SEVERE to ERROR, WARNING to WARN, INFO to INFO, CONFIG and FINE to DEBUG,
	 * and FINER, FINEST and lower to VERBOSE.
	 */
	static int getPriority(Level level) {
		final int value = level.intValue();
		if (value >= Level.SEVERE.intValue()) {
			return Log.ERROR;
		} else if (value >= Level.WARNING.intValue()) {
			return Log.WARN;
		} else if (value >= Level.INFO.intValue()) {
			return Log.INFO;
		} else if (value >= Level.FINE.intValue()) {
			return Log.DEBUG;
		}
		return Log.VERBOSE;
	}
}
