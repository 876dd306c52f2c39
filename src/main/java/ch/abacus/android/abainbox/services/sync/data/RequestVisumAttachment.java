/*
 * Carries the invoice behind an approval request: its number, supplier, amount in the given
 * currency and due date.
 */
package ch.abacus.android.abainbox.services.sync.data;

import java.math.BigDecimal;

/**
 * An invoice to approve (visum).
 */
public class RequestVisumAttachment extends AbstractActionAttachment
{
    public String     invoiceNr;
    public String     supplierName;
    public BigDecimal amount;
    public String     currency;
    public String     dueDate;
}
