package ch.abacus.android.persistence;

/**
 * Sort order of a column: ascending, descending, ascending ignoring case, ascending by numeric value.
 */
public enum Order {
	ASC, DESC, ASC_CI, ASC_NUMERIC
}
