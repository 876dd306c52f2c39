package ch.abacus.android.abaclik2.activity.item;

import android.content.Context;
import android.view.View;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.widget.CollapsibleMessageListAdapter;

import io.zerocopy.json.validator.SchemaViolation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The messages of an item in its list row: the errors of its last synchronisation and the
 * problems its validation found.
 */
public class CollapsibleItemMessageListAdapter extends CollapsibleMessageListAdapter {

    private final ItemManager itemManager;

    public CollapsibleItemMessageListAdapter(View listView, Context context, ItemManager itemManager) {
        super(listView, context);
        this.itemManager = itemManager;
    }

    public void setMessagesOfItem(Item item, boolean expanded, boolean animate) {
        List<CharSequence> messages = new ArrayList<>();
        List<String> lastErrors = itemManager.getLastErrors(context, item);
        if (lastErrors != null) {
            messages.addAll(lastErrors);
        }
        Collection<SchemaViolation> violations = itemManager.getValidationError(item);
        if (!violations.isEmpty() && item.getAccountId() != null) {
            StringBuilder buffer = new StringBuilder();
            itemManager.appendValidationErrorMessage(context, item.getAccountId(), buffer, violations);
            if (buffer.length() > 0) {
                messages.add(buffer.toString().trim());
            }
        }
        setMessages(context.getResources().getQuantityString(R.plurals.item_messages, messages.size(), messages.size()),
                R.drawable.ic_action_warning, messages, expanded);
    }
}
