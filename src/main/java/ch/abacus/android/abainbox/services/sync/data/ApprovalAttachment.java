package ch.abacus.android.abainbox.services.sync.data;

/**
 * An absence to approve. Dates and times are in the server's JSON format.
 */
public class ApprovalAttachment extends AbstractActionAttachment
{
    public String  approvalType;
    public Long    approvalTypeCode;
    public String  text;
    public String  sentDate;
    public String  startDate;
    public String  endDate;
    public String  startTime;
    public String  endTime;
    public boolean startHalfDay;
    public boolean endHalfDay;
}
