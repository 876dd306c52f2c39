/*
 * Serializable description of one action a user can take, with its button label, info text,
 * whether reply text is required and who may receive it. The action and recipient kinds are held
 * as plain strings. getRecipients flattens the recipient list into the display texts shown to the
 * user.
 */
package ch.abacus.android.abainbox.services.sync.data;

import ch.abacus.abaclik3.R;

import java.io.Serializable;
import java.util.List;

/**
 * Action Operation data
 */
public class ActionOperation implements Serializable
{
    /**
     * Each action kind carries the drawable resource id of its icon, which getDrawable returns.
     */
    public enum Type
    {
        Accept(R.drawable.ic_action_complete_task),
        Reject(R.drawable.ic_action_denied),
        /**
         * Forward takes its icon from a different R class than the other three constants.
         */
        Forward(ch.abacus.android.abaclik2.R.drawable.ic_action_forward),
        Custom(R.drawable.ic_action_send_now);

        private final int m_Drawable;

        Type(int drawable)
        {
            m_Drawable = drawable;
        }

        public int getDrawable()
        {
            return m_Drawable;
        }
    }

    public enum RecipientType
    {
        None,
        SingleUser,
        MultipleUsers,
        SingleRecipient,
        MultipleRecipients
    }

    public static class Recipient implements Serializable
    {
        public String id;
        public String displayInfo;
    }

    // properties

    public String id;
    public String type;
    public String displayButton;
    public String displayInfo;
    public boolean mandatoryReplyText;

    public String recipientType;
    public List<Recipient> recipients;

    // computed

    public String[] getRecipients()
    {
        // A null list yields an empty array rather than null, so callers can iterate without a
        // check.
        if (recipients == null)
        {
            return new String[0];
        }

        String[] out = new String[recipients.size()];

        for( int i = 0; i < recipients.size(); i++)
        {
            // Order follows the list; two recipients give a two-element array of their displayInfo
            // values, with null kept where a recipient has none.
            out[i] = recipients.get(i).displayInfo;
        }

        return out;
    }
}
