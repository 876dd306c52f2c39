/*
 * A serializable favourite entry with defaults for every field, so it can be created empty and
 * filled in later.
 */
package ch.abacus.android.abaclik3.utils.dragAndDrop

import ch.abacus.android.abaclik3.modules.fabFavorites.BottomSheetDialogFabFavorites
import java.io.Serializable

data class FabItem(
    var id:Long=0,
    var title: String = "",
    var subTitle: String = "",
    var iconName: String = "",
    var categoryTitle: String? = null,
    var fabCategory: BottomSheetDialogFabFavorites.FabCategories? = null
) : Serializable
