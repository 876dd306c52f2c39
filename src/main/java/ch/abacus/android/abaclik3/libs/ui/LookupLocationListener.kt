/*
 * Callback receiving the EntityItem of a place chosen in a lookup.
 */
package ch.abacus.android.abaclik3.libs.ui

import ch.abacus.android.abaclik3.libs.data.EntityItem

interface LookupLocationListener {
    fun placeSelected(entity: EntityItem)
}
