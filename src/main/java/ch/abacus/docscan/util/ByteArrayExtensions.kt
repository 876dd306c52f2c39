/*
 * Encodes bytes as uppercase hex and checks the leading hex digits to tell PDF, PNG, JPEG and JFIF
 * data from unknown data.
 */
package ch.abacus.docscan.util

import ch.abacus.docscan.ux.main.DataTypeId

fun ByteArray.hexEncodedString( s: Int): String {
    // Only the first 1000 bytes are encoded, at two characters each.
    return this.take(1000).joinToString("") { "%02X".format(it) }
}

fun ByteArray.contentType() : DataTypeId {
    val header = this.hexEncodedString(20)
    return if (header.startsWith("25504446"))   { DataTypeId.idPdf }
    else if (header.startsWith("89504E470D0A1A0A")) { DataTypeId.idPng }
    else if (header.startsWith("FFD8FF")) { DataTypeId.idJpg }
    else if (header.startsWith("EFBFBD")) { DataTypeId.idJfif }
    else {
        DataTypeId.idUnknown
    }
}
