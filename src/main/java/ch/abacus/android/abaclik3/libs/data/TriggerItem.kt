/*
 * Holds how a record is entered and exited, both defaulting to MANUAL.
 */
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
             * Turns a stored id back into a Type. A null id falls back to MANUAL, and so does an
             * unknown id; for example, 1 matches no constant and gives MANUAL.
             */
            fun fromId(id: Int?): Type {
                for (type in values()) {
                    if (id != null && type.id == id) {
                        return type
                    }
                }
                return MANUAL
            }
        }
    }
}
