/*
 * Copies an imported attachment's fields into a new, unsaved Attachment entity, and converts its
 * timestamp to a Date.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.activity.transfer.DataImport.AttachmentDto;
import ch.abacus.android.abaclik2.data.Attachment;

import java.util.Date;

/**
 * Imported attachments as entities; their files were unpacked into the attachment folder.
 */
public class AttachmentMapper {

    public Attachment map(AttachmentDto attachmentDto) {
        Attachment attachment = new Attachment();
        attachment.setType(attachmentDto.type);
        attachment.setLabel(attachmentDto.label);
        attachment.setFile(attachmentDto.file);
        attachment.setMimeType(attachmentDto.mimeType);
        attachment.setRemoteId(attachmentDto.remoteId);
        // addedAt holds epoch milliseconds; when it is absent, the entity's added time is left
        // unset.
        if (attachmentDto.addedAt != null) {
            attachment.setAddedAt(new Date(attachmentDto.addedAt));
        }
        return attachment;
    }
}
