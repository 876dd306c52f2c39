/*
 * Collects an activity, a level (INFO by default), title, text, throwable and callback; show then
 * composes the displayed text and passes it to NotificationManager.show. A set throwable is always
 * written to logcat, and it supplies the text through its ErrorDescriptor when no text was given.
 */
package ch.abacus.android.lib.manager.notification;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.StringRes;

import ch.abacus.android.lib.message.ErrorDescriptor;
import ch.abacus.android.lib.util.message.MessageCallback;
import ch.abacus.android.message.LogMessage;

/**
 * Builds a message for the user; {@link #show()} shows it through the {@link NotificationManager}.
 */
public class NotificationMessageBuilder {

	private static final String TAG = NotificationMessageBuilder.class.getSimpleName();

	private final NotificationManager notificationManager;
	private Activity activity;
	private LogMessage.Level level = LogMessage.Level.INFO;
	private CharSequence title;
	private CharSequence message;
	private Throwable throwable;
	private MessageCallback callback;

	NotificationMessageBuilder(NotificationManager notificationManager) {
		this.notificationManager = notificationManager;
	}

	/**
	 * @param activity the activity to show the message in; without one the current activity is used
	 */
	public NotificationMessageBuilder fromActivity(Activity activity) {
		this.activity = activity;
		return this;
	}

	public NotificationMessageBuilder withLevel(LogMessage.Level level) {
		this.level = level;
		return this;
	}

	/**
	 * Resource id 0 means no title and clears it to null; the same holds for the message overload.
	 */
	public NotificationMessageBuilder withTitle(@StringRes int title) {
		return withTitle(title != 0 ? notificationManager.getContext().getText(title) : null);
	}

	public NotificationMessageBuilder withTitle(CharSequence title) {
		this.title = title;
		return this;
	}

	public NotificationMessageBuilder withMessage(@StringRes int message) {
		return withMessage(message != 0 ? notificationManager.getContext().getText(message) : null);
	}

	public NotificationMessageBuilder withMessage(CharSequence message) {
		this.message = message;
		return this;
	}

	/**
	 * The throwable's description becomes the message text unless a text is given.
	 */
	public NotificationMessageBuilder forThrowable(Throwable throwable) {
		this.throwable = throwable;
		return this;
	}

	public NotificationMessageBuilder withCallback(MessageCallback callback) {
		this.callback = callback;
		return this;
	}

	public void show() {
		CharSequence text = message;
		if (throwable != null) {
			// The level's numeric value is used directly as the logcat priority when above 0,
			// otherwise Log.ERROR; the entry is the title, or an empty string, followed by the
			// stack trace.
			Log.println(level != null && level.getLevel() > 0 ? level.getLevel() : Log.ERROR, TAG,
					(title != null ? title : "") + "\n" + Log.getStackTraceString(throwable));
			// Only a null or empty text is replaced by the printed error description.
			if (TextUtils.isEmpty(text)) {
				final StringBuilder description = new StringBuilder();
				ErrorDescriptor.print(notificationManager.getContext(), description,
						notificationManager.getErrorDescriptor(throwable), 0);
				text = description;
			}
		}
		final CharSequence shown;
		// Title and text are joined by a newline: "Upload failed" and "Timeout" give "Upload
		// failed\nTimeout". Only a title gives the title, only a text gives the text, and neither
		// gives an empty string.
		if (TextUtils.isEmpty(title)) {
			shown = text != null ? text : "";
		} else if (TextUtils.isEmpty(text)) {
			shown = title;
		} else {
			shown = TextUtils.concat(title, "\n", text);
		}
		notificationManager.show(activity, level, shown, callback);
	}
}
