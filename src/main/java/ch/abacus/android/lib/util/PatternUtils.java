package ch.abacus.android.lib.util;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Turns a search query of space separated words into a pattern matching text that holds the words in
 * that order.
 */
public final class PatternUtils {

	private PatternUtils() {
	}

	/**
	 * @param leadingWildcard whether the first word may be preceded by other text
	 * @param anchoredEnd     whether the text must end with the last word
	 * @param literal         whether the query is one term (spaces are not separators)
	 * @return a pattern for SQL LIKE, e.g. "%foo%bar%" for "foo bar", or null if the query has no words
	 */
	@Nullable
	public static String spaceSeparatedToSQLLikePattern(@Nullable String query, boolean leadingWildcard, boolean anchoredEnd, boolean literal) {
		return join(words(query, literal), "%", leadingWildcard, anchoredEnd, false);
	}

	/**
	 * Like {@link #spaceSeparatedToSQLLikePattern}, as a regular expression, e.g. ".*\Qfoo\E.*\Qbar\E.*".
	 */
	@Nullable
	public static String spaceSeparatedToRegexPattern(@Nullable String query, boolean leadingWildcard, boolean anchoredEnd, boolean literal) {
		return join(words(query, literal), ".*", leadingWildcard, anchoredEnd, true);
	}

	private static List<String> words(@Nullable String query, boolean literal) {
		final List<String> words = new ArrayList<>();
		if (query != null) {
			if (literal) {
				if (!query.trim().isEmpty()) {
					words.add(query.trim());
				}
			} else {
				for (String word : query.trim().split("\\s+")) {
					if (!word.isEmpty()) {
						words.add(word);
					}
				}
			}
		}
		return words;
	}

	@Nullable
	private static String join(List<String> words, String wildcard, boolean leadingWildcard, boolean anchoredEnd, boolean quote) {
		if (words.isEmpty()) {
			return null;
		}
		final StringBuilder sb = new StringBuilder();
		if (leadingWildcard) {
			sb.append(wildcard);
		}
		for (int i = 0; i < words.size(); i++) {
			if (i > 0) {
				sb.append(wildcard);
			}
			sb.append(quote ? Pattern.quote(words.get(i)) : words.get(i));
		}
		if (!anchoredEnd) {
			sb.append(wildcard);
		}
		return sb.toString();
	}
}
