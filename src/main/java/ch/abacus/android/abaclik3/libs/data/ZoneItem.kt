/*
 * Holds one zone record with local and remote ids, duration bounds and enabled flags, plus the
 * numeric codes of scan types.
 */
package ch.abacus.android.abaclik3.libs.data

data class ZoneItem(
    var id: Long? = null,
    var accountId: Long = 0L,
    var remoteId: String? = null,
    var ordinal: Int? = null,
    var comment: String? = null,
    var maxDuration: Long? = null,
    var minDuration: Long? = null,
    var name: String? = null,
    var number: String? = null,
    var deleted: Boolean = false,
    var enabled: Boolean = false,
    var enabledLocally: Boolean? = null
) {
    enum class Type(val id: Int) {
        BARCODE(0),
        GEOFENCE(2),
        NFC(3),
        MANUAL(4),
        STATUS_CHANGE(10),
        CONFLICT_RESOLUTION(20);

        companion object {
            /**
             * Ids skip values, so an unmatched id such as 1 makes first throw
             * NoSuchElementException.
             */
            infix fun fromId(id: Int) = values().first { it.id == id }
        }
    }

}
