/*
 * Chooses the dashboard layout for an account. A layout from the application configuration wins
 * and is marked immutable; otherwise the layout saved in the account's local configuration is used
 * if its version equals DashboardLayout.VERSION, else a default is built, and either is marked
 * mutable. Both tile providers then restore each visible tile, and process merges in the
 * providers' dynamic tiles and removes tiles that are neither static for a provider nor dynamic.
 */
package ch.abacus.android.abaclik2.dashboard;

import ch.abacus.android.abaclik2.activity.account.properties.LocalAccountConfig;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.abainbox.dashboard.AbaInboxTileProvider;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.koin.java.KoinJavaComponent;

/**
 * Loads the dashboard layout from the application configuration, the local
 * account configuration, or the default layout.
 */
public class DashboardLayoutManager {
    /**
     * Fetched from Koin when the object is created, so these must be registered before
     * construction.
     */
    AbaCliKTileProvider abaCliKTileProvider = KoinJavaComponent.get(AbaCliKTileProvider.class);
    AbaInboxTileProvider abaInboxTileProvider = KoinJavaComponent.get(AbaInboxTileProvider.class);
    AppConfigUtils appConfigUtils = KoinJavaComponent.get(AppConfigUtils.class);
    Gson gson = KoinJavaComponent.get(Gson.class);

    public ItemManager itemManager;
    public AbaCliKPreferenceManager preferenceManager;
    public AbaCliKAccountManager accountManager;

    public DashboardLayoutManager() {
        preferenceManager = KoinJavaComponent.get(AbaCliKPreferenceManager.class);
        itemManager = KoinJavaComponent.get(ItemManager.class);
        accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
    }

    /**
     * Loads the dashboard layout from the application configuration, the local
     * account configuration, or the default layout.
     */
    public DashboardLayout load(final AbaCliKAccount account) {
        DashboardLayout layout = appConfigUtils.getDashboardLayout();

        if (layout != null) {
            layout.setMutable(false);
        } else {
            LocalAccountConfig.Dashboard dashboard = accountManager.getLocalConfiguration(account).dashboard;

            if (dashboard != null) {
                layout = dashboard.layout;
            }

            // A saved layout whose version differs from VERSION is discarded in favour of the
            // default.
            if (layout == null || layout.version != DashboardLayout.VERSION) {
                layout = loadDefault(account);
            }

            layout.setMutable(true);
        }

        // Let each provider restore the visible tiles
        for (DashboardTileProvider provider : Arrays.asList(abaCliKTileProvider, abaInboxTileProvider)) {
            for (DashboardTile tile : layout.getTiles(false)) {
                provider.restore(tile);
            }
        }

        // Include dynamic tiles and remove tiles that are neither static nor dynamic
        process(account, layout);

        return layout;
    }

    public DashboardLayout loadDefault(final AbaCliKAccount account) {
        DashboardLayout layout = new DashboardLayout();

        // Tiles fill the two-column grid in call order: expenses at (0,0), activities at (1,0),
        // in/out at (0,1), and timesheets, when added, at (1,1).
        layout.addTile(abaCliKTileProvider.provideStatic(account, AbaCliKTileProvider.ID_EXPENSES));
        layout.addTile(abaCliKTileProvider.provideStatic(account, AbaCliKTileProvider.ID_ACTIVITIES));
        layout.addTile(abaCliKTileProvider.provideStatic(account, AbaCliKTileProvider.ID_INOUT));
        if (account != null) {
            if (account.getTypeEnum() != AbaCliKAccount.Type.ABANINJA) {
                layout.addTile(abaCliKTileProvider.provideStatic(account, AbaCliKTileProvider.ID_TIMESHEETS));
            }
            if (account.getDeepboxAccount() != null) {
                layout.addTile(abaCliKTileProvider.provideStatic(account, AbaCliKTileProvider.ID_DEEPBOX));
            }
            if (account.getTypeEnum() != AbaCliKAccount.Type.ABANINJA) {
                // Trips goes among the hidden tiles rather than onto the grid.
                layout.trashTile(abaCliKTileProvider.provideStatic(account, AbaCliKTileProvider.ID_TRIPS));
            }
        }

        // When load falls back here, process runs twice; the second pass finds the dynamic tiles
        // present and replaces them in place.
        process(account, layout);

        return layout;
    }

    private void process(final AbaCliKAccount account, DashboardLayout layout) {
        // Keep track of the dynamic tiles to not remove them
        List<DashboardTile> dynamicTiles = new ArrayList<>();

        List<DashboardTileProvider> providers = Arrays.asList(abaCliKTileProvider, abaInboxTileProvider);

        // Update the dynamic tiles already in the layout and add the others
        for (DashboardTileProvider provider : providers) {
            for (DashboardTile tile : provider.provideDynamic(account)) {
                dynamicTiles.add(tile);

                // replaceTile matches by equality, hidden tiles first, so a known dynamic tile
                // keeps its spot and only new ones are added.
                if (!layout.replaceTile(tile)) {
                    layout.addTile(tile);
                }
            }
        }

        // Remove the tiles that are neither static nor dynamic
        for (DashboardTile tile : layout.getTiles(true)) {
            boolean isStatic = false;

            for (DashboardTileProvider provider : providers) {
                if (provider.isStatic(tile)) {
                    isStatic = true;
                    break;
                }
            }

            if (!isStatic && !dynamicTiles.contains(tile)) {
                layout.removeTile(tile);
            }
        }
    }
}
