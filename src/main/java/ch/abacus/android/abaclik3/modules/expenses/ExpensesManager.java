/*
 * Converts between the app's ExpenseItem model and the stored Item records of the database layer
 * it extends, and turns the nested parts (invoice, payments, taxes, addresses) into JSON strings
 * kept on the Item and back. Saving builds an Item through setItem, stores creditor and
 * destination locations as GeoObjects, writes or retypes the item, then replaces its custom
 * properties, receipt attachments and linked statement in that order. Loading goes through
 * setExpenseItem, which decodes the JSON fields with the static getters. The private JSON helpers
 * catch any exception and return a default, so a missing or malformed key becomes null or the
 * given fallback instead of an error.
 */
package ch.abacus.android.abaclik3.modules.expenses;

import android.content.Context;
import android.location.Address;

import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemProperty;
import ch.abacus.android.abaclik2.data.Statement;
import ch.abacus.android.abaclik3.R;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.deeplink.models.ImportedTransactionItem;
import ch.abacus.android.abaclik3.libs.data.AccountItem;
import ch.abacus.android.abaclik3.libs.data.BaseItem;
import ch.abacus.android.abaclik3.libs.data.EntityItem;
import ch.abacus.android.abaclik3.libs.data.ExpenseItem;
import ch.abacus.android.abaclik3.libs.data.ExpensePaymentItem;
import ch.abacus.android.abaclik3.libs.data.GeoItem;
import ch.abacus.android.abaclik3.libs.data.InvoiceItem;
import ch.abacus.android.abaclik3.libs.data.PaymentMethodItem;
import ch.abacus.android.abaclik3.libs.data.TaxItem;
import ch.abacus.android.abaclik3.libs.data.VatItem;
import ch.abacus.android.abaclik3.libs.helpers.Account;
import ch.abacus.android.abaclik3.libs.helpers.Database;
import ch.abacus.android.abaclik3.libs.helpers.DocScanner;

import java.io.File;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the expense screens and the Item store. The instance keeps the Android context, used to
 * read receipt image files from the document scanner and to load a string resource for destination
 * names.
 */
@SuppressWarnings({"unchecked", "ForLoopReplaceableByForEach", "UnusedDeclaration", "JavaDoc"})
public class ExpensesManager extends Database
{
    // JSON-Keys
    private static final String PAYMENT_KEY_MERCHANT_GROUP_ID = "merchantGroupId";
    // Payment keys sit at the top level of each element in the payments JSON array. Several of
    // them share a literal with keys in other groups ("amount", "merchantGroupId"); that only
    // works because each group is read from its own nested object.
    private static final String PAYMENT_KEY_MERCHANT_CODE_ID = "merchantCodeId";
    private static final String PAYMENT_KEY_AMOUNT = "amount";
    private static final String PAYMENT_KEY_AMOUNT_PAID = "amountPaid";
    private static final String PAYMENT_KEY_AMOUNT_TIP = "amountTip";
    private static final String PAYMENT_KEY_TAXES = "taxes";
    private static final String PAYMENT_KEY_TAXES_RATE = "rate";
    // Same literal as PAYMENT_KEY_AMOUNT, but it is read inside each entry of the "taxes" array,
    // so the two never collide.
    private static final String PAYMENT_KEY_TAXES_AMOUNT = "amount";
    private static final String PAYMENT_KEY_INCLUDED_IN_TOTAL = "includedInTotal";
    private static final String PAYMENT_KEY_EXPENSE_TYPE_ID = "expenseTypeId";
    private static final String PAYMENT_KEY_SCANNER_SESSION_ID = "scannerSessionId";

    // Holds a nested object with the method id and card number. A payment without it is read back
    // as the Unknown method.
    private static final String PAYMENT_KEY_PAYMENT_METHOD = "paymentMethod";
    private static final String PAYMENT_KEY_PAYMENT_METHOD_ID = "paymentMethodId";
    private static final String PAYMENT_KEY_PAYMENT_METHOD_NUMBER = "paymentMethodNumber";

    private static final String PAYMENT_KEY_IMPORTED_TRANSACTION = "importedTransaction";
    // Keys of the optional nested "importedTransaction" object. The date is stored as epoch
    // milliseconds.
    private static final String PAYMENT_KEY_IMPORTED_TRANSACTION_AMOUNT = "amount";
    private static final String PAYMENT_KEY_IMPORTED_TRANSACTION_CURRENCY = "currency";
    private static final String PAYMENT_KEY_IMPORTED_TRANSACTION_ORIG_AMOUNT = "origAmount";
    private static final String PAYMENT_KEY_IMPORTED_TRANSACTION_ORIG_CURRENCY = "origCurrency";
    private static final String PAYMENT_KEY_IMPORTED_TRANSACTION_ORIG_FX_RATE = "origFxRate";
    private static final String PAYMENT_KEY_IMPORTED_TRANSACTION_DESCRIPTION = "description";
    private static final String PAYMENT_KEY_IMPORTED_TRANSACTION_DATE = "date";
    private static final String PAYMENT_KEY_IMPORTED_TRANSACTION_MERCHANT_GROUP_ID = "merchantGroupId";
    private static final String PAYMENT_KEY_IMPORTED_TRANSACTION_IBAN = "iban";
    private static final String PAYMENT_KEY_IMPORTED_TRANSACTION_UID = "uid";

    // JSON-Keys for Tax
    private static final String TAX_KEY_RATE = "rate";
    // Keys of the separate tax array written by setTaxItems. It is kept apart from the per-payment
    // VAT entries.
    private static final String TAX_KEY_AMOUNT = "amount";
    private static final String TAX_KEY_IS_TIP = "isTip";

    // JSON-Keys for Entity
    private static final String ENTITY_KEY_NAME = "name";
    // Entity keys are used for the creditor, debitor and bank addresses nested inside the invoice
    // JSON. The timestamp is stored as epoch milliseconds.
    private static final String ENTITY_KEY_FIRST_NAME = "firstName";
    private static final String ENTITY_KEY_LAST_NAME = "lastName";
    private static final String ENTITY_KEY_FLOOR = "floor";
    private static final String ENTITY_KEY_NUMBER = "number";
    private static final String ENTITY_KEY_ADDRESS = "address";
    private static final String ENTITY_KEY_CROSS_STREET = "crossStreet";
    private static final String ENTITY_KEY_POSTCODE = "postcode";
    private static final String ENTITY_KEY_DISTRICT = "district";
    private static final String ENTITY_KEY_TOWN = "town";
    private static final String ENTITY_KEY_COUNTRY = "country";
    private static final String ENTITY_KEY_TIMESTAMP = "timestamp";

