/*
 * Models one expense entry: its payments (the first one is the main payment), tax lines, three
 * comment slots, creditor, invoice and custom properties, plus text for list rows and a validation
 * pass. Most setters raise the inherited modification flag. isModified also reports true when any
 * payment or tax reports a change, and resetModificationFlag clears all of them together. For the
 * Invoice subtype, currency and creditor are read from and written to the attached InvoiceItem
 * instead of the item's own fields. validateItem collects SchemaViolation warnings and errors for
 * the UI and needs at least one payment to be present.
 */
package ch.abacus.android.abaclik3.libs.data;

import android.content.Context;
import android.location.Address;

import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.Statement;
import ch.abacus.android.abaclik3.R;
import ch.abacus.android.abaclik3.customfields.CustomFieldsManager;
import ch.abacus.android.abaclik3.db.DBHelper;
import ch.abacus.android.abaclik3.libs.helpers.Account;
import ch.abacus.android.abaclik3.libs.helpers.propertyConstraints.PropertyConstraint;
import ch.abacus.android.abaclik3.libs.helpers.propertyConstraints.PropertyConstraintManager;
import ch.abacus.android.abaclik3.libs.ui.AbaEnumerators;
import ch.abacus.android.abaclik3.modules.expenses.ExpensesHelper;
import ch.abacus.android.abaclik3.modules.expenses.ExpensesManager;
import ch.abacus.android.abaclik3.utils.CurrencyUtils;
import ch.abacus.android.abaclik3.utils.DateFormattingUtilsKt;

import io.zerocopy.json.validator.SchemaViolation;

