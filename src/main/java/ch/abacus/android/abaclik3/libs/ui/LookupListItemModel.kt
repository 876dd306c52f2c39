/*
 * Immutable lookup-list row; itemId defaults to -1, optional fields null.
 */
package ch.abacus.android.abaclik3.libs.ui

data class LookupListItemModel(val itemType: ItemType, val mainText: String, val subText: String? = null, val itemId: Long = -1L, val payload: Any? = null, val unit: String? = null)
