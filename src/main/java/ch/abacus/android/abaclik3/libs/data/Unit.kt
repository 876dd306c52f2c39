package ch.abacus.android.abaclik3.libs.data

class Unit {
    enum class Type(val id: Int, private val code: String) {
        /**
         * getCode returns this placeholder text as it is, not an actual currency code.
         */
        CURRENCY(2, "{currency}"),

        D(3, "d"),
        H(1, "h"),
        MIN(4, "min"),
        KM(5, "km"),
        _1(0, "1");

        fun getCode(): String {
            return code
        }
    }
}
