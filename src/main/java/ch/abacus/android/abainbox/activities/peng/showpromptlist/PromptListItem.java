package ch.abacus.android.abainbox.activities.peng.showpromptlist;

import java.util.Map;

/**
 * A record of a prompt list: its values by column number.
 */
public class PromptListItem
{
    public final Map<String, Object> values;

    public PromptListItem(Map<String, Object> values)
    {
        this.values = values;
    }
}
