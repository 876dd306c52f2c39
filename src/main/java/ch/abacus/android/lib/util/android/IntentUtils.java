package ch.abacus.android.lib.util.android;

import android.content.Intent;
import android.net.Uri;

import java.io.IOException;

/**
 * Builders of common intents.
 */
public final class IntentUtils {

	/**
	 * Thrown when a file is larger than allowed.
	 */
	public static class FileSizeLimitException extends IOException {
		public FileSizeLimitException(long size, long limit) {
			super("File size " + size + " B exceeds the limit of " + limit + " B");
		}
	}

	private IntentUtils() {
	}

	/**
	 * @return a chooser for picking one openable document of one of the given MIME types
	 */
	public static Intent createSelectDocument(String[] mimeTypes, CharSequence title) {
		final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
		intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
		return Intent.createChooser(intent, title);
	}

	/**
	 * @return an intent sharing the content at uri, readable by the receiver
	 */
	public static Intent createShareIntent(Uri uri, String name) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(MimeUtils.getMimeTypeFromUrl(name));
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_SUBJECT, name);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return Intent.createChooser(intent, name);
	}
}
