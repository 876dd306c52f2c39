/*
 * Holds one tile shortcut: chosen action id and category, keyed by tile id.
 */
package ch.abacus.android.abaclik3.utils.tileShortcut

import ch.abacus.android.abaclik3.modules.fabFavorites.BottomSheetDialogFabFavorites

data class TileShortcutItem(var id: Long = 0, var tileId: String = "", var fabCategory: BottomSheetDialogFabFavorites.FabCategories? = null) {}
