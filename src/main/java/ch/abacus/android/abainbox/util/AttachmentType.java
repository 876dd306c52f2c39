package ch.abacus.android.abainbox.util;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.pdf.PdfViewActivity;
import ch.abacus.android.abaclik3.modules.inbox.ApprovalReplyEditorActivity;
import ch.abacus.android.abaclik3.modules.inbox.RequestVisumEditorActivity;
import ch.abacus.android.abainbox.activities.inbox.MessagingAttachmentViewerActivity;
import ch.abacus.android.abainbox.services.sync.data.ApprovalAttachment;
import ch.abacus.android.abainbox.services.sync.data.DocumentsLink;
import ch.abacus.android.abainbox.services.sync.data.RequestVisumAttachment;

/**
 * Kinds of attachments of messages and tasks. The server names them by object type, the database
 * stores {@link #dbValue}.
 */
public enum AttachmentType
{
    Message(0, false, null, MessagingAttachmentViewerActivity.class, null),
    Task(1, false, null, MessagingAttachmentViewerActivity.class, null),
    PDF(2, false, R.drawable.ic_attachment_pdf, PdfViewActivity.class, null),
    File(3, false, R.drawable.ic_document, null, null),
    JPEG(4, false, null, null, null),
    TIF(5, false, null, null, null),
    PNG(6, false, null, null, null),
    ProgramLink(7, true, null, null, null),
    DocumentsLink(8, true, null, null, DocumentsLink.class),
    Approval(9, true, null, null, ApprovalAttachment.class, ApprovalReplyEditorActivity.class),
    ApprovalProj(10, true, null, null, ApprovalAttachment.class, ApprovalReplyEditorActivity.class),
    RappApproval(11, true, null, null, ApprovalAttachment.class, ApprovalReplyEditorActivity.class),
    RequestVisum(12, true, null, null, RequestVisumAttachment.class, RequestVisumEditorActivity.class);

    public final int      dbValue;
    private final boolean hidden;
    private final Integer icon;
    private final Class<?> viewerActivity;
    public final Class<?> dataClass;
    /** the editor that answers the action this attachment asks for, or null */
    public final Class<?> replyEditorActivity;

    AttachmentType(int dbValue, boolean hidden, Integer icon, Class<?> viewerActivity, Class<?> dataClass)
    {
        this(dbValue, hidden, icon, viewerActivity, dataClass, null);
    }

    AttachmentType(int dbValue, boolean hidden, Integer icon, Class<?> viewerActivity, Class<?> dataClass, Class<?> replyEditorActivity)
    {
        this.replyEditorActivity = replyEditorActivity;
        this.dbValue = dbValue;
        this.hidden = hidden;
        this.icon = icon;
        this.viewerActivity = viewerActivity;
        this.dataClass = dataClass;
    }

    /**
     * Hidden attachments carry data for actions and are not listed to the user.
     */
    public boolean isHidden()
    {
        return hidden;
    }

    /**
     * @return a drawable, or null to choose one by the file name
     */
    public Integer getIcon()
    {
        return icon;
    }

    /**
     * @return the activity that shows this type in the app, or null if none does
     */
    public Class<?> getViewerActivity()
    {
        return viewerActivity;
    }

    /**
     * @return null for a value no type has
     */
    public static AttachmentType fromDbValue(int dbValue)
    {
        for (AttachmentType type : values())
        {
            if (type.dbValue == dbValue)
            {
                return type;
            }
        }
        return null;
    }

    /**
     * The server's object type, e.g. "PDF" or "DocumentsLink", in any case. Null for unknown types.
     */
    public static AttachmentType fromObjectType(String objectType)
    {
        for (AttachmentType type : values())
        {
            if (type.name().equalsIgnoreCase(objectType))
            {
                return type;
            }
        }
        return null;
    }
}
