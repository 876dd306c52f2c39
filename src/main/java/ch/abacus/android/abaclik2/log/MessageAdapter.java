/*
 * Shows log messages in a RecyclerView using a caller-given row layout and view ids. The owner
 * hands over its list once through setDataByRef and later only notifies of changes. Binding fills
 * the level icon, tag and text into whichever of these views the row layout actually has.
 */
package ch.abacus.android.abaclik2.log;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.message.LogMessage;

import java.util.Collections;
import java.util.List;

/**
 * Log messages in rows of the given layout: an icon for the level, the tag and the text.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    /**
     * Used only to inflate rows.
     */
    private final Context context;
    @LayoutRes
    private final int layout;
    @IdRes
    private final int iconId;
    @IdRes
    private final int tagId;
    @IdRes
    private final int messageId;
    /**
     * Starts empty, so the adapter shows no rows until setDataByRef is called.
     */
    private List<LogMessage> messages = Collections.emptyList();

    public MessageAdapter(Context context, @LayoutRes int layout, @IdRes int iconId, @IdRes int tagId, @IdRes int messageId) {
        this.context = context;
        this.layout = layout;
        this.iconId = iconId;
        this.tagId = tagId;
        this.messageId = messageId;
    }

    /**
     * Shows the given list itself; the owner changes it and calls notifyDataSetChanged.
     */
    public void setDataByRef(List<LogMessage> messages) {
        // The list is kept by reference, not copied, so later changes by the owner show up after a
        // notify call.
        this.messages = messages;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView adds the row to the parent
        // itself.
        return new MessageViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        LogMessage message = messages.get(position);
        // Each of the three views is optional; a layout without an id finds null and that part is
        // skipped.
        if (holder.icon != null) {
            LogMessage.Level level = message.getLevel();
            boolean problem = level == LogMessage.Level.ERROR || level == LogMessage.Level.ASSERT || level == LogMessage.Level.WARN;
            // WARN gets the warning icon and ERROR or ASSERT get the error icon. Other levels also
            // get the error resource, but it is hidden on the next line.
            holder.icon.setIconResource(level == LogMessage.Level.WARN ? R.drawable.ic_action_warning : R.drawable.ic_notification_level_error);
            // INVISIBLE rather than GONE keeps the icon's space, so tags and texts stay aligned
            // whether or not a row has an icon.
            holder.icon.setVisibility(problem ? View.VISIBLE : View.INVISIBLE);
        }
        if (holder.tag != null) {
            holder.tag.setText(message.getTag());
        }
        if (holder.text != null) {
            holder.text.setText(message.getText());
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * An inner class so that it can read the adapter's id fields when finding its views.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {
        final IconView icon;
        final TextView tag;
        final TextView text;

        MessageViewHolder(View view) {
            super(view);
            icon = view.findViewById(iconId);
            tag = view.findViewById(tagId);
            text = view.findViewById(messageId);
        }
    }
}
