package ch.abacus.android.lib.viewmodel.recyclerview;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.lib.viewmodel.GroupedList;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A recycler view adapter over a grouped list. With a group view holder set, each group gets a
 * header row; a group whose visibility is false shows only its header. Element rows get the
 * holder class registered for their view type. Listeners are registered per holder class.
 *
 * @param <E> element type
 * @param <G> group key type
 */
public abstract class RecyclerViewAdapter<E, G> extends RecyclerView.Adapter<InjectedViewHolder> implements Closeable {
    private static final int GROUP_VIEW_TYPE = Integer.MIN_VALUE;

    protected final Context context;
    private final Comparator<? super E> idComparator;
    private final Comparator<? super E> contentComparator;
    private final SparseArray<Class<? extends InjectedViewHolder>> elementViewHolders = new SparseArray<>();
    private final Map<Class<?>, Object> listeners = new HashMap<>();
    private final Map<G, Boolean> groupVisibility = new HashMap<>();
    private final Map<G, Boolean> defaultGroupVisibility = new HashMap<>();
    private Class<? extends InjectedViewHolder> groupViewHolder;
    private GroupedList.GroupKeyAdapter<G, E> groupKeyAdapter;
    private GroupedList<E, G> data = new GroupedList<>();
    /** Each row is {group index, element index}; element index -1 marks a group header. */
    private List<int[]> rows = new ArrayList<>();

    /**
     * @param idComparator      tells whether two elements are the same entity (0); null compares identity
     * @param contentComparator tells whether an element's content is unchanged (0); null rebinds always
     */
    public RecyclerViewAdapter(Context context, Comparator<? super E> idComparator, Comparator<? super E> contentComparator) {
        this.context = context;
        this.idComparator = idComparator;
        this.contentComparator = contentComparator;
    }

    public Context getContext() {
        return context;
    }

    public void setElementViewHolder(int viewType, Class<? extends InjectedViewHolder> holderClass) {
        elementViewHolders.put(viewType, holderClass);
    }

    public void setGroupViewHolder(GroupedList.GroupKeyAdapter<G, E> groupKeyAdapter, Class<? extends InjectedViewHolder> holderClass) {
        this.groupKeyAdapter = groupKeyAdapter;
        this.groupViewHolder = holderClass;
        set(data.create(data.getList(), groupKeyAdapter), false);
    }

    public void setViewHolderListener(Class<?> holderClass, Object listener) {
        listeners.put(holderClass, listener);
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public <L> L getViewHolderListener(Class<?> holderClass) {
        return (L) listeners.get(holderClass);
    }

    /**
     * The view type of an element row; types must have a holder set with setElementViewHolder.
     */
    protected int getElementViewType(E element) {
        return 0;
    }

    public GroupedList<E, G> getData() {
        return data;
    }

    /**
     * The elements, by reference: changes made to it show after notifyElementChanged.
     */
    public List<E> getElements() {
        return data.getList();
    }

    /**
     * Shows the given list, held by reference and grouped with the current group key adapter.
     */
    public void setDataByRef(List<E> elements) {
        set(data.create(elements, groupKeyAdapter), true);
    }

    /**
     * Shows a copy of the given list.
     */
    public void setData(List<E> elements) {
        setDataByRef(new ArrayList<>(elements));
    }

    /**
     * Shows the given grouped list. With animate set, only rows that changed are updated. The
     * previous list is closed unless it is the same.
     */
    public void set(GroupedList<E, G> newData, boolean animate) {
        final GroupedList<E, G> oldData = data;
        final List<int[]> oldRows = rows;
        data = newData != null ? newData : new GroupedList<E, G>();
        rows = computeRows();
        if (animate && oldData.getList() != data.getList()) {
            DiffUtil.calculateDiff(new RowDiff(oldData, oldRows)).dispatchUpdatesTo(this);
        } else {
            notifyDataSetChanged();
        }
        if (oldData.getList() != data.getList()) {
            try {
                oldData.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private List<int[]> computeRows() {
        final List<int[]> result = new ArrayList<>();
        for (int g = 0; g < data.getGroupCount(); g++) {
            if (groupViewHolder != null) {
                result.add(new int[]{g, -1});
            }
            if (groupViewHolder == null || !Boolean.FALSE.equals(isGroupVisible(g))) {
                final int offset = data.getGroupOffset(g);
                for (int i = 0; i < data.getGroupSize(g); i++) {
                    result.add(new int[]{g, offset + i});
                }
            }
        }
        return result;
    }

    public int getGroupCount() {
        return data.getGroupCount();
    }

    public G getGroupKey(int groupIndex) {
        return data.getGroupKey(groupIndex);
    }

    /**
     * The elements of the group with the given key, or null.
     */
    public List<E> getGroupItems(G groupKey) {
        return data.getGroupElements(groupKey);
    }

    /**
     * The visibility set for the group, else its default, else null.
     */
    public Boolean isGroupVisible(int groupIndex) {
        final G key = data.getGroupKey(groupIndex);
        final Boolean visible = groupVisibility.get(key);
        return visible != null ? visible : defaultGroupVisibility.get(key);
    }

    public void setGroupVisible(int groupIndex, boolean visible) {
        groupVisibility.put(data.getGroupKey(groupIndex), visible);
        rows = computeRows();
        notifyDataSetChanged();
    }

    public void setDefaultGroupVisibility(G groupKey, boolean visible) {
        defaultGroupVisibility.put(groupKey, visible);
        rows = computeRows();
        notifyDataSetChanged();
    }

    public int getGroupIndexOfAdapterPosition(int position) {
        return position >= 0 && position < rows.size() ? rows.get(position)[0] : -1;
    }

    /**
     * The adapter position of the element at the given index, or -1 while its group is hidden.
     */
    public int getAdapterPositionOfElement(int elementIndex) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i)[1] == elementIndex) {
                return i;
            }
        }
        return -1;
    }

