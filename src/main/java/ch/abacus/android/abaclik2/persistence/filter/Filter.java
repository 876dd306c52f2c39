package ch.abacus.android.abaclik2.persistence.filter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A query over one root table (alias {@code T}): joins, a predicate with its arguments, named
 * columns (name to SQL expression) and the named columns to group by. {@link FilterUtils} turns
 * it into SQL.
 */
public class Filter implements Parcelable {
    private final String table;
    private final List<String> joins = new ArrayList<>();
    private final List<String> predicates = new ArrayList<>();
    private final List<String> arguments = new ArrayList<>();
    private final LinkedHashMap<String, String> namedColumns = new LinkedHashMap<>();
    private final List<String> groupBy = new ArrayList<>();

    public Filter(String table) {
        this.table = table;
    }

    /** Adds a join clause, e.g. {@code LEFT JOIN ZONE Z ON Z._id = T.ZONE_ID}. */
    public Filter join(String join) {
        joins.add(join);
        return this;
    }

    /** Adds a predicate on the root table (alias T); all predicates must hold. */
    public Filter where(String selection, String... args) {
        predicates.add(selection);
        if (args != null) {
            arguments.addAll(Arrays.asList(args));
        }
        return this;
    }

    /** Adds a named column; conditions refer to it as {@code {name}}. */
    public Filter namedColumn(String name, String expression) {
        namedColumns.put(name, expression);
        return this;
    }

    /** Groups the rows by these named columns. */
    public Filter groupBy(String... names) {
        groupBy.addAll(Arrays.asList(names));
        return this;
    }

    public String getTable() {
        return table;
    }

    public List<String> getJoins() {
        return Collections.unmodifiableList(joins);
    }

    public List<String> getPredicates() {
        return Collections.unmodifiableList(predicates);
    }

    public List<String> getArguments() {
        return Collections.unmodifiableList(arguments);
    }

    public Map<String, String> getNamedColumns() {
        return Collections.unmodifiableMap(namedColumns);
    }

    public List<String> getGroupBy() {
        return Collections.unmodifiableList(groupBy);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(table);
        dest.writeStringList(joins);
        dest.writeStringList(predicates);
        dest.writeStringList(arguments);
        dest.writeStringList(new ArrayList<>(namedColumns.keySet()));
        dest.writeStringList(new ArrayList<>(namedColumns.values()));
        dest.writeStringList(groupBy);
    }

    public static final Creator<Filter> CREATOR = new Creator<Filter>() {
        @Override
        public Filter createFromParcel(Parcel in) {
            final Filter filter = new Filter(in.readString());
            in.readStringList(filter.joins);
            in.readStringList(filter.predicates);
            in.readStringList(filter.arguments);
            final List<String> names = new ArrayList<>();
            final List<String> expressions = new ArrayList<>();
            in.readStringList(names);
            in.readStringList(expressions);
            for (int i = 0; i < names.size(); i++) {
                filter.namedColumns.put(names.get(i), expressions.get(i));
            }
            in.readStringList(filter.groupBy);
            return filter;
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };
}
