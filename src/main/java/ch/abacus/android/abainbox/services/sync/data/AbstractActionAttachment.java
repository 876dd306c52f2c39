package ch.abacus.android.abainbox.services.sync.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Attachment data of a task that asks for an action; each operation is one possible answer.
 */
public abstract class AbstractActionAttachment
{
    public List<ActionOperation> actionOperations = new ArrayList<>();
}
