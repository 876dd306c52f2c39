/*
 * Parses the text of a Swiss QR bill into a ScanQRCode and reads its values back out through
 * extension functions. The factory splits the text into lines and keeps the code only if validate
 * finds the expected type, version and trailer lines. Every other reader goes through field, which
 * uses each QRField raw value as a zero-based line index. Bill information is one line of
 * slash-delimited keys that billInfoField searches, and the date, VAT number and VAT rate readers
 * build on it. The address, description and contact builders branch on whether the address type
 * line is "S", and combine fields into display text or ScanResult.Contact values.
 */
package ch.abacus.docscan.model

import android.content.Context

import ch.abacus.docscan.model.metadata.ScanResult
import ch.abacus.docscan.model.structure.ScanQRCode

import java.text.ParseException
import java.text.SimpleDateFormat

/**
 * Written as a companion extension so callers can write ScanQRCode.ScanQRCode(text). It returns
 * null rather than a half-filled code when validation fails.
 */
fun ScanQRCode.Companion.ScanQRCode(text: String): ScanQRCode? {
    val code = ScanQRCode()
    code.rawText = text
    // Carriage returns are stripped before splitting so that CRLF and LF text give the same lines:
    // "SPC\r\n0200" becomes ["SPC", "0200"]. This must run before validate, which reads lines
    // through field.
    code.lines = text.replace("\r", "").split("\n")
    return if (code.validate()) {
        code
    } else {
        null
    }
}

/**
 * Get the field from the QR code, or null if the line is missing or empty.
 */
fun ScanQRCode.field(type: ScanQRCode.QRField): String? {
    // A QR code with fewer lines than the field's index reads as a missing field rather than
    // throwing an index error.
    return if (type.rawValue >= lines.size) {
        null
    } else {
        lines[type.rawValue].ifEmpty { null }
    }
}

/**
 * validate that some basic fields are valid
 */
fun ScanQRCode.validate(): Boolean {
    // All three checks must match exactly. A missing or empty line comes back from field as null,
    // so it also fails.
    if (field(ScanQRCode.QRField.qrType) != "SPC") {
        return false
    }
    if (field(ScanQRCode.QRField.version) != "0200") {
        return false
    }
    if (field(ScanQRCode.QRField.trailer) != "EPD") {
        return false
    }
    return true
}

fun ScanQRCode.creditorAddressStructured(): Boolean {
    return field(ScanQRCode.QRField.creditorAddressType) == "S"
}

fun ScanQRCode.debtorAddressStructured(): Boolean {
    return field(ScanQRCode.QRField.debtorAddressType) == "S"
}

fun ScanQRCode.billInfoStructured(): Boolean {
    val billInfo = field(ScanQRCode.QRField.billInformation)
    // Only bill information beginning with "//S1" counts as structured, and qrDescription prints
    // the bill information section only in that case.
    return billInfo != null && billInfo.startsWith("//S1")
}

fun ScanQRCode.billInfoField(type: ScanQRCode.BillInfoField): String? {
    val billInfo = field(ScanQRCode.QRField.billInformation)
    if (billInfo != null) {
        // A key is its raw value wrapped in slashes. If the key is "/10/", then
        // "//S1/10/ABC/11/200131" yields "ABC".
        val key = "/" + type.rawValue + "/"
        val keyIndex: Int = billInfo.indexOf(key)
        if (keyIndex == -1) {
            return null
        }
        // Keeps everything after the first occurrence of the key. The value then ends at the next
        // slash, or at the end of the line for the last key.
        val value: String = billInfo.takeLast(n = billInfo.length - (keyIndex + key.length))
        val nextFieldIndex: Int = value.indexOf("/")
        val retValue: String = if (nextFieldIndex != -1) value.take(nextFieldIndex) else value
        return if (retValue.isEmpty()) null else retValue
    } else {
        return null
    }
}

