/*
 * Turns scanned payment slip text into a ScanResult for a page, either from Swiss QR bill text or
 * from ESR text. Each builder returns null when its text cannot be parsed. Otherwise it fills only
 * the values that source provides, sets a fresh random id and the page id, and marks the source
 * type.
 */
package ch.abacus.docscan.model

import android.content.Context

import ch.abacus.docscan.model.metadata.ScanResult
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanQRCode

import java.util.Calendar
import java.util.GregorianCalendar
import java.util.UUID

fun ScanResultFromQr(qrCode: String, scanPage: ScanPage, context: Context): ScanResult? {
    val code = ScanQRCode.ScanQRCode(qrCode) ?: return null
    // Calendar.MONTH is zero-based, so 1 is added to make January 1.
    val vatDate = code.billInfoVatDate()?.let {
        val cal = GregorianCalendar()
        cal.time = it
        ScanResult.Date(
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH) + 1,
            cal.get(Calendar.DAY_OF_MONTH)
        )
    }
    // A new random id is made on every call, so parsing the same text twice gives results with
    // different ids.
    val id = UUID.randomUUID().toString()
    return ScanResult(
        id,
        scanPage.id,
        null,
        null,
        code.field(ScanQRCode.QRField.creditorName),
        code.field(ScanQRCode.QRField.creditorAddressStreet),
        code.field(ScanQRCode.QRField.creditorAddressPostalCode),
        code.field(ScanQRCode.QRField.creditorAddressTown),
        code.field(ScanQRCode.QRField.creditorAddressCountry) ?: "CH",
        code.field(ScanQRCode.QRField.amount),
        null,
        null,
        vatDate,
        null,
        code.billInfoVatNumber(),
        arrayListOf(),
        0,
        ScanResult.Source.qrSwiss,
        code.field(ScanQRCode.QRField.iban),
        code.field(ScanQRCode.QRField.reference),
        vatDate,
        code.creditorContact(context),
        code.debitorContact(context),
        emptyList()
    )
}

/**
 * Both an exception from ScanEsrCode and a null result give null. Only the amount, account number
 * and reference number are taken from the ESR code.
 */
fun ScanResultFromEsr(esrText: String, scanPage: ScanPage, context: Context): ScanResult? {
    val code = try {
        ScanEsrCode(esrText)
    } catch (e: Exception) { return null } ?: return null
    val id = UUID.randomUUID().toString()
    return ScanResult(
        id,
        scanPage.id,
        null,
        null,
        null,
        null,
        null,
        null,
        "CH",
        code.amount,
        null,
        null,
        null,
        null,
        null,
        arrayListOf(),
        0,
        ScanResult.Source.esr,
        code.accNum,
        code.refNum,
        null,
        null,
        null,
        emptyList()
    )
}
