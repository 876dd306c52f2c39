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
        // A layout from the application configuration takes precedence and is made immutable.
        DashboardLayout layout = appConfigUtils.getDashboardLayout();

        if (layout != null) {
            layout.setMutable(false);
        } else {
            LocalAccountConfig.Dashboard dashboard = accountManager.getLocalConfiguration(account).dashboard;

            if (dashboard != null) {
                layout = dashboard.layout;
            }

            // A stored layout with a different version is discarded.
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

        // Tiles fill the grid in call order: (0,0), (1,0), (0,1), and so on.
        layout.addTile(abaCliKTileProvider.provideStatic(account, "{155A9844-740F-4C3C-86F2-19A95B32620D}"));
        layout.addTile(abaCliKTileProvider.provideStatic(account, "{9358F84D-9DEF-4833-AC9F-D5924A6F40E1}"));
        layout.addTile(abaCliKTileProvider.provideStatic(account, "{E71D900F-E4E4-4CB8-B2EA-F3AE4B1942FE}"));
        // A null account gets only the first three tiles.
        if (account != null) {
            if (account.getTypeEnum() != AbaCliKAccount.Type.ABANINJA) {
                layout.addTile(abaCliKTileProvider.provideStatic(account, "{968A9F57-C238-4E1C-9EC7-E6F118061DF5}"));
            }
            if (account.getDeepboxAccount() != null) {
                layout.addTile(abaCliKTileProvider.provideStatic(account, "{D4CF4CD0-9203-456B-BC99-98DDD993B7C9}"));
            }
            if (account.getTypeEnum() != AbaCliKAccount.Type.ABANINJA) {
                // This tile starts among the invisible tiles.
                layout.trashTile(abaCliKTileProvider.provideStatic(account, "{62CEF364-9219-4FC3-B0CA-58395A4BE46B}"));
            }
        }

        process(account, layout);

        return layout;
    }

    private void process(final AbaCliKAccount account, DashboardLayout layout) {
        // Keep track of the dynamic tiles to not remove them
        List<DashboardTile> dynamicTiles = new ArrayList<>();

        List<DashboardTileProvider> providers = Arrays.asList(abaCliKTileProvider, abaInboxTileProvider);

        // Update the dynamic tiles already in the layout and add the others
        for (DashboardTileProvider provider : providers) {
            // Dynamic tiles already in the layout are replaced; new ones fill the first gap.
            for (DashboardTile tile : provider.provideDynamic(account)) {
                dynamicTiles.add(tile);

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
