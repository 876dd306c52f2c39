package ch.abacus.android.abaclik3.libs.data

import ch.abacus.android.abaclik3.libs.helpers.Account

/**
 * The account an item belongs to, as the screens show it. Serialized with Gson (AccountListTypeToken).
 */
class AccountItem {
    var id: Long = 0
    var name: String? = null
    var type: Account.Type? = null
    var description: String? = null
    var readOnly: Boolean = false
    var isHidden: Boolean = false
}
