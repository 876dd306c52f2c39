package ch.abacus.android.abaclik3.libs.data

data class TriggerItem (
    var id: Long? = null,
    var entryTrigger: Type = Type.MANUAL,
    var exitTrigger: Type = Type.MANUAL
) {
    enum class Type(val id: Int) {
        BARCODE(0) ,
        GEOFENCE(2) ,
        NFC(3) ,
        MANUAL (4);

        companion object {
            /**
             * Null or unknown ids, including 1, which no type uses, fall back to MANUAL instead of
             * failing.
             */
            fun fromId(integer: Int?): Type {
                for (type in values()) {
                    if (integer != null && type.id == integer) {
                        return type
                    }
                }
                return MANUAL
            }
        }
    }
}
