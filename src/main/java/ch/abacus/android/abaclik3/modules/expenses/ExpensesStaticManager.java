/*
 * Builds and holds an in-memory list of sample expenses, reached through a lazily created
 * singleton. The constructor adds POP_LOOP rounds of three sample expenses, each with creditor,
 * position, timestamp, currency and payments, and ends the list with a footer marker row. Lookup,
 * insert, update and delete work on that list by expense id. Ids come from a static counter that
 * the constructor resets and that both setExpenseItem and insertExpenseItem advance, so inserted
 * items continue the sample numbering.
 */
package ch.abacus.android.abaclik3.modules.expenses;

import android.content.Context;

import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik3.R;
import ch.abacus.android.abaclik3.libs.data.EntityItem;
import ch.abacus.android.abaclik3.libs.data.ExpenseItem;
import ch.abacus.android.abaclik3.libs.data.ExpensePaymentItem;
import ch.abacus.android.abaclik3.libs.data.GeoItem;
import ch.abacus.android.abaclik3.libs.helpers.Account;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ExpensesStaticManager {

    /**
     * Number of rounds of three expenses: 8 rounds give 24 expenses, plus one footer, so 25 list
     * entries.
     */
    private static final int POP_LOOP = 8;
    private static ExpensesStaticManager instance;

    private final ArrayList<ExpenseItem> data;

    /**
     * Pre-incremented before use, so ids start at 1: the first round gets 1, 2 and 3, the last
     * sample gets 24, and the first insert gets 25.
     */
    private static long id = 0;

    /**
     * Only the first call creates the instance; later calls return it whatever arguments they
     * pass, and account is never read.
     */
    public static ExpensesStaticManager getInstance(Context context, Account account) {
        if (instance == null) {
            instance = new ExpensesStaticManager(context);
        }
        return instance;
    }

    private ExpensesStaticManager(Context context) {
        id = 0;
        ArrayList<ExpenseItem> items = new ArrayList<>();
        HashMap<Integer, Float> taxRates = getTaxRates();

        EntityItem entity;

        GeoItem position;

        Date timestamp;
        int currencyNr = 0;

        // The third expense of each round carries two payments, 12200 and 1500, in the same list.
        for (int i = 0; i < POP_LOOP; i++) {
            entity = setEntityItem("McDonald’s Restaurant", "Untertor 37");
            position = new GeoItem(47.4991226, 8.7245202);

            timestamp = setTimestamp(12, 11, 2019);
            ArrayList<ExpensePaymentItem> payments = setPaymentList(null,
                    1495,
                    taxRates.get(currencyNr),
                    1
            );
            ExpenseItem expense = setExpenseItem(position, entity, payments, timestamp);
            items.add(expense);

            entity = setEntityItem("SBB Winterthur HB",
                                   "Untere Vogelsangstrasse 11");
            position = new GeoItem(47.5003484, 8.7239198);

            timestamp = setTimestamp(13, 11, 2019);
            payments = setPaymentList(null,
                    1645,
                    taxRates.get(currencyNr),
                                      2
            );
            expense = setExpenseItem(position, entity, payments, timestamp);
            // The second expense of each round is given the remote-processing status.
            expense.setStatus(Item.Status.REMOTE_PROCESSING.id);
            items.add(expense);

            entity = setEntityItem("Businesshotel & Seminarhotel Banana City Winterthur",
                                   "Schaffhauserstrasse 8");
            position = new GeoItem(47.5040747, 8.723341);

            timestamp = setTimestamp(12, 11, 2019);
            currencyNr = 0;
            payments = setPaymentList(null,
                    12200,
                    taxRates.get(currencyNr),
                    3
            );
            // Passing the existing list appends a second payment to it rather than starting a new
            // one.
            payments = setPaymentList(payments,
                                      1500,
                                      null,
                    11
            );
            expense = setExpenseItem(position, entity, payments, timestamp);

            items.add(expense);
        }

        // add a marker to add another item
        ExpenseItem footerDummy = new ExpenseItem();
        // The footer takes no id from the counter and differs from the others only by its view
        // type, a layout id.
        footerDummy.setViewType(R.layout.row_expenses_list_footer);
        items.add(footerDummy);

        // getExpenseItems returns this same list, so changes made by callers act on the store
        // directly.
        data = items;
    }

    public ArrayList<ExpenseItem> getExpenseItems() {
        return this.data;
    }

    /**
     * Linear scan that returns the first entry with a matching id, or null if none matches.
     */
    public ExpenseItem getExpenseItem(long id) {
        for (ExpenseItem expense : data) {
            if (expense.getId() == id)
                return expense;
        }
        return null;
    }

    /**
     * Matches by id rather than by reference, so a copy with the same id removes the stored entry;
     * returns whether anything was removed.
     */
    public boolean deleteExpenseItem(ExpenseItem item) {
        ExpenseItem storedItem = getExpenseItem(item.getId());
        if (storedItem != null)
            data.remove(storedItem);
        return storedItem != null;
    }

    /**
     * Any id the item already has is overwritten, and the item is appended after the footer
     * marker.
     */
    public long insertExpenseItem(ExpenseItem item) {
        item.setId(++id);
        data.add(item);
        return id;
    }

    /**
     * Replaces every entry with a matching id; if none matches, nothing is added.
     */
    public void updateExpenseItem(ExpenseItem item) {
        for (int i = 0; i < this.data.size(); i++) {
            if (this.data.get(i).getId() == item.getId())
                this.data.set(i, item);
        }
    }

    /**
     * A new map is built on each call, keyed 0 and 1.
     */
    public HashMap<Integer, Float> getTaxRates() {
        HashMap<Integer, Float> rates = new HashMap<>();
        rates.put(0, (float) 0.077);
        rates.put(1, (float) 0.12);
        return rates;
    }

    /**
     * setExpenseItem always uses key 1 from this map.
     */
    public HashMap<Integer, String> getCurrencies() {
        HashMap<Integer, String> currencies = new HashMap<>();
        currencies.put(0, "EUR");
        currencies.put(1, "CHF");
        currencies.put(2, "USD");

        return currencies;
    }

    /**
     * Turns a 1-based month into Calendar's 0-based field, so 11 becomes 10; the time of day stays
     * at the current clock time.
     */
    private Date setTimestamp(int date, int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, date);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.YEAR, year);
        return calendar.getTime();
    }

    /**
     * Creates the list when payments is null, appends one payment with the given amount and
     * merchant type id, and returns the same list so calls can be chained.
     */
    private ArrayList<ExpensePaymentItem> setPaymentList(ArrayList<ExpensePaymentItem> payments, int amount, Float code, int merchantTypeId) {
        if (payments == null)
            payments = new ArrayList<>();
        float taxrate = 0f;
        if (code != null)
            taxrate = code;
        ExpensePaymentItem payment = new ExpensePaymentItem(amount, null, merchantTypeId, 0);
        payments.add(payment);

        return payments;
    }

    private ExpenseItem setExpenseItem(GeoItem position,
                                       EntityItem entityItem,
                                       ArrayList<ExpensePaymentItem> payments,
                                       Date timestamp
    ) {
        ExpenseItem expense = new ExpenseItem();
        expense.setId(++id);
        entityItem.setCoords(position);
        expense.setCreditor(entityItem);
        expense.setPayments(payments);
        expense.getCreditor().setCoords(position);
        expense.setTimestamp(timestamp);
        expense.setCurrency(getCurrencies().get(1));
        // Every expense gets the same three receipt image names.
        ArrayList<String> imageList = new ArrayList<>();
        imageList.add("foobar1");
        imageList.add("foobar2");
        imageList.add("foobar3");
        expense.setRecieptImages(imageList);
        return expense;
    }

    /**
     * Only the name and address vary; postcode, town and country are fixed.
     */
    private EntityItem setEntityItem(String creditor, String address) {
        EntityItem entity = new EntityItem();
        entity.setName(creditor);
        entity.setAddress(address);
        entity.setPostcode("8400");
        entity.setTown("Winterthur");
        entity.setCountry("CH");
        return entity;
    }

}