import java.io.Serializable;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class ExpenseItem extends BaseItem implements Comparable<ExpenseItem> {

//  region Companion members

    public static final int COMMENT_NORMAL = 0;
    public static final int COMMENT_INTERNAL = 1;
    public static final int COMMENT_EXTERNAL = 2;

    /**
     * Layout resource ids for an expense row and its footer row; the constructor passes the row
     * layout to setViewType.
     */
    private static final int VIEW_EXPENSE_ITEM = R.layout.row_expenses_list;
    private static final int VIEW_EXPENSE_FOOTER = R.layout.row_expenses_list_footer;

//  endregion Companion members

//  region Enums

    public enum SubType {
        Receipt,
        Invoice,
        Other

    }

//  endregion Enums

//  region Member variables

    public String amountPaid;
    public String amountTip;
    public String groupedTitle;
    public boolean showGroupHeader;
    public int groupedEntries;
    private long contactId;
    private long projectId;
    private long workPackageId;
    private boolean reimbursable;
    private SubType subType;
    /**
     * Insertion-ordered map of custom field values, which validateItem hands to
     * CustomFieldsManager for checking.
     */
    private LinkedHashMap<String, Serializable> customProperties;
    private InvoiceItem invoice;
    private boolean billable;
    private long folderId;
    /**
     * Element 0 is treated as the main payment by getMainAmount, getTotal, getItemTitle and
     * validateItem.
     */
    private ArrayList<ExpensePaymentItem> payments;
    private boolean isRoundTrip = false;
    private Address destinationAddress;
    private EntityItem creditor;
    private Statement statement;
    /**
     * Mirror of every non-empty doc scanner session id found on the payments; setPayments rebuilds
     * it and addPayment appends to it.
     */
    private ArrayList<String> recieptImages;
    private List<TaxItem> taxes;
    private String taxCode;
    private String currency;
    /**
     * Indexed by COMMENT_NORMAL, COMMENT_INTERNAL and COMMENT_EXTERNAL.
     */
    private String[] comments;
    // Where the device was when the item was created (set by ExpensesDetailsActivity).
    private Double latitude;
    private Double longitude;

//  endregion Member variables

//  region Constructor

    public ExpenseItem() {
        super(Type.Expense);

        // Every slot starts as "" so getComment never returns null for a fresh item, and the
        // isEmpty checks in validateItem and the length checks in getItemTitle cannot throw.
        comments = new String[3];
        comments[COMMENT_NORMAL] = "";
        comments[COMMENT_INTERNAL] = "";
        comments[COMMENT_EXTERNAL] = "";

        taxes = new ArrayList<>();

        payments = new ArrayList<>();
        // Seeds one placeholder payment so the get(0) calls elsewhere have an element to read.
        payments.add(new ExpensePaymentItem(0, null, 0, 0));

        isRoundTrip = false;
        customProperties = new LinkedHashMap<>();

        recieptImages = new ArrayList<>();
        // Runs before setSubType, so subType is still null and "CHF" is stored in the item's own
        // currency field rather than on the invoice.
        setCurrency("CHF");
        setInvoice(new InvoiceItem());
        setSubType(SubType.Receipt);
        setViewType(R.layout.row_expenses_list);
    }

//  endregion Constructor

//  region Functions

    @Override
    public boolean isModified() {
        // Any modified payment or tax makes the whole item count as modified, even when the item's
        // own flag is false.
        for (int i = 0; i < payments.size(); i++) {
            if (payments.get(i).isModified()) {
                return true;
            }
        }

        for (int i = 0; i < taxes.size(); i++) {
            if (taxes.get(i).isModified()) {
                return true;
            }
        }

        return super.isModified();
    }

    public void resetModificationFlag() {
        // Children are reset too; otherwise isModified would keep returning true through a payment
        // or tax that still carries its flag.
        setModified(false);

        for (int i = 0; i < payments.size(); i++) {
            payments.get(i).resetModificationFlag();
        }

        for (int i = 0; i < taxes.size(); i++) {
            taxes.get(i).resetModificationFlag();
        }
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long value) {
        // Like most setters here, it marks the item modified without comparing values, so setting
        // the current value again still counts as a change.
        setModified(true);
        this.contactId = value;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long value) {
        setModified(true);
        this.projectId = value;
    }

    public long getWorkPackageId() {
        return workPackageId;
    }

    public void setWorkPackageId(long value) {
        setModified(true);
        this.workPackageId = value;
    }

    public boolean isReimbursable() {
        return reimbursable;
    }

    public void setReimbursable(boolean value) {
        this.reimbursable = value;
        setModified(true);
    }

    public SubType getSubType() {
        return subType;
    }

    public void setSubType(SubType value) {
        this.subType = value;
        setModified(true);
    }

    public LinkedHashMap<String, Serializable> getCustomProperties() {
        return customProperties;
    }

    public void setCustomProperties(LinkedHashMap<String, Serializable> value) {
        this.customProperties = value;
        setModified(true);
    }

    public InvoiceItem getInvoice() {
        return invoice;
    }

    public void setInvoice(InvoiceItem value) {
        this.invoice = value;
        setModified(true);
    }

    public boolean isBillable() {
        return billable;
    }

    public void setBillable(boolean value) {
        this.billable = value;
        setModified(true);
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long value) {
        setModified(true);
        this.folderId = value;
    }

    public ArrayList<ExpensePaymentItem> getPayments() {
        return payments;
    }

    public void setPayments(ArrayList<ExpensePaymentItem> payments) {
        // A null argument is ignored entirely and leaves the modification flag unchanged.
        if (payments != null) {
            // Keeps the passed list itself, so later changes by the caller to that list show up in
            // this item.
            this.payments = payments;
            // Receipt images are rebuilt from scratch. For payments with ids ["a", ""] and [null,
            // "b"], the result is ["a", "b"]. Each payment's id list must be non-null, because it
            // is iterated directly.
            recieptImages.clear();
            for (ExpensePaymentItem item : payments) {
                ArrayList<String> docScannerSessionIds = item.getDocScannerSessionIds();
                for (String id : docScannerSessionIds) {
                    if (id != null && id.length() > 0) {
                        addRecieptImage(id);
                    }
                }
            }
            setModified(true);
        }
    }

    public void addPayment(ExpensePaymentItem payment) {
        if (payment != null) {
            // Appended after any existing payments, so the main payment at index 0 stays the same.
            // Session ids are added without a duplicate check.
            payments.add(payment);
            setModified(true);

            ArrayList<String> docScannerSessionIds = payment.getDocScannerSessionIds();
            for (String id : docScannerSessionIds) {
                if (id != null && id.length() > 0) {
                    addRecieptImage(id);
                }
            }
        }
    }

    public void clearPayments() {
        // Marks the item modified only when something was removed. This also drops the placeholder
        // payment, after which getMainAmount returns 0 and validateItem has no payment to read.
        if (payments.size() > 0 || recieptImages.size() > 0) {
            payments.clear();
            recieptImages.clear();
            setModified(true);
        }
    }

    public boolean isRoundTrip() {
        return isRoundTrip;
    }

    public void setRoundTrip(boolean value) {
        // Unlike most setters, this one leaves the modification flag untouched;
        // setDestinationAddress, setLatitude and setLongitude behave the same way.
        this.isRoundTrip = value;
    }

    public Address getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(Address value) {
        this.destinationAddress = value;
    }

  // DB-based property
  public String getCurrency() {
    // For invoices the invoice's currency wins. When the invoice is null, the item's own field is
    // used as a fallback.
    if (this.subType != null && this.subType == SubType.Invoice) {
      if (this.invoice != null) return this.invoice.getCurrency();
    }

    return this.currency;
  }

  public void setCurrency(String value) {
    // The flag is raised before routing. When the value goes to the invoice, the item's own
    // currency field keeps its old value and shows up again if the subtype changes away from
    // Invoice.
    setModified(true);

    if (this.subType != null && this.subType == SubType.Invoice) {
      if (this.invoice != null) {
        this.invoice.setCurrency(value);
        return;
      }
    }

    this.currency = value;
  }

  // DB-based property
  public EntityItem getCreditor() {
    // Same routing as getCurrency: invoices expose the invoice's creditor address, and other
    // subtypes expose the item's own creditor.
    if (this.subType != null && this.subType == SubType.Invoice) {
      if (this.invoice != null) return this.invoice.getCreditorAddress();
    }

    return creditor;
  }

  public void setCreditor(EntityItem value) {
    setModified(true);

    // When the value is written to the invoice, the own creditor field is left as it was.
    if (this.subType != null && this.subType == SubType.Invoice) {
      if (this.invoice != null) {
        this.invoice.setCreditorAddress(value);
        return;
      }
    }

    this.creditor = value;
  }

  public Statement getStatement() {
    return statement;
  }

  public void setStatement(Statement value) {
    setModified(true);
    this.statement = value;
  }

    public ArrayList<String> getRecieptImages() {
        return recieptImages;
    }

    /**
     * Replaces the list reference and does not check it against the payments' session ids.
     */
    public void setRecieptImages(ArrayList<String> value) {
        setModified(true);
        this.recieptImages = value;
    }

    public void addRecieptImage(String value) {
        // Each call raises the flag, so setPayments and addPayment mark the item modified once per
        // id they add.
        setModified(true);
        this.recieptImages.add(value);
    }

    public void clearRecieptImages() {
        setModified(true);
        this.recieptImages.clear();
    }

    public List<TaxItem> getTaxes() {
        return taxes;
    }

    public void setTaxes(List<TaxItem> value) {
        setModified(true);
        this.taxes = value;
    }

    public String getTaxCode() {
        return taxCode;
    }

    public void setTaxCode(String value) {
        setModified(true);
        this.taxCode = value;
    }

    public String[] getComments() {
        return comments;
    }

    public void setComment(String value, int type) {
        setModified(true);

        // Null is stored as "" to keep the non-null slots that the constructor set up. The type
        // must be 0 to 2, or the array access throws.
        if (value != null) {
            comments[type] = value;
        } else {
            comments[type] = "";
        }
    }

    public String getComment(int type) {
        // Only a null array, left by setComments(null), falls back to "". An out-of-range type
        // still throws, and a null element from a passed array is returned as null.
        try {
            return comments[type];
        } catch (NullPointerException e) {
            return "";
        }
    }

    public void setComments(String[] value) {
        setModified(true);
        this.comments = value;
    }

    public int getMainAmount() {
        // Only the first payment counts. Extra payments do not add to the main amount.
        return getPayments().size() == 0 ? 0 : getPayments().get(0).getAmount();
    }

    public String getMainAmountText() {
        // The char ' ' concatenated onto the formatted String gives a single space before the
        // currency code.
        return CurrencyUtils.INSTANCE.currencyAmountToView(getMainAmount()) + ' ' + this.getCurrency();
    }

    public int getTotal() {
        // A tip that is not included in the total is taken from the tax entries and added here.
        ArrayList<ExpensePaymentItem> payments = getPayments();

        // Starts from the first payment's amount, like getMainAmount.
        int result = payments.size() == 0 ? 0 : payments.get(0).getAmount();
        int tip = 0;

        for (ExpensePaymentItem payment : payments) {
            // A tips payment that is not included in the total triggers taking the amount of the
            // first tax flagged as a tip. The tip is assigned, not summed, so several such
            // payments still add it only once. Example: main amount 5000 and a tip tax of 500 give
            // 5500. With no tip tax, nothing is added.
            if (payment.getMerchantGroupId() == MerchantItem.Category.TIPS.id && !payment.isIncludedInTotal()) {
                for (TaxItem tax : taxes) {
                    if (tax.isTip()) {
                        tip = tax.getAmount();
                        break;
                    }
                }
            }
        }

        return result + tip;
    }

    public String getTotalText() {
        return CurrencyUtils.INSTANCE.currencyAmountToView(getTotal()) + ' ' + this.getCurrency();
    }

    public String getItemTitle(Context context) {
        // Title priority: creditor name, then the normal, external and internal comments, then the
        // first payment's merchant category label, and otherwise "". Text titles are cut to 35
        // characters; the category label is not.
        if ((getCreditor() != null) && (getCreditor().getName() != null) && (getCreditor().getName().length() > 0)) {
            return truncateText(getCreditor().getName());
        } else {
            if (getComment(COMMENT_NORMAL).length() > 0) {
                return truncateText(getComment(COMMENT_NORMAL));
            } else {
                if (getComment(COMMENT_EXTERNAL).length() > 0) {
                    return truncateText(getComment(COMMENT_EXTERNAL));
                } else {
                    if (getComment(COMMENT_INTERNAL).length() > 0) {
                        return truncateText(getComment(COMMENT_INTERNAL));
                    } else {
                        // Fall back to the label of the merchant category, if one is set
                        if (getPayments().size() > 0 && getPayments().get(0).getMerchantGroupId() > 0) {
                            MerchantItem.Category category = MerchantItem.Category.fromId(getPayments().get(0).getMerchantGroupId());
                            return context.getResources().getString(category.label);
                        }

                        if (this.getProjectId() > 0) {
                        }
                    }
                }
            }
        }

        return "";
    }

    /**
     * Returns violations in the order the checks run. Payments must be non-null and non-empty,
     * because index 0 is read unguarded. checkMidnight must be non-null, because it is unboxed.
     */
    public ArrayList<SchemaViolation> validateItem(final Context context, final ExpensesManager expensesManager, final PropertyConstraintManager propertyConstraintManager, final CustomFieldsManager customFieldsManager, final DBHelper dbHelper, final Boolean checkMidnight) {
        ArrayList<SchemaViolation> validationErrors = new ArrayList<>();

        /* ##### Pre-flight gathering of information for validation ############## */
        final boolean hasTags = (getPayments() != null && getPayments().get(0).getExpenseTypeId() > 0);
        final boolean isRouting = (getPayments() != null && getPayments().get(0).getMerchantGroupId() == MerchantItem.Category.ROUTE.id);
        final boolean isAllowance = (getPayments() != null && getPayments().get(0).getMerchantGroupId() == MerchantItem.Category.ALLOWANCE.id);
        final boolean isInvoice = (this.subType != null && this.subType == SubType.Invoice);
        // ABANINJA accounts later treat an unknown merchant category as an error even for
        // invoices.
        final boolean isAbaNinja = getAccount() != null && getAccount().getType() == Account.Type.ABANINJA;
        final ExpensePaymentItem expensePayment = payments.get(0);
        final MerchantItem.Category category = MerchantItem.Category.fromId(expensePayment.getMerchantGroupId());
        /* ############################ */

        /* ##### Validate whatever is placed in the pay tab with regards to price, currency, merchantGroup ############## */
        if (this.getTimestamp() == null) this.setTimestamp(new Date(0));
        if (this.getTimestamp() == null || this.getTimestamp().getTime() == 0) {
            SchemaViolation violation = new SchemaViolation();
            violation.severity(SchemaViolation.Severity.ERROR);
            violation.nonLocalizedMessage(context.getString(R.string.validation_invaliddate));
            validationErrors.add(violation);
        } else {
            //Entry has a date, check if date is too far in the future or past
            final Date nowTimeStamp = new Date();
            // Comparing days formatted as yyyyMMdd lets a time later today pass. Only a date on a
            // later calendar day gives the future-date warning.
            final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            final long elapsed = nowTimeStamp.getTime() - this.getTimestamp().getTime();

            if (elapsed < 0 && !format.format(nowTimeStamp).equals(format.format(this.getTimestamp()))) {
                SchemaViolation violation = new SchemaViolation();
                violation.severity(SchemaViolation.Severity.WARNING);
                violation.nonLocalizedMessage(context.getString(R.string.validation_invaliddate));
                validationErrors.add(violation);
            } else if (java.util.concurrent.TimeUnit.DAYS.convert(elapsed, java.util.concurrent.TimeUnit.MILLISECONDS) > (365 * 2)) {
                SchemaViolation violation = new SchemaViolation();
                violation.severity(SchemaViolation.Severity.WARNING);
                violation.nonLocalizedMessage(context.getString(R.string.validation_invaliddate));
                validationErrors.add(violation);
            }
        }

        if (checkMidnight && this.getTimestamp() != null) {
            //Check if entry is submitted at midnight
            final Calendar cal = Calendar.getInstance();
            cal.setTime(this.getTimestamp());
            // All three fields are non-negative, so the sum is zero only at exactly 00:00:00 in
            // the default time zone; milliseconds are ignored.
            final int temporalSum = cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) + cal.get(Calendar.SECOND);

            if (temporalSum == 0) {
                SchemaViolation midnightViolation = new SchemaViolation();
                midnightViolation.severity(SchemaViolation.Severity.WARNING);
                midnightViolation.nonLocalizedMessage(context.getString(R.string.validation_midnight));
                validationErrors.add(midnightViolation);
            }
        }

        // Assumed invalid until a non-empty creditor country is found or the entry is an
        // allowance.
        boolean creditorAddressInvalid = true;
        try {
            if (isAllowance || getCreditor().getCountry().length() != 0) {
                creditorAddressInvalid = false;
            }
        }
        catch (NullPointerException onlyCreditorAddressIsAffected) {}

        if (creditorAddressInvalid && !isAllowance) {
            // Routes get a missing start location error in place of the missing vendor error.
            if (!isRouting) {
                SchemaViolation noVendorViolation = new SchemaViolation();
                noVendorViolation.severity(SchemaViolation.Severity.ERROR);
                noVendorViolation.nonLocalizedMessage(context.getString(R.string.validation_novendor));
                validationErrors.add(noVendorViolation);
            } else {
                SchemaViolation noVendorViolation = new SchemaViolation();
                noVendorViolation.severity(SchemaViolation.Severity.ERROR);
                noVendorViolation.nonLocalizedMessage(context.getString(R.string.validation_routing_missing_start_location));
                validationErrors.add(noVendorViolation);
            }
        }

        if (!isInvoice && !isRouting) {
            //No tax rate
            if (!isAllowance && (this.getTaxCode() == null || this.getTaxCode().isEmpty()) && (getTaxes() == null || getTaxes().size() == 0)) {
                SchemaViolation violationNovatrate = new SchemaViolation();
                violationNovatrate.severity(SchemaViolation.Severity.WARNING);
                violationNovatrate.nonLocalizedMessage(context.getString(R.string.validation_no_vat_rate));
                validationErrors.add(violationNovatrate);
            }
        }

        //Invalid price
        if (expensePayment.getAmount() <= 0) {
            if (hasTags) {
                SchemaViolation priceValidationErrors = new SchemaViolation();
                priceValidationErrors.severity(SchemaViolation.Severity.ERROR);
                // Reads the currency field directly rather than getCurrency(), so for invoices the
                // item's own field appears in the message.
                priceValidationErrors.nonLocalizedMessage(context.getString(R.string.validation_amountmissing_unit, (this.currency == null ? "" : currency)));
                validationErrors.add(priceValidationErrors);
            } else {
                SchemaViolation priceValidationErrors = new SchemaViolation();
                priceValidationErrors.severity(SchemaViolation.Severity.ERROR);
                priceValidationErrors.nonLocalizedMessage(context.getString(R.string.validation_amountmissing));
                validationErrors.add(priceValidationErrors);
            }
        }
        /* ############################ */

        /* ##### Validation for expenses that use free tag input ############## */
        if (!hasTags) {
            // Entries without an expense type always need at least one receipt on the main
            // payment. Tagged entries need one only when a constraint makes attachments mandatory.
            if (expensePayment.getDocScannerSessionIds().size() == 0) {
                //No reciepts added.
                SchemaViolation receiptValidationError = new SchemaViolation();
                receiptValidationError.severity(SchemaViolation.Severity.ERROR);
                receiptValidationError.nonLocalizedMessage(context.getString(R.string.validation_receiptsmissing));
                validationErrors.add(receiptValidationError);
            }

            //Currency should match the creditor's country
            try{
                // An empty country or currency skips the comparison and gives the same warning as
                // a mismatch.
                if (getCreditor().getCountry().isEmpty() || this.getCurrency().isEmpty()) {
                    //No data. Cannot verify correct currency
                    SchemaViolation invalidCurrencyViolation = new SchemaViolation();
                    invalidCurrencyViolation.severity(SchemaViolation.Severity.WARNING);
                    invalidCurrencyViolation.nonLocalizedMessage(context.getString(R.string.validation_invalidcurrency));
                    validationErrors.add(invalidCurrencyViolation);
                } else if (!java.util.Currency.getInstance(new java.util.Locale("", getCreditor().getCountry())).getCurrencyCode().equalsIgnoreCase(this.getCurrency())) {
                    //currency country does not match selected country.
                    SchemaViolation invalidCurrencyViolation = new SchemaViolation();
                    invalidCurrencyViolation.severity(SchemaViolation.Severity.WARNING);
                    invalidCurrencyViolation.nonLocalizedMessage(context.getString(R.string.validation_invalidcurrency));
                    validationErrors.add(invalidCurrencyViolation);
                }
            }catch(NullPointerException | IllegalArgumentException np) {
                SchemaViolation invalidCurrencyViolation = new SchemaViolation();
                invalidCurrencyViolation.severity(SchemaViolation.Severity.WARNING);
                invalidCurrencyViolation.nonLocalizedMessage(context.getString(R.string.validation_invalidcurrency));
                validationErrors.add(invalidCurrencyViolation);
            }
            //Large amounts outside of invoices get a VAT compliance warning
            if (!isInvoice && expensePayment.getAmount() > 40000) {
                final SchemaViolation remVatSchemaViolation = new SchemaViolation();
                remVatSchemaViolation.severity(SchemaViolation.Severity.WARNING);
                remVatSchemaViolation.nonLocalizedMessage(context.getString(R.string.validation_remvatcomplience));
                validationErrors.add(remVatSchemaViolation);
            }

            // Check if the payment method exists for the account
            if(expensesManager.getValidPaymentMethod(expensePayment.getPaymentMethod(), getAccount().getId()) == null) {
                final SchemaViolation invalidCard = new SchemaViolation();
                invalidCard.severity(SchemaViolation.Severity.ERROR);
                invalidCard.nonLocalizedMessage(context.getString(R.string.validation_invalidcard));
                validationErrors.add(invalidCard);
            }
        } else {
            //Tag based entry
            // Check violations depending on property constraints from DB
            if(category == MerchantItem.Category.ROUTE) {
              // Routes without a destination address get a warning, not an error.
              if(getDestinationAddress() == null) {
                final SchemaViolation routingMissingEndSpot = new SchemaViolation();
                routingMissingEndSpot.severity(SchemaViolation.Severity.WARNING);
                routingMissingEndSpot.nonLocalizedMessage(context.getString(R.string.validation_routing_missing_end_location));
                validationErrors.add(routingMissingEndSpot);
              }

            }

            if (expensePayment.getExpenseTypeId() != 0) {
                final Enumerator tag = dbHelper.getEnumeratorToId(expensePayment.getExpenseTypeId());
                // Check if there is a category for this tag
                if (tag != null) {
                    // Each property check below applies only when the tag's constraint map has an
                    // entry marked MANDATORY; properties without an entry are never required.
                    final HashMap<PropertyConstraintManager.Property, PropertyConstraint> constraints = propertyConstraintManager.getPropertyConstraints(tag);

                    //Is project set?
                    PropertyConstraint currentConstraint = constraints.get(PropertyConstraintManager.Property.PROJECT);
                    if (this.projectId <= 0 && currentConstraint != null && currentConstraint.getConstraint() == PropertyConstraint.Constraint.MANDATORY) {
                        final SchemaViolation projectSchemaViolation = new SchemaViolation();
                        projectSchemaViolation.severity(SchemaViolation.Severity.ERROR);
                        projectSchemaViolation.nonLocalizedMessage(context.getString(R.string.validation_project_missing));
                        validationErrors.add(projectSchemaViolation);
                    }
                    //Is work package set?
                    currentConstraint = constraints.get(PropertyConstraintManager.Property.WORK_PACKAGE);
                    if (this.workPackageId <= 0 && currentConstraint != null && currentConstraint.getConstraint() == PropertyConstraint.Constraint.MANDATORY) {
                        final SchemaViolation workPackageSchemaViolations = new SchemaViolation();
                        workPackageSchemaViolations.severity(SchemaViolation.Severity.ERROR);
                        workPackageSchemaViolations.nonLocalizedMessage(context.getString(R.string.validation_work_package_missing));
                        validationErrors.add(workPackageSchemaViolations);
                    }
                    //Does this expense have a reciept
                    currentConstraint = constraints.get(PropertyConstraintManager.Property.ATTACHMENTS);
                    if (expensePayment.getDocScannerSessionIds().isEmpty() && currentConstraint != null && currentConstraint.getConstraint() == PropertyConstraint.Constraint.MANDATORY) {
                        final SchemaViolation attachmentsViolations = new SchemaViolation();
                        attachmentsViolations.severity(SchemaViolation.Severity.ERROR);
                        attachmentsViolations.nonLocalizedMessage(context.getString(R.string.validation_receiptsmissing));
                        validationErrors.add(attachmentsViolations);
                    }

                    //Does this expense have a comment
                    currentConstraint = constraints.get(PropertyConstraintManager.Property.COMMENT);
                    // Relies on getComment returning non-null, which holds while the comment slots
                    // keep the "" defaults that setComment maintains.
                    if (this.getComment(COMMENT_NORMAL).isEmpty() && currentConstraint != null && currentConstraint.getConstraint() == PropertyConstraint.Constraint.MANDATORY) {
                        final SchemaViolation commentsViolations = new SchemaViolation();
                        commentsViolations.severity(SchemaViolation.Severity.ERROR);
                        commentsViolations.nonLocalizedMessage(context.getString(R.string.validation_comment_missing));
                        validationErrors.add(commentsViolations);
                    }

                    //Does this expense have a interal comment
                    currentConstraint = constraints.get(PropertyConstraintManager.Property.INTERNAL_COMMENT);
                    if (this.getComment(COMMENT_INTERNAL).isEmpty() && currentConstraint != null && currentConstraint.getConstraint() == PropertyConstraint.Constraint.MANDATORY) {
                        final SchemaViolation internalCommentViolation = new SchemaViolation();
                        internalCommentViolation.severity(SchemaViolation.Severity.ERROR);
                        internalCommentViolation.nonLocalizedMessage(context.getString(R.string.validation_comment_internal_missing));
                        validationErrors.add(internalCommentViolation);
                    }

                    //Does this expense have an external comment
                    currentConstraint = constraints.get(PropertyConstraintManager.Property.EXTERNAL_COMMENT);
                    if (this.getComment(COMMENT_EXTERNAL).isEmpty() && currentConstraint != null && currentConstraint.getConstraint() == PropertyConstraint.Constraint.MANDATORY) {
                        final SchemaViolation internalCommentViolation = new SchemaViolation();
                        internalCommentViolation.severity(SchemaViolation.Severity.ERROR);
                        internalCommentViolation.nonLocalizedMessage(context.getString(R.string.validation_comment_external_missing));
                        validationErrors.add(internalCommentViolation);
                    }
                }
            }
        }

        //Has this tag Category a expense type
        if (ExpensesHelper.isTagRequired(category) && expensePayment.getExpenseTypeId() <= 0) {
            //Translate mcg to tag
            Enumerator tag = dbHelper.getEnumeratorToRemoteId(getAccount().getId(), Enumerator.Type.MCG, String.valueOf(category.id));
            if (tag != null) {
                AbaEnumerators availableTags = new AbaEnumerators(AbaEnumerators.EnumeratorType.EXPENSE_TYPE);
                availableTags.setRestrictingEnumerators(new ArrayList<>(Collections.singletonList(tag)));
                availableTags.setRestrictEnumeratorsWhenNoCombinationConstraintsAvailable(true);
                List<Enumerator> results = availableTags.getResults();
                if(!results.isEmpty()) {
                    final SchemaViolation tagMissing = new SchemaViolation();
                    tagMissing.severity(SchemaViolation.Severity.ERROR);
                    tagMissing.nonLocalizedMessage(context.getString(R.string.validation_tag_is_missing));
                    validationErrors.add(tagMissing);
                }
            }
        }

        //Unknown merchant is invalid for non-invoices, and for ABANINJA always
        if (isAbaNinja || !isInvoice) {
            if (category == MerchantItem.Category.UNKNOWN) {
                SchemaViolation invalidMerchant = new SchemaViolation();
                invalidMerchant.severity(SchemaViolation.Severity.ERROR);
                invalidMerchant.nonLocalizedMessage(context.getResources().getString(R.string.validation_invalidmerchant));
                validationErrors.add(invalidMerchant);
            }
        }

        // Custom field violations are appended last, after all built-in checks.
        ArrayList<SchemaViolation> customFieldChecks = customFieldsManager.getValidationErrors(getCustomProperties());
        validationErrors.addAll(customFieldChecks);

        return validationErrors;
    }

    public String getItemSummary(Context context) {
        StringWriter sw = new StringWriter();

        // A missing creditor, town or empty town shows the localized "somewhere" text; a present
        // town is cut to 35 characters.
        if ((getCreditor() == null) || (getCreditor().getTown() == null) || (getCreditor().getTown().length() == 0)) {
            sw.append(context.getResources().getString(R.string.location_somewhere));
        } else {
            sw.append(truncateText(getCreditor().getTown()));
        }
        sw.append(" - ");
        // getTimestamp must be non-null. A timestamp at or before the epoch, such as the one
        // validateItem puts in place of null, is shown as "???".
        sw.append(getTimestamp().getTime() > 0 ? DateFormattingUtilsKt.getDayFormatterLocale().format(getTimestamp()) : "???");

        return sw.toString();
    }

    public Double getLatitude() { return latitude; }

    public void setLatitude(Double latitude) { this.latitude = latitude; }

    public Double getLongitude() { return longitude; }

    public void setLongitude(Double longitude) { this.longitude = longitude; }

    private String truncateText(String input) {
        // 35 characters is the shared limit for titles and town names in the list text.
        return truncateText(input, 35);
    }

    private String truncateText(String input, int maximumSize) {
        // A 40-character input gives its first 35 characters plus "…", 36 characters in all. Null
        // and shorter inputs are returned unchanged.
        if (input != null && input.length() > maximumSize) {
            return input.substring(0, maximumSize) + "…";
        }
        return input;
    }

//  endregion Functions

//  region Comparable

    @Override
    public int compareTo(ExpenseItem another) {
        // Sorts ascending by timestamp. Both items need a non-null timestamp, or this throws a
        // NullPointerException.
        return this.getTimestamp().compareTo(another.getTimestamp());
    }

//  endregion Comparable

}