    public void notifyElementChanged(int elementIndex) {
        final int position = getAdapterPositionOfElement(elementIndex);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        final int[] row = rows.get(position);
        return row[1] < 0 ? GROUP_VIEW_TYPE : getElementViewType(data.get(row[1]));
    }

    @NonNull
    @Override
    public InjectedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final Class<? extends InjectedViewHolder> holderClass =
                viewType == GROUP_VIEW_TYPE ? groupViewHolder : elementViewHolders.get(viewType);
        if (holderClass == null) {
            throw new IllegalStateException("no view holder for view type " + viewType);
        }
        return InjectedViewHolder.create(holderClass, this, parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull InjectedViewHolder holder, int position) {
        final int[] row = rows.get(position);
        final Object bound = row[1] < 0 ? data.getGroupKey(row[0]) : data.get(row[1]);
        holder.attach(bound, listeners.get(holder.getClass()));
        holder.bind(bound, position);
    }

    @Override
    public void onViewRecycled(@NonNull InjectedViewHolder holder) {
        holder.recycle();
    }

    @Override
    public void close() throws IOException {
        data.close();
    }

    private class RowDiff extends DiffUtil.Callback {
        private final GroupedList<E, G> oldData;
        private final List<int[]> oldRows;

        RowDiff(GroupedList<E, G> oldData, List<int[]> oldRows) {
            this.oldData = oldData;
            this.oldRows = oldRows;
        }

        @Override
        public int getOldListSize() {
            return oldRows.size();
        }

        @Override
        public int getNewListSize() {
            return rows.size();
        }

        @Override
        public boolean areItemsTheSame(int oldPosition, int newPosition) {
            final int[] a = oldRows.get(oldPosition);
            final int[] b = rows.get(newPosition);
            if (a[1] < 0 || b[1] < 0) {
                return a[1] < 0 && b[1] < 0 && Objects.equals(oldData.getGroupKey(a[0]), data.getGroupKey(b[0]));
            }
            final E x = oldData.get(a[1]);
            final E y = data.get(b[1]);
            return idComparator != null ? (x != null && y != null ? idComparator.compare(x, y) == 0 : x == y) : x == y;
        }

        @Override
        public boolean areContentsTheSame(int oldPosition, int newPosition) {
            final int[] a = oldRows.get(oldPosition);
            final int[] b = rows.get(newPosition);
            if (a[1] < 0) {
                return true;
            }
            return contentComparator != null && contentComparator.compare(oldData.get(a[1]), data.get(b[1])) == 0;
        }
    }
}
