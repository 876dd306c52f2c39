/*
 * Acts as a mutable property reference to one activity's item, reading and writing that field
 * directly. Any value that is not an ExpenseItem, including null, makes the cast in set throw.
 */
package ch.abacus.android.abaclik3.modules.expenses

import ch.abacus.android.abaclik3.libs.data.ExpenseItem
import kotlin.jvm.internal.MutablePropertyReference0Impl

class ExpensesDetailsActivityItemReference(activity: ExpensesDetailsActivity) : MutablePropertyReference0Impl(
    activity, ExpensesDetailsActivity::class.java, "item", "getItem()Lch/abacus/android/abaclik3/libs/data/ExpenseItem;", 0
) {
    override fun get(): Any? = (receiver as ExpensesDetailsActivity).item
    override fun set(value: Any?) { (receiver as ExpensesDetailsActivity).item = value as ExpenseItem }
}
