/*
 * Shows a list of EssItem rows in a RecyclerView and passes taps and long presses on a row to
 * optional listeners, together with the item bound to that row. Items are kept in one list, and
 * each add, remove or clear is followed by the matching change notification. getItemViewType
 * passes each item's type id to onCreateViewHolder, which accepts ids 1 to 5 and inflates one
 * shared row layout for all of them. onBindViewHolder then hands the item to the holder, which
 * fills a title and an optional count.
 */
package ch.abacus.android.abainbox.activities.ess;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.R;

import java.util.ArrayList;
import java.util.List;

public class EssRecyclerAdapter extends RecyclerView.Adapter<EssRecyclerAdapter.ViewHolder> {

    /**
     * Rows in display order. The positions passed to the notify calls are indexes into this list,
     * so changing it outside the methods below would skip the notification the RecyclerView relies
     * on.
     */
    private final List<EssItem> m_Items = new ArrayList<>();
    private final Context m_Context;
    /**
     * The holders read both listeners from the adapter at the moment of a click, so setting them
     * after rows were created still works. While a listener is null, that kind of click does
     * nothing.
     */
    private OnClickListener m_OnItemClickListener;
    private OnLongClickListener m_OnItemLongClickListener;

    // ======================================================
    // Public Interface
    // ======================================================

    public interface OnClickListener {
        void onClick(EssItem essItem);
    }

    public void setOnItemClickListener(OnClickListener onClickListener) {
        this.m_OnItemClickListener = onClickListener;
    }

    public interface OnLongClickListener {
        void onLongClick(EssItem essItem);
    }

    public void setOnItemLongClickListener(OnLongClickListener onItemLongClickListener) {
        this.m_OnItemLongClickListener = onItemLongClickListener;
    }

    // ======================================================
    // Public Interface
    // ======================================================

    public EssRecyclerAdapter(Context context) {
        this.m_Context = context;
    }

    public void add(EssItem item) {
        this.m_Items.add(item);
        // The new item sits at the old size: with three items after adding, position 2 is reported
        // as inserted.
        this.notifyItemInserted(this.m_Items.size() - 1);
    }

    public void add(int index, EssItem item) {
        // index must lie between 0 and the current size. Otherwise ArrayList throws
        // IndexOutOfBoundsException before any notification is sent.
        this.m_Items.add(index, item);
        this.notifyItemInserted(index);
    }

    public void remove(EssItem item) {
        // Matches by equals and removes only the first occurrence. An item that is not in the list
        // leaves the list unchanged and sends no notification.
        int index = indexOf(item);
        if (index == -1) {
            return;
        }
        this.m_Items.remove(index);
        this.notifyItemRemoved(index);
    }

    public int indexOf(EssItem item) {
        return m_Items.indexOf(item);
    }

    /**
     * Returns the first data-record item whose path equals the argument, or null when none
     * matches; other item kinds are skipped.
     */
    public EssDataRecordItem findDataRecordItem(String path) {
        for (EssItem item : m_Items) {
            if (item instanceof EssDataRecordItem) {
                EssDataRecordItem dataRecordItem = (EssDataRecordItem) item;
                if (dataRecordItem.path.equals(path)) {
                    return dataRecordItem;
                }
            }
        }

        return null;
    }

    public List<EssDataRecordItem> getDataRecordItems() {
        List<EssDataRecordItem> result = new ArrayList<>();
        for (EssItem item : m_Items) {
            if (item instanceof EssDataRecordItem) {
                result.add((EssDataRecordItem) item);
            }
        }

        return result;
    }

    public void clear() {
        this.m_Items.clear();
        this.notifyDataSetChanged();
    }

    /**
     * The type is compared with getTypeId, the same value used as the view type, and the result
     * keeps list order.
     */
    public List<EssItem> findItems(int type) {
        List<EssItem> result = new ArrayList<>();
        for (EssItem item : m_Items) {
            if (item.getTypeId() == type) {
                result.add(item);
            }
        }

        return result;
    }

    public void removeItems(int type) {
        List<EssItem> itemsToRemove = findItems(type);
        if (itemsToRemove.isEmpty()) {
            return;
        }
        this.m_Items.removeAll(itemsToRemove);
        // A full refresh is sent because the removed rows need not be adjacent: matches at
        // positions 0 and 3 cannot be reported as one range.
        this.notifyDataSetChanged();
    }

    @Override
    public EssRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) m_Context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView;
        // viewType is the item's getTypeId. Types 1 to 5 share the same layout, while any other
        // id, for example 6, throws here the first time such a row is created.
        switch (viewType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                itemView = layoutInflater.inflate(R.layout.ess_mydata_item, parent, false);
                break;

            default:
                throw new IllegalArgumentException("Unknown viewType");
        }
        return new ViewHolder(this, viewType, itemView);
    }

    @Override
    public void onBindViewHolder(EssRecyclerAdapter.ViewHolder holder, int position) {
        EssItem essItem = m_Items.get(position);
        holder.setItem(essItem);
    }

    @Override
    public int getItemCount() {
        return m_Items.size();
    }

    @Override
    public int getItemViewType(int position) {
        EssItem essItem = m_Items.get(position);

        return essItem.getTypeId();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        holder.recycle();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final EssRecyclerAdapter adapter;

        private EssItem m_EssItem;
        private final TextView textViewTitle;
        private final TextView textViewCount;

        public ViewHolder(EssRecyclerAdapter adapter, int viewType, View view) {
            super(view);

            this.adapter = adapter;

            switch (viewType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    textViewTitle = view.findViewById(R.id.ess_mydata_item_title);
                    textViewCount = view.findViewById(R.id.ess_mydata_item_count);

                    // The lambda reads m_EssItem when the row is tapped, not when the lambda is
                    // created, so a reused holder reports whichever item setItem bound last.
                    view.setOnClickListener(e -> {
                        if (adapter.m_OnItemClickListener != null) {
                            adapter.m_OnItemClickListener.onClick(this.m_EssItem);
                        }
                    });
                    view.setOnLongClickListener(e -> {
                        if (adapter.m_OnItemLongClickListener != null) {
                            adapter.m_OnItemLongClickListener.onLongClick(this.m_EssItem);
                        }
                        // Returning true consumes the long press, so the normal click listener is
                        // not also triggered for it.
                        return true;
                    });
                    break;

                default:
                    throw new IllegalArgumentException("Unknown viewType");
            }
        }

        public void setItem(EssItem item) {
            m_EssItem = item;

            if (this.textViewTitle != null) {
                this.textViewTitle.setText(item.text);
            }

            // Visibility is set on every path because holders are reused: a row that hid its count
            // for one item would otherwise stay hidden for the next. A dossier shows its document
            // count even when it is 0. A data record shows its count only when it is non-zero:
            // itemCount 3 shows "3", while 0 hides the field. Any other item hides the count.
            if (this.textViewCount != null) {
                if (item instanceof EssDossierItem) {
                    textViewCount.setVisibility(View.VISIBLE);
                    textViewCount.setText(String.valueOf(((EssDossierItem) item).documentCount));
                } else if (item instanceof EssDataRecordItem) {
                    EssDataRecordItem dataRecordItem = (EssDataRecordItem) item;
                    if (dataRecordItem.itemCount == 0) {
                        textViewCount.setVisibility(View.GONE);
                        return;
                    }

                    textViewCount.setVisibility(View.VISIBLE);
                    textViewCount.setText(String.valueOf(dataRecordItem.itemCount));
                } else {
                    textViewCount.setVisibility(View.GONE);
                }
            }
        }

        public void recycle() {
        }
    }

}
