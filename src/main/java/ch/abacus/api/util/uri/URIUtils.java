package ch.abacus.api.util.uri;

import java.net.URI;

/**
 * URI helpers.
 */
public final class URIUtils {
	private URIUtils() {
	}

	/**
	 * Appends {@code path} to the path of {@code base} with exactly one '/' between them, e.g.
	 * {@code appendPath("https://host/app", "/api/v1/")} is {@code https://host/app/api/v1/}.
	 */
	public static URI appendPath(String base, String path) {
		if (path == null || path.isEmpty())
			return URI.create(base);
		boolean baseSlash = base.endsWith("/");
		boolean pathSlash = path.startsWith("/");
		if (baseSlash && pathSlash)
			return URI.create(base + path.substring(1));
		return URI.create(baseSlash || pathSlash ? base + path : base + "/" + path);
	}
}
