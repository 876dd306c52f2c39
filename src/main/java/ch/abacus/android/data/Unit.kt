package ch.abacus.android.data

/**
 * A unit of a quantity: its type and, for currencies and counted things, a name (e.g. "CHF", "pc").
 */
class Unit() {
    enum class Type(@JvmField val id: Int, @JvmField val code: String, @JvmField val temporal: Boolean) {
        /**
         * getCode returns this placeholder text as it is, not an actual currency code.
         */
        CURRENCY(2, "{currency}", false),

        D(3, "d", true),
        H(1, "h", true),
        MIN(4, "min", true),
        KM(5, "km", false),
        _1(0, "1", false);

        fun getCode(): String {
            return code
        }

        companion object {
            /**
             * @throws IllegalArgumentException for an unknown id
             */
            @JvmStatic
            fun fromId(id: Int): Type = values().firstOrNull { it.id == id } ?: throw IllegalArgumentException("Unknown unit type id: $id")

            /**
             * @return the type with that code, or null
             */
            @JvmStatic
            fun forCode(code: String?): Type? = values().firstOrNull { it.code == code }
        }
    }

    lateinit var type: Type
    var name: String? = null

    constructor(type: Type, name: String?) : this() {
        this.type = type
        this.name = name
    }

    val code: String
        get() = type.code

    val descriptiveName: String?
        get() = name

    /**
     * The name, or the type's code if there is no name.
     */
    val label: String?
        get() = if (name.isNullOrBlank()) code else name

    val isTemporal: Boolean
        get() = type.temporal

    override fun toString(): String = "Unit(type=${if (::type.isInitialized) type else null}, name=$name)"
}