fun ScanQRCode.billInfoVoucherDate(): java.util.Date? {
    val dateString = billInfoField(ScanQRCode.BillInfoField.voucherDate)
    // "200131" parses to 31 January 2020. Text that SimpleDateFormat cannot parse gives null.
    return dateString?.let {
        try { SimpleDateFormat("yyMMdd").parse(it) } catch (e: ParseException) { null }
    }
}

/**
 * Uses the same yyMMdd parsing as the voucher date, with null for a missing or unparsable field.
 */
fun ScanQRCode.billInfoVatDate(): java.util.Date? {
    val dateString = billInfoField(ScanQRCode.BillInfoField.vatDate)
    return dateString?.let {
        try { SimpleDateFormat("yyMMdd").parse(it) } catch (e: ParseException) { null }
    }
}

fun ScanQRCode.billInfoVatNumber(): String? {
    val uidNumber = billInfoField(ScanQRCode.BillInfoField.vatNumber)
    return uidNumber?.let {
        // only 9 digit vat numbers are supported
        if (uidNumber.length != 9) {
            // Only the length is checked, not whether the characters are digits. "123456789"
            // becomes "CHE-123.456.789".
            null
        } else {
            "CHE-" + uidNumber.take(3) + "." + uidNumber.take(6).takeLast(3) + "." + uidNumber.takeLast(3)
        }
    }
}

fun ScanQRCode.billInfoVatRates(): List<Pair<java.math.BigDecimal, java.math.BigDecimal>>? {
    val allDetails = billInfoField(ScanQRCode.BillInfoField.vatDetails)
    if (allDetails != null) {
        // With several entries, "8:100;2.5:50" gives [(8, 100), (2.5, 50)].
        val detailsList: List<String> = allDetails.split(";")
        // A single entry without a colon is read as a bare rate, and its amount is the whole QR amount, or 0 if
        // that is missing. For "8" with amount "100.00" the result is (8, 100.00). If the entry is
        // not a number, the result is null.
        if (detailsList.size == 1 && !detailsList[0].contains(":")) {
            // just one entry
            return try {
                val vatRate = java.math.BigDecimal(detailsList[0])
                val vatAmount = java.math.BigDecimal(field(ScanQRCode.QRField.amount) ?: "0")
                listOf(Pair(vatRate, vatAmount))
            } catch (e: NumberFormatException) {
                null
            }
        }

        val result = arrayListOf<Pair<java.math.BigDecimal, java.math.BigDecimal>>()
        detailsList.forEach {
            // items are in format "vat rate":"vat amount"
            val vatDetail = it.split(":")
            if (vatDetail.size != 2) {
                // One entry without exactly one colon makes the whole result null, not just that
                // entry.
                return null
            }
            val entry: Pair<java.math.BigDecimal, java.math.BigDecimal>? = try {
                val vatRate = java.math.BigDecimal(vatDetail[0])
                val vatAmount = java.math.BigDecimal(vatDetail[1])
                Pair(vatRate, vatAmount)
            } catch (e: NumberFormatException) {
                null
            }
            // An entry whose rate or amount is not a number is dropped, and the remaining entries
            // are still returned.
            if (entry != null) {
                result.add(entry)
            }
        }
        // Returns null rather than an empty list when every entry was dropped.
        return if (result.isEmpty()) {
            null
        } else {
            result
        }
    } else {
        return null
    }
}

/**
 * Builds multi-line display text. Each optional header field appears only when present, while the
 * creditor and debtor headings are always written.
 */
