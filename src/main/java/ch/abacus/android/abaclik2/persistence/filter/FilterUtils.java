/*
 * Builds grouped SQL from a Filter and runs it. queryGroups selects each named column under its
 * name, plus a row count, from the root table aliased T. It adds the joins, the filter's
 * predicates and an optional condition written against named columns, then the grouping and
 * ordering, and maps each cursor row to a Group. appendRootPredicate is public so the WHERE text
 * can also be built under another alias and pinned to one Group's values. Named columns resolve
 * through expression, which rejects unknown names.
 */
package ch.abacus.android.abaclik2.persistence.filter;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;

import ch.abacus.android.lib.util.android.LazyCursorList;
import ch.abacus.android.persistence.Order;
import ch.abacus.android.persistence.SQLiteUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns {@link Filter}s into SQL.
 */
public class FilterUtils {
    /**
     * Alias of the COUNT(*) column, which sits right after the named columns at index
     * names.size().
     */
    private static final String COUNT_COLUMN = "__count";
    /**
     * Matches a {name} reference made of word characters inside a condition.
     */
    private static final Pattern NAMED_COLUMN = Pattern.compile("\\{(\\w+)\\}");
    /**
     * Matches T. only where T starts a word, so in AT.x the T is left alone while T.x is
     * rewritten.
     */
    private static final Pattern ROOT_ALIAS = Pattern.compile("\\bT\\.");

    private FilterUtils() {
    }

