/*
 * Reads and writes the current account's list of tile shortcuts kept by AbaCliKAccountManager,
 * where each entry links a dashboard tile id to an action id and category. openBottomSheetDialog
 * shows the picker with the tile's current choice checked. shortCutSelected stores a chosen item
 * by replacing or appending it, then writes the list back and updates the account.
 * shortcutButtonClicked runs the stored action, or opens the expenses list when the tile has none,
 * and getCurrentlySelectedShortcutTitle turns the stored id into a display title.
 */
package ch.abacus.android.abaclik3.utils.tileShortcut

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import ch.abacus.android.abaclik2.dashboard.DashboardTile
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.helpers.DocScanner
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import ch.abacus.android.abaclik3.modules.expenses.ExpensesListActivity
import ch.abacus.android.abaclik3.modules.fabFavorites.FabFavoritesHandler
import ch.abacus.android.abaclik3.modules.fabFavorites.OpenExpensesModeHelper
import org.koin.core.KoinComponent

object TileShortcutHandler : KoinComponent {


    fun shortcutButtonClicked(
        activity: AppCompatActivity,
        scanner: DocScanner?,
        accountManager: AbaCliKAccountManager,
        tile: DashboardTile
    ) {
        // A stored shortcut's id and category are passed on to OpenExpensesModeHelper to run that
        // action.
        getStoredTileShortcutItemToTileId(accountManager, tile)?.apply {
            OpenExpensesModeHelper.setupItemClickListener(
                id,
                fabCategory,
                activity,
                scanner,
                accountManager
            )
        } ?: run {
            // The fallback used when this tile has no stored shortcut.
            ExpensesListActivity.startActivity(activity, true)
        }
    }

    fun getCurrentlySelectedShortcutTitle(accountManager: AbaCliKAccountManager, tile: DashboardTile, dbHelper: DBHelper, activity: AppCompatActivity) : String? {
        // With no stored shortcut the id becomes 0, which matches only an action whose id is 0.
        val selectedId = getStoredTileShortcutItemToTileId(accountManager, tile)?.id ?: 0L

        // Searches the default entries plus everything loadAvailableActions returns for empty
        // lists, and yields the first title with a matching id, or null when none matches.
        return FabFavoritesHandler.getDefaultEntries(activity).apply { addAll(
            FabFavoritesHandler.loadAvailableActions(
                activity,
                accountManager,
                dbHelper,
                arrayListOf(),
                arrayListOf()
            )
        ) }.firstOrNull { it.id == selectedId }?.title
    }

    /**
     * Linear scan that returns the first entry whose tileId equals the tile's id; a null or empty
     * list gives null.
     */
    private fun getStoredTileShortcutItemToTileId(accountManager: AbaCliKAccountManager, tile: DashboardTile): TileShortcutItem? {
        val tileShortcuts = accountManager.getTileShortcuts(accountManager.currentAccount)

        if (!tileShortcuts.isNullOrEmpty()) {
            for (i in tileShortcuts.indices) {
                if (tileShortcuts[i].tileId == tile.id) {
                   return tileShortcuts[i]
                }
            }
        }
        return null
    }

    fun openBottomSheetDialog(accountManager: AbaCliKAccountManager, tile: DashboardTile, context: Context) {
        val tileShortcuts = accountManager.getTileShortcuts(accountManager.currentAccount)
        // Stays 0 when no stored entry matches the tile, so the sheet shows no check mark unless
        // an action has id 0.
        var selectedId = 0L
        if (!tileShortcuts.isNullOrEmpty()) {
            for (i in tileShortcuts.indices) {
                if (tileShortcuts[i].tileId == tile.id) {
                    selectedId = tileShortcuts[i].id
                    break
                }
            }
        }

        // The cast throws ClassCastException for any Context that is not an AppCompatActivity.
        BottomSheetDialogTileShortcut(
            selectedId,
            arrayListOf(),
            context as AppCompatActivity,
            accountManager,
            tile.id
        ).show(context.supportFragmentManager, BottomSheetDialogTileShortcut.TAG)
    }

    fun shortCutSelected(accountManager: AbaCliKAccountManager, item: TileShortcutItem, context: Context) {
        val currentAccount = accountManager.currentAccount

        // The stored list is changed in place: the first entry with the same tileId is replaced,
        // otherwise the item is appended. A null list becomes a new list holding only the item.
        // For example, [A, B] with a new item for B gives [A, B'], and with an item for C gives
        // [A, B, C].
        val tileShortcuts = accountManager.getTileShortcuts(currentAccount)?.apply {
            val isAlreadyInMap = any { it.tileId == item.tileId }
            if(isAlreadyInMap){
                for (i in indices) {
                    if (get(i).tileId == item.tileId) {
                        set(i, item)
                        break
                    }
                }
            }else {
                add(item)
            }
        } ?: arrayListOf(item)

        // The list is written back first, then update is called on the account, then the toast is
        // shown.
        accountManager.setTileShortcuts(currentAccount, tileShortcuts)

        accountManager.update(currentAccount)
        AbaNotification.showToastExplicitly(context, R.string.expenses_shortcut_update)

    }

}
