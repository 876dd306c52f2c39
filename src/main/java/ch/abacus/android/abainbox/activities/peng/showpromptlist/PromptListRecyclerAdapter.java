/*
 * Fills a RecyclerView with prompt list records. The caller sets the column names, which are the
 * keys looked up in each record's value map, and then replaces the records through addAll; each of
 * these calls redraws every row. A row shows up to three values and hides a text line whose value
 * is missing. A tap hands the row's record to whichever listener is set at that moment.
 */
package ch.abacus.android.abainbox.activities.peng.showpromptlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.databinding.PromptListItemBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each record of a prompt list with the values of its first three visible columns, one a line.
 */
public class PromptListRecyclerAdapter extends RecyclerView.Adapter<PromptListRecyclerAdapter.ViewHolder>
{
    public interface OnClickListener
    {
        void onClick(PromptListItem item);
    }

    private final Context              m_Context;
    private final List<PromptListItem> m_Items       = new ArrayList<>();
    /**
     * Position i names the key for text line i+1; while this is empty, every line of every row is
     * hidden.
     */
    private List<String>               m_ColumnNames = new ArrayList<>();
    private OnClickListener            m_OnItemClickListener;

    public PromptListRecyclerAdapter(Context context)
    {
        m_Context = context;
    }

    public void setOnItemClickListener(OnClickListener listener)
    {
        m_OnItemClickListener = listener;
    }

    public void setColumnNames(List<String> columnNames)
    {
        // Copied, so later changes to the caller's list do not reach rows until the next call
        // here.
        m_ColumnNames = new ArrayList<>(columnNames);
        notifyDataSetChanged();
    }

    /**
     * Replaces the records shown.
     */
    public void addAll(List<PromptListItem> items)
    {
        // Clearing first makes this a replacement rather than an append, despite the name.
        m_Items.clear();
        m_Items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new ViewHolder(PromptListItemBinding.inflate(LayoutInflater.from(m_Context), parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        PromptListItem item = m_Items.get(position);
        TextView[] lines = {holder.binding.promptlistItemLine1, holder.binding.promptlistItemLine2, holder.binding.promptlistItemLine3};
        for (int i = 0; i < lines.length; i++)
        {
            Object value = i < m_ColumnNames.size() ? item.values.get(m_ColumnNames.get(i)) : null;
            lines[i].setText(value == null ? null : value.toString());
            // GONE rather than INVISIBLE, so a missing value takes no space in the row.
            lines[i].setVisibility(value == null ? View.GONE : View.VISIBLE);
        }
        // Only single selection is offered here, so the shared item layout's checkbox stays
        // hidden.
        holder.binding.promptlistItemMultiselectCheckbox.setVisibility(View.GONE);
        // The listener field is read when the tap happens, so a listener set after binding still
        // applies; with none set, taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (m_OnItemClickListener != null)
            {
                m_OnItemClickListener.onClick(item);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return m_Items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        final PromptListItemBinding binding;

        ViewHolder(PromptListItemBinding binding)
        {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
