/*
 * Builds a share Intent that opens a mail app with a plain-text report on one or more expenses.
 * composeIntent calls appendText, which asks fillReportContent to fill the shared bodyTextMap with
 * label/value pairs for each expense. It then writes a header line, those pairs and a divider, and
 * adds the signature once at the end. The map is a field reused for every expense, so it is
 * cleared before each one. Lookups go through the injected DBHelper, and labels come from string
 * resources of the given context.
 */
package ch.abacus.android.abaclik3.libs.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.core.app.ShareCompat

import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.api.abaninja.utils.StringUtils
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.data.AccountItem
import ch.abacus.android.abaclik3.libs.data.ExpenseItem
import ch.abacus.android.abaclik3.libs.data.MerchantItem
import ch.abacus.android.abaclik3.libs.data.PaymentMethodItem
import ch.abacus.android.abaclik3.utils.formatAddress

import com.google.gson.internal.LinkedHashTreeMap

import java.text.DateFormat

import org.koin.core.KoinComponent
import org.koin.core.inject

class EmailComposer(
    private val context: Context
) : KoinComponent {
    /**
     * Koin resolves this lazily on first access, so a matching definition must be registered
     * before a report is built.
     */
    private val dbHelper: DBHelper by inject()

    /**
     * Keys are localized labels, so writing the same label twice replaces its earlier value. The
     * map keeps insertion order, which sets the order of the lines in the mail.
     */
    private val bodyTextMap: MutableMap<CharSequence, CharSequence> = LinkedHashTreeMap()

    private val mailSubject =
        context.getString(R.string.mail_subject)

    private val mailSignature =
        context.getString(R.string.mail_signature)

    fun composeIntent(expenses: Collection<ExpenseItem>): Intent {
        val body = StringBuilder()
        appendText(body, expenses)

        // The context must be an Activity or this cast throws. The message/rfc822 type marks the
        // content as an email message.
        return ShareCompat.IntentBuilder
            .from(context as Activity)
            .setType("message/rfc822")
            .setSubject(mailSubject)
            .setText(body.toString())
            .intent
    }

    private fun appendText(
        builder: StringBuilder,
        expenses: Collection<ExpenseItem>
    ) {
        for (expense in expenses) {
            // each report section only lists the fields of its own expense
            bodyTextMap.clear()
            fillReportContent(expense)
            // Only the first payment is read, so every expense needs at least one payment or this
            // index throws.
            val payment = expense.payments[0]
            // A route payment gets the route title even if it has an expense type. Otherwise a
            // positive expense type id picks the expense title, and anything else gets the payment
            // title.
            val resourceId = when {
                payment.merchantGroupId == MerchantItem.Category.ROUTE.id ->
                    R.string.mail_report_route
                payment.expenseTypeId > 0 ->
                    R.string.mail_report_expense
                else ->
                    R.string.mail_report_payment
            }
            val format = DateFormat.getDateTimeInstance(
                DateFormat.SHORT,
                DateFormat.SHORT
            )
            builder.append(
                context.getString(
                    R.string.mail_report_header,
                    context.getString(resourceId),
                    expense.totalText,
                    when {
                        // A timestamp at or before 0 ms is treated as missing and shown as "???".
                        expense.timestamp.time > 0 -> format.format(expense.timestamp)
                        else -> "???"
                    }
                )
            ).append("\n")

            // Each entry becomes one line of the form label, colon and space, then value.
            bodyTextMap.entries.forEach { reportElement ->
                builder.append(reportElement.key)
                    .append(": ")
                    .append(reportElement.value)
                    .append('\n')
            }
            // The divider closes every section, so the signature comes after the last divider.
            builder.append(MAIL_SIGNATURE_DIVIDER).append('\n')
        }
        builder.append(mailSignature)
    }

    private fun fillReportContent(expense: ExpenseItem) {
        appendLocation(expense)

        val payment = expense.payments[0]
        // Route payments leave out the payment method line.
        if (payment.merchantGroupId != MerchantItem.Category.ROUTE.id) {
            appendPaymentMethod(expense)
        }

        appendCategory(expense)

        val account: AccountItem = expense.account

        // Project and folder lines are skipped for ABANINJA accounts, while address and comment
        // are checked for every account.
        if (account.type != Account.Type.ABANINJA) {
            appendProject(expense)
            appendFolder(expense)
        }
        appendAddress(expense)

        appendComment(expense)
    }

    private fun appendLocation(expense: ExpenseItem) {
        // A missing creditor, or one with a null or empty name, adds no location line.
        val location = expense.creditor?.run {
            if (this.name != null && this.name!!.isNotEmpty())
                this.name
            else
                null
        }
        if (location != null) {
            bodyTextMap[context.getString(R.string.label_location)] = location
        }
    }

    private fun appendPaymentMethod(expense: ExpenseItem) {
        val paymentMethod = expense.payments[0].paymentMethod
        // An absent or Unknown method is written as the no-payment text. Otherwise the method
        // label is followed directly, with no separator, by the formatted card number.
        val payment = if (paymentMethod != null &&
            paymentMethod.method != PaymentMethodItem.PaymentMethod.Unknown
        ) {
            context.getString(paymentMethod.getLabelStringId()) +
                    StringUtils.formatStringToPaymentFormat(paymentMethod.cardNumber)
        } else {
            context.getString(R.string.no_payment_medium)
        }
        bodyTextMap[context.getString(R.string.label_item_payment_method)] = payment
    }

    private fun appendCategory(expense: ExpenseItem) {
        // An enumerator found for the expense type id wins. Without one, the merchant category
        // label is used, and if the group id matches no category, the no-expense-type text.
        val enumerator = dbHelper.getEnumeratorToId(expense.payments[0].expenseTypeId)
        if (enumerator != null) {
            bodyTextMap[context.getString(R.string.expense_type)] = enumerator.label
        } else {
            val category =
                MerchantItem.Category
                    .fromId(expense.payments[0].merchantGroupId)
            bodyTextMap[context.getString(R.string.expense_type)] = category?.run {
                context.getString(category.label)
            } ?: context.getString(R.string.no_expense_type)
        }
    }

    private fun appendProject(expense: ExpenseItem) {
        val name = dbHelper.getEnumeratorToId(expense.projectId)?.run {
            this.label
        }
        bodyTextMap[context.getString(R.string.label_item_project)] = name
            ?: context.getString(R.string.no_project)
    }

    private fun appendFolder(expense: ExpenseItem) {
        val name = dbHelper.getEnumeratorToId(expense.folderId)?.label
        bodyTextMap[context.getString(R.string.folder)] = name
            ?: context.getString(R.string.no_folder)
    }

    private fun appendAddress(expense: ExpenseItem) {
        // A contact with an empty label is ignored. Otherwise its label is followed by a space and
        // its first formatted address, or by nothing when it has no addresses.
        val address = dbHelper.getContactToId(expense.contactId)?.run {
            if (this.label.isNotEmpty())
                this
            else
                null
        }

        if (address != null) {
            bodyTextMap[context.getString(R.string.label_item_address)] =
                "${address.label} " + (address.contactAddresses.firstOrNull()?.let {
                    it.formatAddress()
                } ?: "")
        }
    }

    private fun appendComment(expense: ExpenseItem) {
        val comment = expense.getComment(ExpenseItem.COMMENT_NORMAL)
        if (comment != null && comment.isNotEmpty()) {
            // The leading newline puts the comment below its label instead of after the colon.
            bodyTextMap[context.getString(R.string.label_item_comment)] = "\n" + comment
        }
    }

    companion object {
        private const val MAIL_SIGNATURE_DIVIDER = "******************************"
    }
}