    /**
     * Groups the filter's rows by its group-by columns. condition (may be null) refers to named
     * columns as {name} and takes conditionArgs; the groups are sorted by the named columns
     * orderColumns in the orders given at the same index.
     */
    public static LazyCursorList<Group> queryGroups(SupportSQLiteDatabase db, Filter filter, String condition,
                                                    String[] conditionArgs, String[] orderColumns, Order[] orders) {
        final StringBuilder sql = new StringBuilder("SELECT ");
        // The names are fixed once in map order; cursor column i holds names.get(i), and the row
        // mapper below relies on this.
        final List<String> names = new ArrayList<>(filter.getNamedColumns().keySet());
        for (String name : names) {
            sql.append(filter.getNamedColumns().get(name)).append(" AS ").append(SQLiteUtils.quoteName(name)).append(", ");
        }
        sql.append("COUNT(*) AS ").append(COUNT_COLUMN).append(" FROM ").append(filter.getTable()).append(" T");
        for (String join : filter.getJoins()) {
            sql.append(' ').append(join);
        }
        final StringBuilder selection = new StringBuilder();
        // No group is given and the root keeps alias T, so the predicates stay as written and args
        // carries the filter's own arguments.
        String[] args = appendRootPredicate(filter, null, "T", selection, null);
        if (condition != null) {
            if (selection.length() > 0) {
                selection.append(" AND ");
            }
            // The condition is put in parentheses so an OR inside it cannot escape the AND. Its
            // {name} references are expanded, and its arguments follow the filter's, matching the
            // order of the ? marks in the text.
            selection.append('(').append(expandNamedColumns(filter, condition)).append(')');
            args = SQLiteUtils.appendSelectionArgs(args, conditionArgs);
        }
        if (selection.length() > 0) {
            sql.append(" WHERE ").append(selection);
        }
        if (!filter.getGroupBy().isEmpty()) {
            sql.append(" GROUP BY ");
            for (int i = 0; i < filter.getGroupBy().size(); i++) {
                // Groups by the underlying expressions, not by the output aliases.
                sql.append(i > 0 ? ", " : "").append(expression(filter, filter.getGroupBy().get(i)));
            }
        }
        if (orderColumns != null && orderColumns.length > 0) {
            sql.append(" ORDER BY ");
            for (int i = 0; i < orderColumns.length; i++) {
                // Order columns are named-column aliases. A missing or short orders array gives
                // null, which falls back to ASC: two columns with orders {DESC} sort DESC, then
                // ASC.
                sql.append(i > 0 ? ", " : "").append(SQLiteUtils.quoteName(orderColumns[i])).append(' ')
                        .append(SQLiteUtils.getOrderDeclaration(orders != null && i < orders.length ? orders[i] : null, Order.ASC));
            }
        }
        // An empty array replaces null args for the query call.
        final Cursor cursor = db.query(sql.toString(), args != null ? args : new String[0]);
        return new LazyCursorList<>(cursor, c -> {
            final Map<String, Object> extras = new LinkedHashMap<>();
            for (int i = 0; i < names.size(); i++) {
                // The type is read from each cell, so one column can give a Long in one group and
                // a String in another.
                switch (c.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        extras.put(names.get(i), c.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        extras.put(names.get(i), c.getDouble(i));
                        break;
                    case Cursor.FIELD_TYPE_NULL:
                        extras.put(names.get(i), null);
                        break;
                    default:
                        extras.put(names.get(i), c.getString(i));
                        break;
                }
            }
            // The count is read at index names.size(); with two named columns it is column 2.
            return new Group(extras, c.getLong(names.size()));
        });
    }

    /**
     * Appends the filter's predicate on its root table, with the root written as alias, and (when
     * group is given) that each group-by column equals the group's value. Returns selectionArgs
     * followed by the arguments of what was appended.
     */
    public static String[] appendRootPredicate(Filter filter, String[] selectionArgs, String alias, StringBuilder selection,
                                               Group group) {
        final List<String> parts = new ArrayList<>();
        final List<String> args = new ArrayList<>(filter.getArguments());
        for (String predicate : filter.getPredicates()) {
            // Each predicate is put in parentheses and T. is rewritten to the alias;
            // quoteReplacement keeps a $ or \ in the alias literal.
            parts.add("(" + ROOT_ALIAS.matcher(predicate).replaceAll(Matcher.quoteReplacement(alias + ".")) + ")");
        }
        if (group != null) {
            for (String name : filter.getGroupBy()) {
                // The group-by expression gets the same alias rewrite as the predicates.
                final String expression = ROOT_ALIAS.matcher(expression(filter, name)).replaceAll(Matcher.quoteReplacement(alias + "."));
                final Object value = group.getNamedExtra(name);
                if (value == null) {
                    // In SQL, = NULL is never true, so a null group value needs IS NULL and binds
                    // no argument.
                    parts.add(expression + " IS NULL");
                } else {
                    // A bound argument is text; a number is compared as a number (an expression has no affinity).
                    parts.add(expression + (value instanceof Number ? " = CAST(? AS NUMERIC)" : " = ?"));
                    // The value is bound as text, one argument for each non-null group value, in
                    // group-by order.
                    args.add(SQLiteUtils.toSelectionArg(value));
                }
            }
        }
        for (String part : parts) {
            if (selection.length() > 0) {
                selection.append(" AND ");
            }
            selection.append(part);
        }
        // The result is selectionArgs first, then the filter's arguments, then the group values.
        // This matches the order of the ? marks, since the caller's earlier selection text comes
        // before what is appended here.
        return SQLiteUtils.appendSelectionArgs(selectionArgs, args.isEmpty() ? null : args.toArray(new String[0]));
    }

    private static String expression(Filter filter, String name) {
        final String expression = filter.getNamedColumns().get(name);
        if (expression == null) {
            // An unknown name fails here instead of producing invalid SQL.
            throw new IllegalArgumentException("unknown named column " + name);
        }
        return expression;
    }

    private static String expandNamedColumns(Filter filter, String condition) {
        final Matcher matcher = NAMED_COLUMN.matcher(condition);
        final StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // Each expansion is put in parentheses: with total defined as a + b, {total} * 2
            // becomes (a + b) * 2, not a + b * 2.
            matcher.appendReplacement(sb, Matcher.quoteReplacement("(" + expression(filter, matcher.group(1)) + ")"));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
