package ch.abacus.android.abainbox.services.sync.requestdata;

import java.util.Date;

/**
 * A new task for the recipients.
 */
public class RequestDataNewTask extends RequestDataWithAttachments
{
    public Date    startDate;
    public Date    dueDate;
    public boolean responsibilityOnlyRecipient;
}
