package ch.abacus.android.lib.message;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ch.abacus.android.lib.util.android.Action;

/**
 * Describes an error for the user: its kind, a message resource and the cause. Subclasses may offer
 * an action that fixes the error.
 */
public class ErrorDescriptor implements Status {

	/**
	 * {@link #print} format flag: always append the cause's message.
	 */
	public static final int FORMAT_WITH_CAUSE = 0x1;

	protected final Type type;
	@StringRes
	protected final int message;
	protected final Throwable cause;

	public ErrorDescriptor(Type type, @StringRes int message, Throwable cause) {
		this.type = type;
		this.message = message;
		this.cause = cause;
	}

	@Override
	public Type getType() {
		return type;
	}

	@Override
	public int getMessage() {
		return message;
	}

	@Override
	public Throwable getCause() {
		return cause;
	}

	/**
	 * @return an action that fixes the error, or null if there is none
	 */
	@Nullable
	public Action getFixItAction(Context context) {
		return null;
	}

	public void printStackTrace() {
		if (cause != null) {
			cause.printStackTrace();
		}
	}

	/**
	 * Appends the status's message to output: the message text, followed by the cause's message when
	 * there is no message text or format has {@link #FORMAT_WITH_CAUSE}. A cause without a message is
	 * shown by its class name.
	 */
	public static void print(Context context, StringBuilder output, @Nullable Status status, int format) {
		if (status == null) {
			return;
		}
		final int messageId = status.getMessage();
		if (messageId != 0) {
			output.append(context.getText(messageId));
		}
		final Throwable cause = status.getCause();
		if (cause != null && (messageId == 0 || (format & FORMAT_WITH_CAUSE) != 0)) {
			if (messageId != 0) {
				output.append(": ");
			}
			final String causeMessage = cause.getLocalizedMessage();
			output.append(causeMessage != null && !causeMessage.trim().isEmpty() ? causeMessage.trim() : cause.getClass().getName());
		}
	}
}