    // JSON-Keys for Invoice
    private static final String INVOICE_KEY_IBAN = "iban";
    // Invoice keys make up the single JSON object that setInvoiceItem writes to the Item's invoice
    // field and getInvoiceItem reads back.
    private static final String INVOICE_KEY_CURRENCY = "currency";
    private static final String INVOICE_KEY_AMOUNT = "amount";
    private static final String INVOICE_KEY_FULL_STR = "fullStr";
    private static final String INVOICE_KEY_REF_NUM = "refNum";
    private static final String INVOICE_KEY_AMOUNT_CHECK_DIGIT = "amountCheckDigit";
    private static final String INVOICE_KEY_TRANSACTION_TYPE = "transactionType";
    private static final String INVOICE_KEY_INVOICE_TYPE = "invoiceType";
    private static final String INVOICE_KEY_REF_NUM_CHECK_DIGIT = "refNumCheckDigit";
    private static final String INVOICE_KEY_CREDITOR_ADDRESS = "creditorAddress";
    private static final String INVOICE_KEY_DEBITOR_ADDRESS = "debitorAddress";
    private static final String INVOICE_KEY_BANK_ADDRESS = "bankAddress";
    private static final String INVOICE_KEY_QR_CODE = "qrCode";

    // Variables
    private final Context context;

    //----------------------------------------------------------------------------------------------

    /**
     * Creates a new <code>ExpensesManager</code> object.
     * @param context Context.
     */
    public ExpensesManager(Context context)
    {
        // Fixes the base Database to the Expense item type. Invoices are still written through
        // this class with an explicit Invoice type in insertExpenseItem.
        super(context, BaseItem.Type.Expense);
        this.context = context;
    }

    //----------------------------------------------------------------------------------------------

    /**
     * Returns all expense items.
     */
    public ArrayList<ExpenseItem> getExpenseItems()
    {
        // Each stored Item returned by the base class is converted one by one through
        // setExpenseItem.
        ArrayList<ExpenseItem> result = new ArrayList<>();
        for (Item item : getItems()) result.add(setExpenseItem(item));
        return result;
    }

    /**
     * Returns an expense item for a given id.
     */
    public ExpenseItem getExpenseItem(Long id)
    {
        // Returns null when no item has this id, because setExpenseItem passes a null Item
        // straight through.
        return setExpenseItem(getItem(id));
    }

    /**
     * Saves a new expense item.
     */
    public Long insertExpenseItem(ExpenseItem item)
    {
        // setItem either loads the existing record or creates a new one, then copies every scalar
        // and JSON field onto it.
        Item dbItem = setItem(item);
        // The creditor is stored as a location before the item is inserted, so the item row can
        // refer to it.
        if (item.getCreditor() != null) dbItem.setLocation(setGeoLocation(item));
        if (item.getDestinationAddress() != null) dbItem.setDestination(setGeoObjectDestination(item.getDestinationAddress()));
        // Invoice subtypes are stored under the Invoice item type, and every other subtype goes
        // under Expense. setExpenseItem uses this type again when reading.
        if (item.getSubType() == ExpenseItem.SubType.Invoice) insertItem(dbItem, BaseItem.Type.Invoice, false);
        else insertItem(dbItem, BaseItem.Type.Expense, false);
        // These three steps come after insertItem because each one is keyed on dbItem.getId(),
        // which is the value this method also returns.
        attachCustomProperties(dbItem, item.getCustomProperties());
        attachReceipts(dbItem, item.getPayments());
        attachStatement(dbItem, item.getStatement());
        return dbItem.getId();
    }

    /**
     * Updates an existing expense item.
     */
    public boolean updateExpenseItem(ExpenseItem item)
    {
        // Same mapping as insert, but setItem reuses the stored record because the item already
        // has an id.
        Item dbItem = setItem(item);
        if (item.getCreditor() != null) dbItem.setLocation(setGeoLocation(item));
        if (item.getDestinationAddress() != null) dbItem.setDestination(setGeoObjectDestination(item.getDestinationAddress()));
        // Only the type enum is switched here. A receipt edited into an invoice changes type when
        // updateItem writes the record.
        if (item.getSubType() == ExpenseItem.SubType.Invoice) dbItem.setTypeEnum(getAbaClik2Type(BaseItem.Type.Invoice));
        else dbItem.setTypeEnum(getAbaClik2Type(BaseItem.Type.Expense));
        // Properties, attachments and statement links are rewritten before updateItem runs, so
        // they are already changed even if updateItem returns false.
        attachCustomProperties(dbItem, item.getCustomProperties());
        attachReceipts(dbItem, item.getPayments());
        attachStatement(dbItem, item.getStatement());
        return updateItem(dbItem, false);
    }

    /**
     * Reloads an already saved expense item from the database; unsaved items are returned as they are.
     */
    public ExpenseItem reloadFromItem(ExpenseItem expenseItem)
    {
        // An id of zero or less marks an item that was never saved. Such an item is handed back
        // unchanged instead of being looked up.
        return expenseItem.getId() > 0 ? setExpenseItem(dbHelper.getItemToId(expenseItem.getId())) : expenseItem;
    }

    /**
     * Deletes an expense item.
     */
    public boolean deleteExpenseItem(ExpenseItem item)
    {
        // Deletes by the item's id only. Nothing else on the passed object is read.
        return deleteExpenseItem(item.getId());
    }

    /**
     * Deletes an expense item.
     */
    public boolean deleteExpenseItem(Long id)
    {
        return deleteItem(id);
    }

    //----------------------------------------------------------------------------------------------
    // Private functions

    private void attachCustomProperties(Item item, LinkedHashMap<String,Serializable> customProperties)
    {
        // The delete and the re-inserts run in one transaction, so the property set is replaced as
        // a whole: keys removed in the map disappear, and the others are written fresh.
        dbHelper.runInTransaction(() -> {
            dbHelper.deleteAllItemPropertiesToItem(item.getId());
            for (ItemProperty property : itemManager.createItemProperties(item, customProperties))
            {
                dbHelper.insertOrUpdateItemProperty(property);
            }
        });
    }

