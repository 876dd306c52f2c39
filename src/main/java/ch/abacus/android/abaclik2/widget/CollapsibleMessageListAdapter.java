/*
 * Binds to an already inflated message list view and installs itself as the adapter of the view's
 * inner RecyclerView. Subclasses fill the title, status icon and rows through setMessages.
 * setExpanded keeps the expanded flag, the visibility of the content and the toggle icon in step.
 * The listener hears only about header taps, not about calls to setExpanded or setMessages.
 */
package ch.abacus.android.abaclik2.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.databinding.ItemMessageListBinding;
import ch.abacus.android.abaclik2.databinding.ItemMessageRowBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of messages under a header (title, status icon, expand/collapse icon). A tap on the
 * header shows or hides the messages; without messages the whole list is hidden.
 */
public class CollapsibleMessageListAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<CollapsibleMessageListAdapter.MessageViewHolder> {

    /**
     * Notified when the user expands or collapses the list.
     */
    public interface OnListStateChangedListener {
        void onExpandedStateChanged(boolean expanded);
    }

    protected final Context context;
    private final View listView;
    private final ItemMessageListBinding binding;
    private final List<CharSequence> messages = new ArrayList<>();
    private boolean expanded;
    private OnListStateChangedListener onListStateChangedListener;

    public CollapsibleMessageListAdapter(View listView, Context context) {
        this.listView = listView;
        this.context = context;
        // Binds to the given view rather than inflating one, so the caller owns the layout, and
        // the constructor wires the layout manager and the adapter itself.
        this.binding = ItemMessageListBinding.bind(listView);
        binding.collapsibleMessageListContentLayout.setLayoutManager(new LinearLayoutManager(context));
        binding.collapsibleMessageListContentLayout.setAdapter(this);
        binding.collapsibleMessageListHeader.setOnClickListener(v -> {
            setExpanded(!expanded);
            // The listener runs after setExpanded, so it receives the new state.
            if (onListStateChangedListener != null) {
                onListStateChangedListener.onExpandedStateChanged(expanded);
            }
        });
    }

    public void setOnListStateChangedListener(OnListStateChangedListener listener) {
        this.onListStateChangedListener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // The content is hidden with GONE, so a collapsed list takes no space under the header.
        binding.collapsibleMessageListContentLayout.setVisibility(expanded ? View.VISIBLE : View.GONE);
        binding.collapsibleMessageListCollapseExpandIcon.setIconResource(expanded ? R.drawable.ic_action_collapse : R.drawable.ic_action_expand);
    }

    /**
     * Shows the messages under the title; an empty list hides the whole view.
     */
    protected void setMessages(CharSequence title, @DrawableRes int statusIcon, List<? extends CharSequence> newMessages, boolean expanded) {
        messages.clear();
        // The rows are copied into this adapter's own list, so later changes to the caller's list
        // do not show until setMessages is called again.
        messages.addAll(newMessages);
        // A full refresh, because the whole list is replaced.
        notifyDataSetChanged();
        binding.collapsibleMessageListTitle.setText(title);
        binding.collapsibleMessageListStatusIcon.setIconResource(statusIcon);
        // An empty list hides the entire view whatever the expanded state.
        listView.setVisibility(messages.isEmpty() ? View.GONE : View.VISIBLE);
        // The expanded value passed in overrides the current state each time messages are set.
        setExpanded(expanded);
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is not attached to the parent here, because RecyclerView adds rows itself.
        return new MessageViewHolder(ItemMessageRowBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        holder.text.setText(messages.get(position));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Keeps the row's text view so binding does not look it up again for each position.
     */
    static class MessageViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        final TextView text;

        MessageViewHolder(ItemMessageRowBinding binding) {
            super(binding.getRoot());
            this.text = binding.text;
        }
    }
}
