/*
 * Holds one list row: its main text, an optional subtext and a drawable resource ID for its icon.
 */
package ch.abacus.android.abaclik3.libs.ui

import androidx.annotation.DrawableRes

data class ListItemModel(
    val mainText: String,
    val subText: String?,
    @param:DrawableRes val icon: Int
)
