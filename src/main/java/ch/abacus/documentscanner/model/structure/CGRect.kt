package ch.abacus.documentscanner.model.structure

/**
 * A rectangle given by its top-left corner and its size.
 */
data class CGRect(val origin: CGPoint, val size: CGSize) {

    companion object {
        val zero: CGRect
            get() = CGRect(CGPoint.zero, CGSize.zero)

        /**
         * The "no rectangle" value: its size is NaN, so isNil() is true and a union starts from it.
         */
        val nil: CGRect
            get() = CGRect(CGPoint.zero, CGSize(Float.NaN, Float.NaN))
    }
}
