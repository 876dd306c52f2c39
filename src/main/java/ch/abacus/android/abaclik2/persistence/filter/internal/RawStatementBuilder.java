package ch.abacus.android.abaclik2.persistence.filter.internal;

import ch.abacus.android.persistence.SQLiteUtils;

/**
 * Builds an SQL statement from text, quoted names and literal values.
 */
public class RawStatementBuilder {
    private final StringBuilder sql = new StringBuilder();

    public RawStatementBuilder append(String text) {
        sql.append(text);
        return this;
    }

    public RawStatementBuilder append(char c) {
        sql.append(c);
        return this;
    }

    /** Appends a quoted table, alias or column name. */
    public RawStatementBuilder appendName(String name) {
        sql.append(SQLiteUtils.quoteName(name));
        return this;
    }

    /** Appends {@code "alias"."column"}. */
    public RawStatementBuilder appendName(String alias, String column) {
        sql.append(SQLiteUtils.quoteName(alias)).append('.').append(SQLiteUtils.quoteName(column));
        return this;
    }

    /** Appends the value as an SQL literal (NULL, a number, 1/0, epoch milliseconds or a quoted string). */
    public RawStatementBuilder appendValue(Object value) {
        sql.append(SQLiteUtils.toConstExpr(value));
        return this;
    }

    /** Appends {@code ('a','b',...)}. */
    public RawStatementBuilder appendStringArray(Iterable<String> values) {
        return appendArray(values);
    }

    /** Appends {@code (1,2,...)}. */
    public RawStatementBuilder appendIntegerArray(Iterable<Integer> values) {
        return appendArray(values);
    }

    private RawStatementBuilder appendArray(Iterable<?> values) {
        sql.append('(');
        boolean first = true;
        for (Object value : values) {
            if (!first) {
                sql.append(',');
            }
            sql.append(SQLiteUtils.toConstExpr(value));
            first = false;
        }
        sql.append(')');
        return this;
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