fun ScanQRCode.qrDescription(): String {
    var desc = ""
    field(ScanQRCode.QRField.amount)?.let {
        desc += "Amount: $it\n"
    }
    field(ScanQRCode.QRField.currency)?.let {
        desc += "Currency: $it\n"
    }
    field(ScanQRCode.QRField.iban)?.let {
        desc += "IBAN: $it\n"
    }
    field(ScanQRCode.QRField.reference)?.let {
        desc += "Reference: $it\n"
    }
    desc += "Creditor:\n"
    desc += creditorDetailsString() + "\n"
    desc += "Debtor:\n"
    desc += debtorDetailsString()

    if (billInfoStructured()) {
        // Dates parsed from yyMMdd are printed back as day/month/year, so "200131" shows as
        // 31/01/2020.
        val dateFormat = SimpleDateFormat("dd/MM/yyyy")

        desc += "\nBill information:\n"
        billInfoField(ScanQRCode.BillInfoField.voucherNumber)?.let {
            desc += "Voucher number: $it\n"
        }
        billInfoVoucherDate()?.let {
            desc += "Voucher date: ${dateFormat.format(it)}\n"
        }
        billInfoVatDate()?.let {
            desc += "Vat date: ${dateFormat.format(it)}\n"
        }
        billInfoVatNumber()?.let {
            desc += "VAT number: $it\n"
        }
        billInfoField(ScanQRCode.BillInfoField.customerReference)?.let {
            desc += "Customer Reference: $it\n"
        }
        billInfoVatRates()?.forEach {
            desc += "Vat rate ${it.first}% amount: ${it.second}\n"
        }
    }
    return desc
}

fun ScanQRCode.debtorDetailsString(): String {
    var desc = ""
    field(ScanQRCode.QRField.debtorName)?.let {
        desc += "$it\n"
    }
    // Address lines come from debtorAddress. With no name and no address, the result is empty.
    desc += debtorAddress().joinToString("\n")
    return desc
}

fun ScanQRCode.creditorDetailsString(): String {
    var desc = ""
    field(ScanQRCode.QRField.creditorName)?.let {
        desc += "$it\n"
    }
    // Address lines come from creditorAddress and are joined with newlines. No trailing newline is
    // added.
    desc += creditorAddress().joinToString("\n")
    return desc
}

/**
 * Returns the creditor address from QR code in an array of lines.
 */
fun ScanQRCode.creditorAddress(): List<String> {
    val lines = mutableListOf<String>()
    // In a structured address, street and building number share one line. Postal code, town and
    // country form a second line, as in ["Hauptstrasse 1", "8000 Zurich, CH"].
    if (creditorAddressStructured()) {
        field(ScanQRCode.QRField.creditorAddressStreet)?.let { streetName ->
            val buildingNumber = field(ScanQRCode.QRField.creditorAddressBuildingNumber)
            val streetLine = if (buildingNumber != null) {
                "$streetName $buildingNumber"
            } else {
                streetName
            }
            lines.add(streetLine)
        }
        // Without a postal code, the town and country are left out of the address entirely.
        field(ScanQRCode.QRField.creditorAddressPostalCode)?.let { postalCode ->
            val townLine = field(ScanQRCode.QRField.creditorAddressTown)?.let { "$postalCode $it" } ?: postalCode
            val thirdAddressLine = field(ScanQRCode.QRField.creditorAddressCountry)?.let { "$townLine, $it" } ?: townLine
            lines.add(thirdAddressLine)
        }
    } else {
        // In an unstructured address, the street and building-number fields are each copied as a
        // line of their own, unchanged.
        field(ScanQRCode.QRField.creditorAddressStreet)?.let { streetName -> lines.add(streetName) }
        field(ScanQRCode.QRField.creditorAddressBuildingNumber)?.let { street ->
            lines.add(street)
        }
    }
    return lines
}