    // Rebuilds all attachments of the item from the scanner's files on disk. Every save drops the
    // previous attachments and adds them again, so the files must still exist at save time.
    private void attachReceipts(Item item, ArrayList<ExpensePaymentItem> payments)
    {
        dbHelper.deleteAllAttachmentsToItem(item.getId());
        for (ExpensePaymentItem payment : payments)
        {
            // Payments without scanner sessions add nothing. Their old attachments are still
            // removed by the delete above.
            if (payment.getDocScannerSessionIds() != null)
            {
                for (String sessionId : payment.getDocScannerSessionIds())
                {
                    // Pages are probed as 0, 1, 2, … until no file exists. For example, a session
                    // with image files for pages 0 and 1 attaches both, finds no page 2, and moves
                    // on to the next session.
                    int pageIndex = 0;
                    while (pageIndex >= 0)
                    {
                        File file = DocScanner.Companion.getReceiptImageFile(context, sessionId, pageIndex);
                        if (file.exists())
                        {
                            // Ignore QR images
                            if (!file.getPath().contains("qr_"))
                            {
                                // The page counter still advances for skipped QR images, so a QR
                                // file in the middle does not end the scan of later pages.
                                insertAttachment(item, file);
                            }
                            pageIndex++;
                        }
                        else
                        {
                            // A negative index ends the while loop. A gap in page numbers
                            // therefore hides every page after the gap.
                            pageIndex = -1;
                        }
                    }
                }
            }
        }
    }

    // First unlinks every statement currently tied to the item, then links the given one, so this
    // method leaves at most one statement linked by it. A null statement just clears the links.
    private void attachStatement(Item item, Statement statement)
    {
        for (Statement statementCheck : dbHelper.getTransactionsForItemId(item.getId()))
        {
            statementCheck.setItem(null);
            dbHelper.insertOrUpdateTransaction(statementCheck);
        }
        if (statement != null)
        {
            statement.setItem(item);
            dbHelper.insertOrUpdateTransaction(statement);
        }
    }

    // Reverse of setItem. It builds the model from a stored Item and decodes the JSON fields. A
    // null Item gives null.
    private ExpenseItem setExpenseItem(Item dbItem)
    {
        if (dbItem == null) return null;

        ExpenseItem expenseItem = new ExpenseItem();
        expenseItem.setId(dbItem.getId());
        expenseItem.setRemoteId(dbItem.getRemoteId());
        expenseItem.setTimestamp(dbItem.getDate());
        expenseItem.setCurrency(dbItem.getCurrency());
        expenseItem.setStatus(dbItem.getStatus());

        // Invoice
        if (dbItem.getTypeEnum() == Item.Type.INVOICE) expenseItem.setSubType(ExpenseItem.SubType.Invoice);
        else expenseItem.setSubType(ExpenseItem.SubType.Receipt);
        // The invoice JSON is decoded here. When the field is null or malformed, getInvoiceItem
        // yields null and the item has no invoice.
        expenseItem.setInvoice(ExpensesManager.getInvoiceItem(dbItem.getInvoice()));

        // Sub-type
        switch (dbItem.getSubTypeEnum())
        {
            // The stored subtype overrides the type-based choice made just above whenever it
            // matches one of these cases.
            case Receipt -> expenseItem.setSubType(ExpenseItem.SubType.Receipt);
            case Invoice -> expenseItem.setSubType(ExpenseItem.SubType.Invoice);
            case Other -> expenseItem.setSubType(ExpenseItem.SubType.Other);
        }

        // Project, package and folder reference
        expenseItem.setProjectId(dbItem.getProjectId() != null ? dbItem.getProjectId() : 0);
        // Null references are mapped to 0, so callers can treat 0 as "no project/package/folder";
        // setItem writes these values back unchanged.
        expenseItem.setWorkPackageId(dbItem.getWorkPackageId() != null ? dbItem.getWorkPackageId() : 0);
        expenseItem.setFolderId(dbItem.getFolderId() != null ? dbItem.getFolderId() : 0);

        // Account information
        AccountItem accountItem = new AccountItem();
        accountItem.setId(dbItem.getAccount().getId());
        accountItem.setName(dbItem.getAccount().getName());
        accountItem.setType(Account.translateAccountType(dbItem.getAccount().getTypeEnum()));
        // The account model comes from the base class's account helper.
        expenseItem.setAccount(account.getAccountItem(dbItem.getAccount()));
        expenseItem.setValidationError(dbItem.getValidationError());

        // Creditor and destination
        createCreditor(expenseItem, dbItem);
        // Both helpers only set fields when the stored item has a location or destination.
        // Otherwise the model keeps its defaults.
        createDestinationAddress(expenseItem, dbItem);

        // Statement
        if (!dbItem.getStatements().isEmpty()) expenseItem.setStatement(dbItem.getStatements().get(0));

        // General information
        expenseItem.setReimbursable(dbItem.getReimbursable());
        // Reimbursable and billable are copied one to one. setItem writes them back from the
        // matching is… getters.
        expenseItem.setBillable(dbItem.getBillable());
        // The three text fields share one comment store on ExpenseItem, told apart by the
        // COMMENT_* slot constant.
        expenseItem.setComment(dbItem.getComment(), ExpenseItem.COMMENT_NORMAL);
        expenseItem.setComment(dbItem.getInternalText(), ExpenseItem.COMMENT_INTERNAL);
        expenseItem.setComment(dbItem.getExternalText(), ExpenseItem.COMMENT_EXTERNAL);
        // Payments come from the extra-payments JSON. A null or unparsable string gives a null
        // list here.
        expenseItem.setPayments(getPaymentItems(dbItem.getExtraPayments()));
        // Taxes become an empty list when the field is null, and null when the JSON cannot be
        // parsed.
        expenseItem.setTaxes(getTaxItems(dbItem.getTaxes()));
        expenseItem.setTaxCode(dbItem.getTaxIdentifier());
        // A missing contact is stored as -1 in the model. setItem turns -1 back into null.
        expenseItem.setContactId(dbItem.getContactId() == null ? -1 : dbItem.getContactId());

        // Custom properties
        expenseItem.setCustomProperties(itemManager.loadItemProperties(dbItem));

        // Return item
        return expenseItem;
    }

