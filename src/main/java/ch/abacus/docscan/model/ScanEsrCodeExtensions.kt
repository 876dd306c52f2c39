/*
 * Parses and presents Swiss ESR payment-slip code lines. The factory function splits a line ending
 * in ">" into a type-and-amount block and a reference/account block. It verifies each part with
 * the same modulo-10 recursive check digit and builds a ScanEsrCode. The other extensions format
 * its reference and account, draw them onto a slip image through chained addText calls, look up
 * the bank by account number and produce a text summary.
 */
package ch.abacus.docscan.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import ch.abacus.docscan.R
import ch.abacus.docscan.logic.sqlite.DatabaseAccess
import ch.abacus.docscan.lookup.DPBank
import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.documentscanner.model.structure.CGPoint
import ch.abacus.documentscanner.model.structure.ScanEsrCode
import java.util.Locale
import java.util.UUID

fun ScanEsrCode(str: String): ScanEsrCode? {
    // modulo 10 recursive check digit
    val checkDigit = checkDigit@{ digits: String ->
        val table = intArrayOf(0, 9, 4, 6, 8, 2, 7, 1, 3, 5)
        // Each digit indexes the table with the running carry. For "12" this gives table[1]=9,
        // then table[(9+2)%10]=9, so the result is (10-9)%10 = 1.
        var carry = 0
        for (c in digits) {
            // A non-digit character yields -1, which matches no check digit. Otherwise the result
            // is always 0–9 and is compared with a trailing check digit.
            carry = table[(carry + (c.digitToIntOrNull() ?: return@checkDigit -1)) % 10]
        }
        (10 - carry) % 10
    }

    if (!str.endsWith(">")) {
        return null
    }

    // Spaces are removed before splitting, and the spaceless string is stored as both text fields
    // of the result.
    val trimmed = str.replace(" ", "")
    val blocks = trimmed.dropLast(1).split(">")

    // Exactly one inner ">" must remain after the final one is dropped; otherwise the line is
    // rejected.
    if (blocks.size != 2) return null
    val block1 = blocks[0] // 01 for CHF

    // The two-digit prefix selects the transaction type, the currency and whether an amount is
    // expected; an unknown prefix returns null.
    val esrType = block1.take(2)

    val transType: ScanEsrCode.TransactionType
    val currency: String
    val hasAmount: Boolean
    if (esrType == "01" || esrType == "03") {
        transType = ScanEsrCode.TransactionType.debit
        hasAmount = false
        currency = "CHF"
    } else if (esrType == "04") {
        transType = ScanEsrCode.TransactionType.debit
        hasAmount = true
        currency = "CHF"
    } else if (esrType == "11") {
        transType = ScanEsrCode.TransactionType.credit
        hasAmount = false
        currency = "CHF"
    } else if (esrType == "14") {
        transType = ScanEsrCode.TransactionType.credit
        hasAmount = true
        currency = "CHF"
    } else if (esrType == "21") {
        transType = ScanEsrCode.TransactionType.debit
        hasAmount = false
        currency = "EUR"
    } else if (esrType == "23") {
        transType = ScanEsrCode.TransactionType.credit
        hasAmount = false
        currency = "EUR"
    } else if (esrType == "31" || esrType == "33") {
        transType = if (esrType == "31") ScanEsrCode.TransactionType.debit else ScanEsrCode.TransactionType.credit
        hasAmount = true
        currency = "EUR"
    } else {
        return null
    }

    // The last character of block1 is its check digit, computed over the prefix and amount digits
    // before it.
    val digit1 = block1.takeLast(1).toIntOrNull() ?: return null // control digit 1
    if (checkDigit(block1.dropLast(1)) != digit1) return null

    var amount: String? = null
    if (block1.length > 3) {
        val offset = 2
        val text = block1.substring(offset)
        // The digits between the prefix and the check digit are the amount in hundredths. For
        // "0100003949753" they are "0000394975", which is formatted as "3949.75".
        val amountNum = text.dropLast(1).toDouble()
        amount = java.lang.String.format(Locale.US, "%.02f", amountNum / 100)
    } else {
        if (!hasAmount) return null
    }

    val block2 = blocks[1]
    var reference: String
    var account: String

    val split = block2.split("+")
    // Without "+", block2 must be exactly 36 characters: the first 27 are the reference and the
    // last 9 are the account.
    if (split.size == 1) { // fallback
        if (block2.length != 36) return null
        reference = block2.take(27)
        account = block2.takeLast(9)
    } else {
        reference = split[0]
        account = split[1]
    }

    // The reference and the account each end in their own check digit over the digits before it.
    val digit2 = reference.takeLast(1).toIntOrNull() ?: return null // control digit 2
    if (digit2 != checkDigit(reference.dropLast(1))) return null
    if ((account.takeLast(1).toIntOrNull() ?: return null) != checkDigit(account.dropLast(1))) return null

    return ScanEsrCode(
        UUID.randomUUID().toString(),
        ScanPayloadType.esr,
        trimmed,
        trimmed,
        transType,
        currency,
        reference,
        account,
        digit2,
        digit1,
        amount
    )
}

