package ch.abacus.android.abaclik2.activity.item;

import android.content.Context;
import android.view.View;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.widget.CollapsibleMessageListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of an item in its list row: the violations that its last validation or upload
 * stored on it, one message each.
 */
public class CollapsibleItemMessageListAdapter extends CollapsibleMessageListAdapter {

    private final ItemManager itemManager;

    public CollapsibleItemMessageListAdapter(View listView, Context context, ItemManager itemManager) {
        super(listView, context);
        this.itemManager = itemManager;
    }

    /**
     * Replaces the shown messages with the item's last stored errors; the animate flag plays no
     * part here.
     */
    public void setMessagesOfItem(Item item, boolean expanded, boolean animate) {
        List<CharSequence> messages = new ArrayList<>();
        // A null list from itemManager adds nothing, so the item shows zero messages.
        List<String> lastErrors = itemManager.getLastErrors(context, item);
        if (lastErrors != null) {
            messages.addAll(lastErrors);
        }
        // The plural title is chosen by message count and given that count, e.g. 2 errors pick the
        // plural form for 2 with "2" filled in; this runs even with 0 messages.
        setMessages(context.getResources().getQuantityString(R.plurals.item_messages, messages.size(), messages.size()),
                R.drawable.ic_action_warning, messages, expanded);
    }
}