    // Rebuilds an android.location.Address from the stored destination. Only coordinates, country
    // code, house number, street, postcode and city are filled.
    public void createDestinationAddress(ExpenseItem item, Item dbItem)
    {
        if (dbItem.getDestination() != null)
        {
            GeoObject geoObject = dbItem.getDestination();
            // The locale only tags the Address object. All fields are copied as stored, with no
            // formatting.
            Address address = new Address(Locale.GERMAN);
            address.setLatitude(geoObject.getLatitude());
            address.setLongitude(geoObject.getLongitude());
            address.setCountryCode(geoObject.getCountryCode());
            address.setSubThoroughfare(geoObject.getHouseNumber());
            address.setThoroughfare(geoObject.getStreet());
            address.setPostalCode(geoObject.getPostcode());
            address.setLocality(geoObject.getCity());
            item.setDestinationAddress(address);
            // The round-trip flag is only read when a destination exists. Without one, the model's
            // round-trip value is left as created.
            item.setRoundTrip(dbItem.getRouteRoundTrip());
        }
    }

    // Maps the stored location back to the creditor entity. Fields held only in the invoice JSON,
    // such as first name or floor, are not part of this location.
    public void createCreditor(ExpenseItem item, Item dbItem)
    {
        // Creditor
        GeoObject geoObject = dbItem.getLocation();
        if (geoObject != null)
        {
            EntityItem creditor = new EntityItem();
            creditor.setTimestamp(geoObject.getCreatedAt());
            // Coordinates are set only when both latitude and longitude are present. A half-filled
            // location leaves the creditor without coords.
            if (geoObject.getLatitude() != null && geoObject.getLongitude() != null)
                creditor.setCoords(new GeoItem(geoObject.getLatitude(), geoObject.getLongitude()));
            creditor.setName(geoObject.getName());
            creditor.setNumber(geoObject.getHouseNumber());
            creditor.setAddress(geoObject.getStreet());
            creditor.setPostcode(geoObject.getPostcode());
            creditor.setTown(geoObject.getCity());
            // The location's country code fills the creditor's country field, and setGeoObject in
            // the base class is expected to map it back.
            creditor.setCountry(geoObject.getCountryCode());
            item.setCreditor(creditor);
        }
    }

