package ch.abacus.android.lib.message;

import androidx.annotation.StringRes;

/**
 * The outcome of an operation: its kind, a message resource (0 for none) and the cause, if any.
 */
public interface Status {

	enum Type {NO_ERROR, ERROR, IO_ERROR, AUTHENTICATION_ERROR, CONFIGURATION_ERROR, DATABASE_ERROR}

	Type getType();

	@StringRes
	int getMessage();

	Throwable getCause();
}
