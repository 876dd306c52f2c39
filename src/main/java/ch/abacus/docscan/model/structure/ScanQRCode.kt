/*
 * Defines numbered fields for a QR payment code and for its bill information, and holds the raw
 * text and a list of lines.
 */
package ch.abacus.docscan.model.structure

class ScanQRCode {

    /**
     * The rawValues run from 0 to 31 without gaps, in declaration order.
     */
    enum class QRField(val rawValue: Int){
        qrType(0),
        version(1),
        coding(2),
        iban(3),
        creditorAddressType(4),
        creditorName(5),
        creditorAddressStreet(6),
        creditorAddressBuildingNumber(7),
        creditorAddressPostalCode(8),
        creditorAddressTown(9),
        creditorAddressCountry(10),

        /**
         * These placeholders fill numbers 11 to 17, so amount and the later fields keep their
         * numbers.
         */
        unusedA1(11),
        unusedA2(12),
        unusedA3(13),
        unusedA4(14),
        unusedA5(15),
        unusedA6(16),
        unusedA7(17),

        amount(18),
        currency(19),

        debtorAddressType(20),
        debtorName(21),
        debtorAddressStreet(22),
        debtorAddressBuildingNumber(23),
        debtorAddressPostalCode(24),
        debtorAddressTown(25),
        debtorAddressCountry(26),
        referenceType(27),
        reference(28),
        unstructuredMessage(29),
        trailer(30),
        billInformation(31);


        companion object {
            /**
             * QRField(n) looks a field up by number and returns null when nothing matches. For
             * example, QRField(18) gives amount and QRField(40) gives null.
             */
            operator fun invoke(value: Int) = values().firstOrNull { value == it.rawValue }
        }
    }

    /**
     * These numbers are sparse, so a lookup such as BillInfoField(12) returns null.
     */
    enum class BillInfoField(val rawValue: Int) {
        voucherNumber(10),
        voucherDate(11),
        customerReference(20),
        vatNumber(30),
        vatDate(31),
        vatDetails(32),
        vatImportTax(33),
        conditions(40);

        companion object {
            operator fun invoke(value: Int) = values().firstOrNull { value == it.rawValue }
        }
    }

    companion object

    var rawText = ""
    var lines: List<String> = emptyList()
}
