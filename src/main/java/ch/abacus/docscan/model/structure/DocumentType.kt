package ch.abacus.docscan.model.structure

enum class DocumentType(val rawValue: Int) {
    unknown(0),
    receipt(1),
    invoice(2),
    other(3);

    companion object {
        /**
         * Null for a value no type has.
         */
        operator fun invoke(value: Int) = values().firstOrNull { it.rawValue == value }
    }
}
