/*
 * Enumerates data type constants, each built from a string identifier.
 */
package ch.abacus.docscan.ux.main

enum class DataTypeId(id: String) {
        idPdf("ID_PDF"), idPng("ID_PNG"), idJpg("ID_JPEG"), idJfif("ID_JFIF"), idUnknown("ID_UNKNOWN"),
    }
