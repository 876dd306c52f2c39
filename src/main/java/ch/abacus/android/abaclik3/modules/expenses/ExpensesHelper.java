/*
 * Static helpers for expense screens: they colour and label a category button from a merchant
 * group id, and decide whether a merchant category needs a tag. Two static fields also let screens
 * share the latest scan result.
 */
package ch.abacus.android.abaclik3.modules.expenses;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.TextView;

import ch.abacus.android.abaclik3.libs.data.ExpenseItem;
import ch.abacus.android.abaclik3.libs.data.ExpensePaymentItem;
import ch.abacus.android.abaclik3.libs.data.LookupResultItem;
import ch.abacus.android.abaclik3.libs.data.MerchantItem;

public class ExpensesHelper {
    /**
     * These live for the whole process and nothing in this class clears them.
     */
    public static LookupResultItem scanResult;
    public static ExpenseItem scannedExpenseItem;

    public static void setCategories(Context context, ExpenseItem expenseItem, TextView btnCategory) {
        // An expense without payments falls back to group id 0.
        int groupId = expenseItem.getPayments().size() != 0 ? expenseItem.getPayments().get(0).getMerchantGroupId() : 0;
        setCategories(context, groupId, btnCategory);
    }

    public static void setCategories(Context context, ExpensePaymentItem payment, TextView btnCategory) {
        setCategories(context, payment.getMerchantGroupId(), btnCategory);
    }

    /**
     * The other two overloads end here; the tint, text colour and label all come from the category
     * that Category.fromId returns.
     */
    public static void setCategories(Context context, int groupId, TextView btnCategory) {
        MerchantItem.Category category = MerchantItem.Category.fromId(groupId);
        btnCategory.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(category.backgroundColor)));
        btnCategory.setTextColor(ColorStateList.valueOf(context.getResources().getColor(category.textColor)));
        btnCategory.setText(category.label);
    }

    /**
     * Returns false for exactly the four categories listed and true for every other one.
     */
    public static boolean isTagRequired(MerchantItem.Category merchantCategory) {
        switch (merchantCategory) {
            case UNKNOWN:
            case ROUTE:
            case ALLOWANCE:
            case EXPENSE_TYPES:
                return false;
            default:
                return true;
        }
    }
}
