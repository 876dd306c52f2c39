package ch.abacus.android.lib.util;

import java.io.File;

/**
 * File helpers.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * Deletes the file, or the directory with all its contents.
	 *
	 * @return whether everything was deleted (true if nothing existed)
	 */
	public static boolean deleteRecursive(File file) {
		if (file == null || !file.exists()) {
			return true;
		}
		boolean ok = true;
		final File[] children = file.isDirectory() ? file.listFiles() : null;
		if (children != null) {
			for (File child : children) {
				ok &= deleteRecursive(child);
			}
		}
		return file.delete() && ok;
	}
}