    // Builds the Item to be written. An existing id reloads the stored record, so fields not
    // copied below, such as the location and destination set by the callers, keep their stored
    // values until they are replaced.
    private Item setItem(ExpenseItem expenseItem)
    {
        Item dbItem = expenseItem.getId() > 0 ? getItem(expenseItem.getId()) : new Item();
        // A positive id with no stored record falls back to a fresh Item, so that save creates a
        // new row.
        if (dbItem == null)
        {
            dbItem = new Item();
        }
        else if (expenseItem.getId() > 0)
        {
            // Make sure to keep the original id and remote id on update
            dbItem.setId(expenseItem.getId());
            dbItem.setRemoteId(expenseItem.getRemoteId());
        }

        dbItem.setDate(expenseItem.getTimestamp());
        dbItem.setCurrency(expenseItem.getCurrency());
        dbItem.setProjectId(expenseItem.getProjectId());
        dbItem.setWorkPackageId(expenseItem.getWorkPackageId());
        dbItem.setFolderId(expenseItem.getFolderId());
        // An item without invoice data is stored with a null invoice field, because setInvoiceItem
        // returns null when its input throws NullPointerException.
        dbItem.setInvoice(setInvoiceItem(expenseItem.getInvoice()));

        // sub-type
        switch (expenseItem.getSubType())
        {
            // Mirror of the subtype switch in setExpenseItem. Both must list the same three cases
            // for the value to survive a save and reload.
            case Receipt -> dbItem.setSubTypeEnum(Item.SubType.Receipt);
            case Invoice -> dbItem.setSubTypeEnum(Item.SubType.Invoice);
            case Other -> dbItem.setSubTypeEnum(Item.SubType.Other);
        }

        try
        {
            // If the status id cannot be converted, the exception is printed and the Item keeps
            // whatever status it already had.
            dbItem.setStatusEnum(Item.Status.fromId(expenseItem.getStatus()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Make sure to keep the original remote id on update
        if (expenseItem.getRemoteId() != null) dbItem.setRemoteId(expenseItem.getRemoteId());

        // A model without an account is assigned the current account. Otherwise the account is
        // reloaded by id, so only the id of the passed account is used.
        if (expenseItem.getAccount() == null)
            dbItem.setAccount(accountManager.getCurrentAccount());
        else
            dbItem.setAccount(accountManager.loadById(expenseItem.getAccount().getId()));

        dbItem.setValidationError(expenseItem.getValidationError());
        dbItem.setReimbursable(expenseItem.isReimbursable());
        dbItem.setBillable(expenseItem.isBillable());
        dbItem.setComment(expenseItem.getComment(ExpenseItem.COMMENT_NORMAL));
        dbItem.setInternalText(expenseItem.getComment(ExpenseItem.COMMENT_INTERNAL));
        dbItem.setExternalText(expenseItem.getComment(ExpenseItem.COMMENT_EXTERNAL));
        // Both fields are serialised to JSON strings here. A JSON failure in either stores null.
        dbItem.setExtraPayments(setPaymentItems(expenseItem.getPayments()));
        dbItem.setTaxes(setTaxItems(expenseItem.getTaxes()));
        dbItem.setTaxIdentifier(expenseItem.getTaxCode());

        // The -1 sentinel from setExpenseItem is turned back into null.
        dbItem.setContactId(expenseItem.getContactId() == -1 ? null : expenseItem.getContactId());
        // The total is stored as a long amount alongside the per-payment amounts in the payments
        // JSON.
        dbItem.setAmount((long) expenseItem.getTotal());
        dbItem.setRouteRoundTrip(expenseItem.isRoundTrip());

        return dbItem;
    }

    // Turns the model's destination Address into a stored location. The name is always the
    // start-location string resource, whatever the address is.
    private GeoObject setGeoObjectDestination(Address address)
    {
        GeoObject geoObject = new GeoObject();
        geoObject.setLatitude(address.getLatitude());
        geoObject.setLongitude(address.getLongitude());
        geoObject.setName(context.getString(R.string.route_txt_start_location));
        geoObject.setHouseNumber(address.getSubThoroughfare());
        geoObject.setStreet(address.getThoroughfare());
        geoObject.setPostcode(address.getPostalCode());
        geoObject.setCity(address.getLocality());
        geoObject.setCountryCode(address.getCountryCode());
        // A location that carries no id, or a negative one, is written through
        // insertOrUpdateLocation. Otherwise it is returned as is.
        return geoObject.getId() == null || geoObject.getId() < 0L ? insertOrUpdateLocation(geoObject) : geoObject;
    }

    private GeoObject setGeoLocation(ExpenseItem expenseItem)
    {
        // Same store-if-new rule as the destination, applied to the creditor entity converted by
        // the base class.
        GeoObject geoObject = setGeoObject(expenseItem.getCreditor());
        return geoObject.getId() == null || geoObject.getId() < 0L ? insertOrUpdateLocation(geoObject) : geoObject;
    }

    /**
     * Transforms JSON-Object to an {@link InvoiceItem}
     * @param jsonString Invoice JSON-String
     * @return {@link InvoiceItem}
     */
    public static InvoiceItem getInvoiceItem(String jsonString)
    {
        // A null string gives null. A parse failure also gives null, so callers cannot tell the
        // two cases apart.
        if (jsonString == null) return null;

        InvoiceItem invoiceItem = new InvoiceItem();
        try
        {
            JSONObject jsonObject = new JSONObject(jsonString);

            invoiceItem.setIban(getString(jsonObject, INVOICE_KEY_IBAN));
            // Missing keys fall back by type. Currency defaults to "CHF" and amount to 0, while
            // IBAN, strings and the two check digits become null.
            invoiceItem.setCurrency(getString(jsonObject, INVOICE_KEY_CURRENCY, "CHF"));
            invoiceItem.setAmount(getInt(jsonObject, INVOICE_KEY_AMOUNT, 0));
            invoiceItem.setFullStr(getString(jsonObject, INVOICE_KEY_FULL_STR));
            invoiceItem.setRefNum(getString(jsonObject, INVOICE_KEY_REF_NUM));
            invoiceItem.setAmountCheckDigit(getInt(jsonObject, INVOICE_KEY_AMOUNT_CHECK_DIGIT));
            invoiceItem.setRefNumCheckDigit(getInt(jsonObject, INVOICE_KEY_REF_NUM_CHECK_DIGIT));

            try
            {
                // valueOf("") throws for a missing key, just as it does for an unknown name, so
                // both cases land in the fallback below.
                invoiceItem.setTransactionType(InvoiceItem.TransactionType.valueOf(getString(jsonObject, INVOICE_KEY_TRANSACTION_TYPE, "")));
            }
            catch (Exception ex)
            {
                // Missing or unknown value: fall back to debit
                invoiceItem.setTransactionType(InvoiceItem.TransactionType.Debit);
            }

            try
            {
                invoiceItem.setInvoiceType(InvoiceItem.InvoiceType.valueOf(getString(jsonObject, INVOICE_KEY_INVOICE_TYPE, "")));
            }
            catch (Exception ex)
            {
                // Missing or unknown value: fall back to QR_EU
                invoiceItem.setInvoiceType(InvoiceItem.InvoiceType.QR_EU);
            }

            // A missing or non-object address becomes an empty EntityItem. A parsed invoice
            // therefore always has all three addresses set.
            EntityItem creditorAddress = getEntityItem(getJsonObject(jsonObject, INVOICE_KEY_CREDITOR_ADDRESS));
            invoiceItem.setCreditorAddress(creditorAddress == null ? new EntityItem() : creditorAddress);

            EntityItem debitorAddress = getEntityItem(getJsonObject(jsonObject, INVOICE_KEY_DEBITOR_ADDRESS));
            invoiceItem.setDebitorAddress(debitorAddress == null ? new EntityItem() : debitorAddress);

            EntityItem bankAddress = getEntityItem(getJsonObject(jsonObject, INVOICE_KEY_BANK_ADDRESS));
            invoiceItem.setBankAddress(bankAddress == null ? new EntityItem() : bankAddress);

            invoiceItem.setQrCode(getString(jsonObject, INVOICE_KEY_QR_CODE));
        }
        catch (JSONException | NullPointerException e)
        {
            // Malformed JSON, or a NullPointerException from any step, discards the whole invoice
            // and returns null.
            e.printStackTrace();
            return null;
        }

        return invoiceItem;
    }

    /**
     * Transforms a {@link InvoiceItem} to a JSON-String
     * @param invoiceItem The invoice item to transform
     * @return JSON-String
     */
    public static String setInvoiceItem(InvoiceItem invoiceItem)
    {
        // A null invoice, or any NullPointerException while reading it, ends here and returns
        // null.
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(INVOICE_KEY_AMOUNT, invoiceItem.getAmount());
            jsonObject.put(INVOICE_KEY_CURRENCY, invoiceItem.getCurrency());
            jsonObject.put(INVOICE_KEY_IBAN, invoiceItem.getIban());
            jsonObject.put(INVOICE_KEY_FULL_STR, invoiceItem.getFullStr());
            jsonObject.put(INVOICE_KEY_REF_NUM, invoiceItem.getRefNum());
            jsonObject.put(INVOICE_KEY_AMOUNT_CHECK_DIGIT, invoiceItem.getAmountCheckDigit());
            // A null type is put as null, which removes the key in org.json. On reading it back,
            // getInvoiceItem then falls back to Debit or QR_EU.
            jsonObject.put(INVOICE_KEY_TRANSACTION_TYPE, invoiceItem.getTransactionType() != null ? invoiceItem.getTransactionType().toString() : null);
            jsonObject.put(INVOICE_KEY_INVOICE_TYPE, invoiceItem.getInvoiceType() != null ? invoiceItem.getInvoiceType().toString() : null);
            jsonObject.put(INVOICE_KEY_REF_NUM_CHECK_DIGIT, invoiceItem.getRefNumCheckDigit());
            // An address that cannot be serialised is put as null and so omitted. It reads back as
            // an empty EntityItem.
            jsonObject.put(INVOICE_KEY_CREDITOR_ADDRESS, getEntityJson(invoiceItem.getCreditorAddress()));
            jsonObject.put(INVOICE_KEY_DEBITOR_ADDRESS, getEntityJson(invoiceItem.getDebitorAddress()));
            jsonObject.put(INVOICE_KEY_BANK_ADDRESS, getEntityJson(invoiceItem.getBankAddress()));
            jsonObject.put(INVOICE_KEY_QR_CODE, invoiceItem.getQrCode());

            return jsonObject.toString();
        }
        catch (JSONException | NullPointerException e)
        {
        }
        return null;
    }

    // A null entity, or one with a null timestamp, throws NullPointerException here and the method
    // returns null. The address is then dropped from the invoice JSON.
    private static JSONObject getEntityJson(EntityItem entity)
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ENTITY_KEY_NAME, entity.getName());
            jsonObject.put(ENTITY_KEY_FIRST_NAME, entity.getFirstName());
            jsonObject.put(ENTITY_KEY_LAST_NAME, entity.getLastName());
            jsonObject.put(ENTITY_KEY_FLOOR, entity.getFloor());
            jsonObject.put(ENTITY_KEY_NUMBER, entity.getNumber());
            jsonObject.put(ENTITY_KEY_ADDRESS, entity.getAddress());
            jsonObject.put(ENTITY_KEY_CROSS_STREET, entity.getCrossStreet());
            jsonObject.put(ENTITY_KEY_POSTCODE, entity.getPostcode());
            jsonObject.put(ENTITY_KEY_DISTRICT, entity.getDistrict());
            jsonObject.put(ENTITY_KEY_TOWN, entity.getTown());
            jsonObject.put(ENTITY_KEY_COUNTRY, entity.getCountry());
            // The timestamp is written as epoch milliseconds, and getEntityItem rebuilds it with
            // getDate.
            jsonObject.put(ENTITY_KEY_TIMESTAMP, entity.getTimestamp().getTime());
            return jsonObject;
        }
        catch (JSONException | NullPointerException e)
        {
        }
        return null;
    }

    // Each field is read separately with a null default, so missing keys leave those fields null
    // instead of failing the whole entity.
    private static EntityItem getEntityItem(JSONObject data)
    {
        if (data == null) return null;

        EntityItem entityItem = new EntityItem();

        entityItem.setName(getString(data, ENTITY_KEY_NAME));
        entityItem.setFirstName(getString(data, ENTITY_KEY_FIRST_NAME));
        entityItem.setLastName(getString(data, ENTITY_KEY_LAST_NAME));
        entityItem.setFloor(getString(data, ENTITY_KEY_FLOOR));
        entityItem.setNumber(getString(data, ENTITY_KEY_NUMBER));
        entityItem.setAddress(getString(data, ENTITY_KEY_ADDRESS));
        entityItem.setCrossStreet(getString(data, ENTITY_KEY_CROSS_STREET));
        entityItem.setPostcode(getString(data, ENTITY_KEY_POSTCODE));
        entityItem.setDistrict(getString(data, ENTITY_KEY_DISTRICT));
        entityItem.setTown(getString(data, ENTITY_KEY_TOWN));
        entityItem.setCountry(getString(data, ENTITY_KEY_COUNTRY));
        entityItem.setTimestamp(getDate(data, ENTITY_KEY_TIMESTAMP));

        return entityItem;
    }

    // Unlike getTaxItems, a null string returns null rather than an empty list. Malformed JSON is
    // logged and also returns null.
    public static ArrayList<ExpensePaymentItem> getPaymentItems(String jsonString)
    {
        if (jsonString == null) return null;

        ArrayList<ExpensePaymentItem> expensePaymentItems = new ArrayList<>();
        try
        {
            JSONArray payments = new JSONArray(jsonString);
            for (int i = 0; i < payments.length(); i++)
            {
                JSONObject data = payments.getJSONObject(i);

                ArrayList<VatItem> vatItems = new ArrayList<>();
                // The "taxes" array is read with getJSONArray, which throws when it is absent, so
                // a single payment without it makes the whole result null.
                JSONArray vats = data.getJSONArray(PAYMENT_KEY_TAXES);
                for (int k = 0; k < vats.length(); k++)
                {
                    JSONObject vat = vats.getJSONObject(k);
                    // Missing VAT amounts default to 0 and missing rates to 0.0.
                    vatItems.add(new VatItem(getInt(vat, PAYMENT_KEY_TAXES_AMOUNT, 0), getDouble(vat, PAYMENT_KEY_TAXES_RATE, 0D)));
                }
                //If no Vat information is created set dummy vat
                if (vatItems.isEmpty()) vatItems.add(new VatItem(0, 0));

                // Amount and merchant ids are read without defaults and can be null, while
                // includedInTotal defaults to false.
                ExpensePaymentItem payment = new ExpensePaymentItem(getInt(data, PAYMENT_KEY_AMOUNT), vatItems, getInt(data, PAYMENT_KEY_MERCHANT_GROUP_ID), getInt(data, PAYMENT_KEY_MERCHANT_CODE_ID), getBoolean(data, PAYMENT_KEY_INCLUDED_IN_TOTAL, false));
                // A missing expense type becomes 0, and paid and tip amounts become 0.
                payment.setExpenseTypeId(getLong(data, PAYMENT_KEY_EXPENSE_TYPE_ID, 0L));
                payment.setAmountPaid(getInt(data, PAYMENT_KEY_AMOUNT_PAID, 0));
                payment.setAmountTip(getInt(data, PAYMENT_KEY_AMOUNT_TIP, 0));

                // ImportedTransactionItem
                JSONObject importedTransactionData = data.optJSONObject(PAYMENT_KEY_IMPORTED_TRANSACTION);
                // The imported transaction is optional. It is read with optJSONObject, so a
                // missing or non-object value leaves the payment without one.
                if (importedTransactionData != null)
                {
                    ImportedTransactionItem importedTransactionItem = new ImportedTransactionItem();
                    importedTransactionItem.setAmount(getInt(importedTransactionData, PAYMENT_KEY_IMPORTED_TRANSACTION_AMOUNT));
                    importedTransactionItem.setCurrency(getString(importedTransactionData, PAYMENT_KEY_IMPORTED_TRANSACTION_CURRENCY));
                    importedTransactionItem.setOrigAmount(getInt(importedTransactionData, PAYMENT_KEY_IMPORTED_TRANSACTION_ORIG_AMOUNT));
                    importedTransactionItem.setOrigCurrency(getString(importedTransactionData, PAYMENT_KEY_IMPORTED_TRANSACTION_ORIG_CURRENCY));
                    importedTransactionItem.setOrigFxRate(getDouble(importedTransactionData, PAYMENT_KEY_IMPORTED_TRANSACTION_ORIG_FX_RATE));
                    importedTransactionItem.setDescription(getString(importedTransactionData, PAYMENT_KEY_IMPORTED_TRANSACTION_DESCRIPTION));
                    // The date is read as epoch milliseconds. A missing date gives null, which
                    // matches setPaymentItems omitting it.
                    importedTransactionItem.setDate(getDate(importedTransactionData, PAYMENT_KEY_IMPORTED_TRANSACTION_DATE));
                    importedTransactionItem.setMerchantGroupId(getInt(importedTransactionData, PAYMENT_KEY_IMPORTED_TRANSACTION_MERCHANT_GROUP_ID));
                    importedTransactionItem.setIban(getString(importedTransactionData, PAYMENT_KEY_IMPORTED_TRANSACTION_IBAN));
                    importedTransactionItem.setUid(getString(importedTransactionData, PAYMENT_KEY_IMPORTED_TRANSACTION_UID));

                    payment.setImportedTransaction(importedTransactionItem);
                }

                // Payment method
                JSONObject paymentMethodData = getJsonObject(data, PAYMENT_KEY_PAYMENT_METHOD);

                // When the payment method object is missing, getJsonObject returns null, getInt
                // catches the resulting exception and returns Unknown's id, and the card number
                // defaults to "".
                PaymentMethodItem paymentMethodItem = new PaymentMethodItem(PaymentMethodItem.PaymentMethod.fromId(getInt(paymentMethodData, PAYMENT_KEY_PAYMENT_METHOD_ID, PaymentMethodItem.PaymentMethod.Unknown.id)));
                paymentMethodItem.setCardNumber(getString(paymentMethodData, PAYMENT_KEY_PAYMENT_METHOD_NUMBER, ""));
                payment.setPaymentMethod(paymentMethodItem);

                // Scanner session id
                String scannerSessionIds = getString(data, PAYMENT_KEY_SCANNER_SESSION_ID);
                // Session ids are stored as one comma-separated string. For example, "a,b" becomes
                // ["a", "b"]. An empty string leaves the ids unset.
                if (scannerSessionIds != null && !scannerSessionIds.isEmpty())
                {
                    // The ids are copied into an ArrayList so the list can change size later,
                    // which the list from Arrays.asList cannot.
                    payment.setDocScannerSessionIds(new ArrayList<>(Arrays.asList(scannerSessionIds.split(","))));
                }

                expensePaymentItems.add(payment);
            }
            return expensePaymentItems;
        }
        catch (JSONException e)
        {
            AbaLog.Companion.println("[JsonError] getPaymentItems" + e.getMessage());
            return null;
        }
    }

    // Inverse of getPaymentItems, producing a JSON array with one object per payment. A
    // JSONException is logged and gives null.
    public String setPaymentItems(List<ExpensePaymentItem> paymentItems)
    {
        JSONArray paymentArray = new JSONArray();
        try
        {
            for (ExpensePaymentItem payment : paymentItems)
            {
                JSONObject paymentJSON = new JSONObject();
                paymentJSON.put(PAYMENT_KEY_MERCHANT_GROUP_ID, payment.getMerchantGroupId());
                paymentJSON.put(PAYMENT_KEY_MERCHANT_CODE_ID, payment.getMerchantCodeId());
                paymentJSON.put(PAYMENT_KEY_EXPENSE_TYPE_ID, payment.getExpenseTypeId());
                paymentJSON.put(PAYMENT_KEY_INCLUDED_IN_TOTAL, payment.isIncludedInTotal());
                paymentJSON.put(PAYMENT_KEY_AMOUNT, payment.getAmount());
                paymentJSON.put(PAYMENT_KEY_AMOUNT_PAID, payment.getAmountPaid());
                paymentJSON.put(PAYMENT_KEY_AMOUNT_TIP, payment.getAmountTip());
                JSONArray vats = new JSONArray();
                // Every VAT entry is written with its amount and rate, so a list holding only the
                // dummy zero entry round-trips as that entry.
                for (VatItem vatItem : payment.getVatValues())
                {
                    JSONObject vat = new JSONObject();
                    vat.put(PAYMENT_KEY_TAXES_AMOUNT, vatItem.getAmount());
                    vat.put(PAYMENT_KEY_TAXES_RATE, vatItem.getRate());
                    vats.put(vat);
                }
                paymentJSON.put(PAYMENT_KEY_TAXES, vats);

                // Null session ids leave the key out, which getPaymentItems reads back as unset
                // ids.
                if (payment.getDocScannerSessionIds() != null)
                {
                    // Receipt scanner session ids
                    StringWriter idsCsv = new StringWriter();
                    for (String sessionId : payment.getDocScannerSessionIds())
                    {
                        // A comma goes in only after the first id, so ["a", "b"] is written as
                        // "a,b", with no leading or trailing separator.
                        if (idsCsv.toString().length() > 0) idsCsv.append(",");
                        idsCsv.append(sessionId);
                    }
                    paymentJSON.put(PAYMENT_KEY_SCANNER_SESSION_ID, idsCsv.toString());
                }

                JSONObject paymentMethodJSON = new JSONObject();
                // The payment method is read without a null check, so each payment must carry one
                // before it is saved.
                paymentMethodJSON.put(PAYMENT_KEY_PAYMENT_METHOD_ID, payment.getPaymentMethod().getMethod().id);
                paymentMethodJSON.put(PAYMENT_KEY_PAYMENT_METHOD_NUMBER, payment.getPaymentMethod().getCardNumber());
                paymentJSON.put(PAYMENT_KEY_PAYMENT_METHOD, paymentMethodJSON);

                // Imported transaction
                ImportedTransactionItem importedTransactionItem = payment.getImportedTransaction();
                if (importedTransactionItem != null)
                {
                    JSONObject importedTransactionJson = new JSONObject();
                    importedTransactionJson.put(PAYMENT_KEY_IMPORTED_TRANSACTION_AMOUNT, importedTransactionItem.getAmount());
                    importedTransactionJson.put(PAYMENT_KEY_IMPORTED_TRANSACTION_CURRENCY, importedTransactionItem.getCurrency());
                    importedTransactionJson.put(PAYMENT_KEY_IMPORTED_TRANSACTION_ORIG_AMOUNT, importedTransactionItem.getOrigAmount());
                    importedTransactionJson.put(PAYMENT_KEY_IMPORTED_TRANSACTION_ORIG_CURRENCY, importedTransactionItem.getOrigCurrency());
                    importedTransactionJson.put(PAYMENT_KEY_IMPORTED_TRANSACTION_ORIG_FX_RATE, importedTransactionItem.getOrigFxRate());
                    importedTransactionJson.put(PAYMENT_KEY_IMPORTED_TRANSACTION_DESCRIPTION, importedTransactionItem.getDescription());
                    // The date is written as epoch milliseconds. A null date is put as null, which
                    // drops the key, so it reads back as null.
                    importedTransactionJson.put(PAYMENT_KEY_IMPORTED_TRANSACTION_DATE, importedTransactionItem.getDate() != null ? importedTransactionItem.getDate().getTime() : null);
                    importedTransactionJson.put(PAYMENT_KEY_IMPORTED_TRANSACTION_MERCHANT_GROUP_ID, importedTransactionItem.getMerchantGroupId());
                    importedTransactionJson.put(PAYMENT_KEY_IMPORTED_TRANSACTION_IBAN, importedTransactionItem.getIban());
                    importedTransactionJson.put(PAYMENT_KEY_IMPORTED_TRANSACTION_UID, importedTransactionItem.getUid());

                    paymentJSON.put(PAYMENT_KEY_IMPORTED_TRANSACTION, importedTransactionJson);
                }

                paymentArray.put(paymentJSON);
            }
            return paymentArray.toString();
        }
        catch (JSONException e)
        {
            AbaLog.Companion.println("[JsonError] setPaymentItems" + e.getMessage());
            return null;
        }
    }

    // The key name and shape differ from the per-payment VAT list. Each entry carries rate, amount
    // and a tip flag.
    public static java.util.List<TaxItem> getTaxItems(String jsonString)
    {
        java.util.List<TaxItem> taxItems = new java.util.ArrayList<>();
        // A null field gives an empty list, while unparsable JSON below gives null.
        if (jsonString == null) return taxItems;
        try
        {
            JSONArray taxes = new JSONArray(jsonString);
            for (int i = 0; i < taxes.length(); i++)
            {
                JSONObject data = taxes.getJSONObject(i);
                // All three values are read without defaults.
                double rate = getDouble(data, TAX_KEY_RATE);
                int amount = getInt(data, TAX_KEY_AMOUNT);
                boolean isTip = getBoolean(data, TAX_KEY_IS_TIP);

                taxItems.add(new TaxItem(rate, amount, isTip));
            }
            return taxItems;
        }
        catch (JSONException e)
        {
            return null;
        }
    }

    // Writes each tax as {rate, amount, isTip} in list order. A JSONException returns null.
    public static String setTaxItems(java.util.List<TaxItem> taxItems)
    {
        JSONArray taxArray = new JSONArray();
        try
        {
            for (TaxItem taxItem : taxItems)
            {
                JSONObject taxJSON = new JSONObject();

                taxJSON.put(TAX_KEY_RATE, taxItem.getRate());
                taxJSON.put(TAX_KEY_AMOUNT, taxItem.getAmount());
                taxJSON.put(TAX_KEY_IS_TIP, taxItem.isTip());

                taxArray.put(taxJSON);
            }
            return taxArray.toString();
        }
        catch (JSONException e)
        {
            return null;
        }
    }

    //region JSON helper functions

    private static String getString(JSONObject jsonObject, String key)
    {
        // Single-argument forms pass a null default.
        return getString(jsonObject, key, null);
    }

    private static String getString(JSONObject jsonObject, String key, String defaultValue)
    {
        // Any exception ends in the default, including a NullPointerException from a null object,
        // not only a missing key.
        try
        {
            return jsonObject.getString(key);
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    private static Integer getInt(JSONObject jsonObject, String key)
    {
        return getInt(jsonObject, key, null);
    }

    private static Integer getInt(JSONObject jsonObject, String key, Integer defaultValue)
    {
        try
        {
            // org.json's getInt also accepts a numeric string or a double, and a double keeps only
            // its integer part.
            return jsonObject.getInt(key);
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    private static Long getLong(JSONObject jsonObject, String key)
    {
        return getLong(jsonObject, key, null);
    }

    private static Long getLong(JSONObject jsonObject, String key, Long defaultValue)
    {
        try
        {
            // Same pattern as getInt. Any failure, including a null object, returns the default.
            return jsonObject.getLong(key);
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    private static Double getDouble(JSONObject jsonObject, String key)
    {
        return getDouble(jsonObject, key, null);
    }

    private static Double getDouble(JSONObject jsonObject, String key, Double defaultValue)
    {
        try
        {
            // Missing or non-numeric values return the default.
            return jsonObject.getDouble(key);
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    private static Boolean getBoolean(JSONObject jsonObject, String key)
    {
        return getBoolean(jsonObject, key, null);
    }

    private static Boolean getBoolean(JSONObject jsonObject, String key, Boolean defaultValue)
    {
        try
        {
            // Missing or non-boolean values return the default.
            return jsonObject.getBoolean(key);
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    private static Date getDate(JSONObject jsonObject, String key)
    {
        return getDate(jsonObject, key, null);
    }

    private static Date getDate(JSONObject jsonObject, String key, Date defaultValue)
    {
        try
        {
            // The value is read as epoch milliseconds. This matches how entity timestamps and
            // imported-transaction dates are written.
            return new Date(jsonObject.getLong(key));
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    private static JSONObject getJsonObject(JSONObject jsonObject, String key)
    {
        try
        {
            // Returns null when the key is missing or holds no object, and also when the passed
            // object itself is null.
            return jsonObject.getJSONObject(key);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    //endregion
}
