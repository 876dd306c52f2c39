package ch.abacus.android.lib.util.android;

import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;

import com.google.common.net.MediaType;

import java.io.File;
import java.util.Locale;

/**
 * Helpers for MIME types.
 */
public final class MimeUtils {

	private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

	private MimeUtils() {
	}

	/**
	 * @return whether mimeType is of the given type (wildcards in type match any value)
	 */
	public static boolean is(@Nullable String mimeType, MediaType type) {
		if (mimeType == null) {
			return false;
		}
		try {
			return MediaType.parse(mimeType).withoutParameters().is(type.withoutParameters());
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * @return the MIME type for the file's extension, application/octet-stream if unknown
	 */
	public static MediaType getMimeType(File file) {
		return MediaType.parse(getMimeTypeFromUrl(file.getName()));
	}

	/**
	 * @return the MIME type for the extension of the url or file name, application/octet-stream if unknown
	 */
	public static String getMimeTypeFromUrl(String url) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension == null || extension.isEmpty()) {
			final int dot = url.lastIndexOf('.');
			extension = dot >= 0 ? url.substring(dot + 1) : "";
		}
		final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
		return mimeType != null ? mimeType : DEFAULT_MIME_TYPE;
	}
}