fun ScanEsrCode.formattedReference(): String {
    var restRef = refNum
    var formattedRef = ""

    while (restRef.isNotEmpty()) {
        // Groups are cut from the right, so only the leftmost group can be shorter. For example,
        // "123456789012" becomes "12 34567 89012 ", with a trailing space.
        val chunk = restRef.takeLast(5) //Last 5 characters
        restRef = restRef.dropLast(chunk.length) //Everything without "chunk" (last 5 characters)
        formattedRef = "$chunk $formattedRef"
    }
    return formattedRef
}

fun ScanEsrCode.formattedAccount(): String {
    // Only 9-character accounts are formatted, in a 2-6-1 pattern: "010001234" becomes
    // "01-000123-4".
    if (accNum.length != 9) return accNum

    val formatted = ArrayList<String>()
    formatted.add(accNum.substring(0, 2))
    formatted.add(accNum.substring(2, 8))
    formatted.add(accNum.substring(8, 9))

    return formatted.joinToString("-")
}

fun Bitmap.addText(
    string: String,
    position: CGPoint,
    fontSize: Float = 18f,
    bold: Boolean =  false
): Bitmap {

    val paint = Paint().apply {
        color = Color.parseColor("#000000")
        alpha = 255
        isAntiAlias = true
        textSize = fontSize
    }

    val bounds = Rect()
    paint.getTextBounds(string, 0, string.length, bounds)

    // Each call draws onto a new bitmap of the same size and config and leaves the receiver
    // unchanged; position.y is the text baseline.
    val dest = Bitmap.createBitmap(width, height, config)

    val canvas = Canvas(dest)
    canvas.drawBitmap(this, 0f, 0f, null)

    // when set, the text ends at the given x position
    if (bold) {
        canvas.drawText(string, position.x - bounds.width() , position.y, paint)
    } else {
        canvas.drawText(string, position.x, position.y, paint)
    }

    return dest
}

fun ScanEsrCode.esrImage(context: Context): Bitmap {
    // "3949.75" splits into "3949" and "75", which are drawn in separate fields; without an amount
    // both are empty.
    val amount = amount?.split(".") ?: listOf("", "")

    var restRef = formattedReference()
    var refLine2 = ""

    // A 27-digit reference formats to 33 characters, so its last group and trailing space ("xxxxx
    // ") move to the second line.
    if (restRef.length > 26) {
        refLine2 = restRef.takeLast(6)
        restRef = restRef.dropLast(refLine2.length)
    }

    val formattedAccount = formattedAccount()

    val image = BitmapFactory.decodeResource(context.resources, R.drawable.esr)

    return image
        // amount
        .addText(amount[0], CGPoint(139, 191), bold = true)
        .addText(amount[1], CGPoint(191, 191), bold = true)

        // reference
        .addText(restRef, CGPoint(191, 235), 10f, true)
        .addText(refLine2, CGPoint(191, 255), 10f, true)
        // account
        .addText(formattedAccount, CGPoint(105, 162), fontSize = 13f)
        // currency
        .addText(currency, CGPoint(6, 172), fontSize = 12f)
}

/**
 * Looks up the bank by account number through the shared DatabaseAccess instance.
 */
fun ScanEsrCode.bank(context: Context): DPBank? {
    return DatabaseAccess.getInstance(context).bank(this.accNum)
}

fun ScanEsrCode.string(): String {
    var text = "Reference number: ${this.refNum}"

    text += "\nAccount number: ${this.accNum}"

    // The amount line is added only when an amount was parsed.
    this.amount?.let { amount ->
        text += "\nAmount: ${this.currency} $amount"
    }

    return text
}