fun ScanQRCode.creditorContact(context: Context): ScanResult.Contact {
    // A structured address fills the contact from the six creditor fields, in the order name,
    // street, building number, postal code, town and country.
    val contact: ScanResult.Contact? = if (creditorAddressStructured()) {
        ScanResult.Contact(
            field(ScanQRCode.QRField.creditorName),
            field(ScanQRCode.QRField.creditorAddressStreet),
            field(ScanQRCode.QRField.creditorAddressBuildingNumber),
            field(ScanQRCode.QRField.creditorAddressPostalCode),
            field(ScanQRCode.QRField.creditorAddressTown),
            field(ScanQRCode.QRField.creditorAddressCountry))
    } else {
        // try a postal code lookup first
        field(ScanQRCode.QRField.creditorAddressBuildingNumber)?.let {
            if (it.isNotEmpty()) {
                // The building-number field is passed to Plz with the context. When that yields a
                // value, its postcode, name and l1Code fill the last three slots and the building
                // number is left null.
                Plz(it, context)?.let { plz ->
                    ScanResult.Contact(
                        field(ScanQRCode.QRField.creditorName),
                        field(ScanQRCode.QRField.creditorAddressStreet),
                        null,
                        plz.postcode,
                        plz.name,
                        plz.l1Code)
                }
            } else {
                null
            }
        }
    }
    // If the lookup yields nothing, the raw building-number text goes into the slot that the
    // structured case fills with the postal code.
    return contact
        ?: ScanResult.Contact(
        field(ScanQRCode.QRField.creditorName),
        field(ScanQRCode.QRField.creditorAddressStreet),
        null,
        field(ScanQRCode.QRField.creditorAddressBuildingNumber),
        null,
        null)
}

/**
 * Follows the same three steps as creditorContact, using the debtor fields: structured fields,
 * then the Plz lookup, then the raw fallback.
 */
fun ScanQRCode.debitorContact(context: Context): ScanResult.Contact {
    val contact: ScanResult.Contact? = if (debtorAddressStructured()) {
        ScanResult.Contact(
            field(ScanQRCode.QRField.debtorName),
            field(ScanQRCode.QRField.debtorAddressStreet),
            field(ScanQRCode.QRField.debtorAddressBuildingNumber),
            field(ScanQRCode.QRField.debtorAddressPostalCode),
            field(ScanQRCode.QRField.debtorAddressTown),
            field(ScanQRCode.QRField.debtorAddressCountry))
    } else {
        // try a postal code lookup first
        field(ScanQRCode.QRField.debtorAddressBuildingNumber)?.let {
            if (it.isNotEmpty()) {
                Plz(it, context)?.let { plz ->
                    ScanResult.Contact(
                        field(ScanQRCode.QRField.debtorName),
                        field(ScanQRCode.QRField.debtorAddressStreet),
                        null,
                        plz.postcode,
                        plz.name,
                        plz.l1Code
                    )
                }
            } else {
                null
            }
        }
    }
    return contact
        ?: ScanResult.Contact(
            field(ScanQRCode.QRField.debtorName),
            field(ScanQRCode.QRField.debtorAddressStreet),
            null,
            field(ScanQRCode.QRField.debtorAddressBuildingNumber),
            null,
            null)

}

/**
 * Returns the debtor address from QR code in an array of lines.
 */
fun ScanQRCode.debtorAddress(): List<String> {
    val lines = mutableListOf<String>()
    // Builds the same line layout as creditorAddress from the debtor fields.
    if (debtorAddressStructured()) {
        field(ScanQRCode.QRField.debtorAddressStreet)?.let { streetName ->
            val buildingNumber = field(ScanQRCode.QRField.debtorAddressBuildingNumber)
            val streetLine = if (buildingNumber != null) {
                "$streetName $buildingNumber"
            } else {
                streetName
            }
            lines.add(streetLine)
        }
        field(ScanQRCode.QRField.debtorAddressPostalCode)?.let { postalCode ->
            val townLine = field(ScanQRCode.QRField.debtorAddressTown)?.let { "$postalCode $it" } ?: postalCode
            val thirdAddressLine = field(ScanQRCode.QRField.debtorAddressCountry)?.let { "$townLine, $it" } ?: townLine
            lines.add(thirdAddressLine)
        }
    } else {
        field(ScanQRCode.QRField.debtorAddressStreet)?.let { streetName -> lines.add(streetName) }
        field(ScanQRCode.QRField.debtorAddressBuildingNumber)?.let { street ->
            lines.add(street)
        }
    }
    return lines
}
