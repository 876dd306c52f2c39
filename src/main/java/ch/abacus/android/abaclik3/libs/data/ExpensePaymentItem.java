/*
 * Holds the values of one expense payment: amount, VAT entries, merchant group and code ids, paid
 * and tip amounts, payment method, an imported transaction, expense type and doc scanner session
 * ids. Every setter, and the add and clear methods for session ids, calls setModified(true) before
 * changing state, so edits can be detected later, and resetModificationFlag clears that flag
 * again. The shorter constructors chain into the seven-argument one. It replaces null lists with
 * empty ones and starts with a fresh PaymentMethodItem, so those getters return non-null values
 * until a setter stores null.
 */
package ch.abacus.android.abaclik3.libs.data;

import ch.abacus.android.abaclik3.deeplink.models.ImportedTransactionItem;

import java.util.ArrayList;

public class ExpensePaymentItem extends BaseItem {

    private int amount;
    private ArrayList<VatItem> vat;

    private int merchantGroupId;
    private int amountPaid;
    private int amountTip;

    private PaymentMethodItem paymentMethod;
    private ImportedTransactionItem importedTransaction;

    private boolean includedInTotal;
    private int merchantCodeId;

    private long expenseTypeId;
    private ArrayList<String> docscannerSessionId;

    public ExpensePaymentItem(int amount,
                              ArrayList<VatItem> vat,
                              int merchantGroupId, int merchantCodeId) {
        // includedInTotal defaults to false here.
        this(amount, vat, merchantGroupId, merchantCodeId, false);
    }

    public ExpensePaymentItem(int amount,
                              ArrayList<VatItem> vat,
                              int merchantGroupId, int merchantCodeId, boolean includedInTotal) {
        // Expense type id defaults to 0, and null session ids become an empty list in the full
        // constructor.
        this(amount, vat, merchantGroupId, merchantCodeId, 0, includedInTotal, null);
    }

    public ExpensePaymentItem(int amount,
                              ArrayList<VatItem> vat,
                              int merchantGroupId, int merchantCodeId,
                              long expenseTypeId, boolean isIncludedInTotal,
                              ArrayList<String> docScannerSessionIds) {

        this.amount = amount;
        // A null list becomes an empty one, while a non-null list is stored by reference, so later
        // changes made by the caller through its own reference show up here.
        this.vat = (vat == null) ? new ArrayList<>() : vat;

        this.merchantGroupId = merchantGroupId;
        this.merchantCodeId = merchantCodeId;
        this.expenseTypeId = expenseTypeId;

        // Starts as method Unknown with an empty card number. amountPaid, amountTip and
        // importedTransaction keep the Java defaults 0, 0 and null, because no constructor sets
        // them.
        this.paymentMethod = new PaymentMethodItem();
        this.includedInTotal = isIncludedInTotal;
        this.docscannerSessionId = (docScannerSessionIds == null) ? new ArrayList<>() : docScannerSessionIds;
    }

    /**
     * Clears the flag that the setters raise. The constructors never call setModified, so a new
     * item keeps whatever initial flag BaseItem gives it.
     */
    public void resetModificationFlag() {
        setModified(false);
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        setModified(true);
        this.amount = amount;
    }

    public ArrayList<VatItem> getVatValues() {
        return this.vat;
    }

    /**
     * Unlike the constructor, this does no null check and no copy, so passing null makes
     * getVatValues return null.
     */
    public void setVatValues(ArrayList<VatItem> vatArr) {
        setModified(true);
        this.vat = vatArr;
    }

    public int getMerchantGroupId() {
        return merchantGroupId;
    }

    public void setMerchantGroupId(int merchantGroupId) {
        setModified(true);
        this.merchantGroupId = merchantGroupId;
    }

    public int getAmountPaid() {
        return amountPaid;
    }

    public void setAmountPaid(int amountPaid) {
        setModified(true);
        this.amountPaid = amountPaid;
    }

    public int getAmountTip() {
        return amountTip;
    }

    public void setAmountTip(int amountTip) {
        setModified(true);
        this.amountTip = amountTip;
    }

    public PaymentMethodItem getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethodItem paymentMethod) {
        setModified(true);
        this.paymentMethod = paymentMethod;
    }

    public ImportedTransactionItem getImportedTransaction() {
        return importedTransaction;
    }

    public void setImportedTransaction(ImportedTransactionItem importedTransaction) {
        setModified(true);
        this.importedTransaction = importedTransaction;
    }

    public boolean isIncludedInTotal() {
        return includedInTotal;
    }

    public void setIncludedInTotal(boolean includedInTotal) {
        setModified(true);
        this.includedInTotal = includedInTotal;
    }

    public int getMerchantCodeId() {
        return merchantCodeId;
    }

    public void setMerchantCodeId(int merchantCodeId) {
        setModified(true);
        this.merchantCodeId = merchantCodeId;
    }

    public long getExpenseTypeId() {
        return expenseTypeId;
    }

    public void setExpenseTypeId(long expenseTypeId) {
        setModified(true);
        this.expenseTypeId = expenseTypeId;
    }

    public ArrayList<String> getDocScannerSessionIds() {
        return docscannerSessionId;
    }

    /**
     * Null is stored as is here, whereas the add and clear methods below need a non-null list to
     * work on.
     */
    public void setDocScannerSessionIds(ArrayList<String> sessionIds) {
        setModified(true);
        docscannerSessionId = sessionIds;
    }

    /**
     * Appends to the stored list in place, which may be a list the caller still holds. Duplicates
     * are not checked, so adding the same id twice keeps both entries.
     */
    public void addDocScannerSessionId(String sessionId) {
        setModified(true);
        docscannerSessionId.add(sessionId);
    }

    /**
     * Empties the same list object instead of replacing it, and marks the item modified even when
     * the list was already empty.
     */
    public void clearDocScannerSessionIds() {
        setModified(true);
        docscannerSessionId.clear();
    }

}
