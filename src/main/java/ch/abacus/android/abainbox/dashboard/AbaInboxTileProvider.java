/*
 * Builds the dashboard tiles for an account, and gives saved tiles their layout and listener back.
 * provideDynamic uses the account's self-service functions, configuration properties and server
 * feature flags to decide which of the EssOverview, MyData and MyTime tiles exist. It then adds
 * one tile for each matching stored device process definition. Every tile from this provider gets
 * the same listener instance, taken from Koin. No static tiles are provided.
 */
package ch.abacus.android.abainbox.dashboard;

import ch.abacus.android.abaclik2.dashboard.DashboardTile;
import ch.abacus.android.abaclik2.dashboard.DashboardTileProvider;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abainbox.data.ProcessDefinition;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;
import ch.abacus.android.abainbox.util.ConfigurationProperty;
import ch.abacus.android.abainbox.util.SelfServiceFunction;
import ch.abacus.android.abainbox.util.ServerFeature;
import ch.abacus.android.abainbox.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.koin.java.KoinJavaComponent;

public class AbaInboxTileProvider implements DashboardTileProvider {

    ProcessDefinitionStore processDefinitionStore = KoinJavaComponent.get(ProcessDefinitionStore.class);
    public AbaCliKAccountManager abaCliKAccountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);

    AbaInboxTileListener listener = KoinJavaComponent.get(AbaInboxTileListener.class);

    @Override
    public boolean restore(DashboardTile tile) {
        boolean valid = false;
        // A saved tile is accepted only if its stored type still names an enum constant; its
        // layout and listener are then set again from that type.
        AbaInboxTiles.Type type = AbaInboxTiles.readType(tile);
        if (type != null) {
            valid = true;
            tile.setLayout(type.getLayout());
            tile.setListener(listener);
        }
        return valid;
    }

    @Override
    public boolean isStatic(DashboardTile tile) {
        return false;
    }

    @Override
    public DashboardTile provideStatic(AbaCliKAccount account, String uuid) {
        return null;
    }

    private static String newID(AbaInboxTiles.Type type, AbaCliKAccount account) {
        // Builds ids such as "DeviceProcess:u1" from the enum name and the account's remote user
        // id; only the overload below uses it.
        return type + ":" + account.getRemoteUserId();
    }

    private static String newID(ProcessDefinition processDefinition) {
        // Appends the process server id, for example "DeviceProcess:u1:p7", so each process tile
        // of an account has its own id.
        return newID(AbaInboxTiles.Type.DeviceProcess, processDefinition.getAccount()) +
                ":" + processDefinition.getIdOnServer();
    }

    @Override
    public List<DashboardTile> provideDynamic(AbaCliKAccount account) {
        List<DashboardTile> set = new ArrayList<>();

        // Either employee self-service function enables the EssOverview tile; both default to off.
        boolean featureFlagEmployee =
                abaCliKAccountManager.getSelfServiceFunction(account, SelfServiceFunction.employeeDataBrowse, false) ||
                        abaCliKAccountManager.getSelfServiceFunction(account, SelfServiceFunction.dossierEmployeeBrowser, false);

        boolean featureFlagMyData = abaCliKAccountManager.getConfigurationProperty(account, ConfigurationProperty.handlerEssActive, true);

        // The HandlerEssTile feature decides between the EssOverview tile and the MyData and
        // MyTime tiles.
        boolean isAtLeastVersion8_2 = abaCliKAccountManager.getFeature(account, ServerFeature.HandlerEssTile, false);

        // The two ESS branches below exclude each other through this flag, so at most one tile
        // uses ID_MY_DATA.
        if (featureFlagEmployee && !isAtLeastVersion8_2) {
            DashboardTile tileEss = new DashboardTile();
            AbaInboxTiles.init(tileEss, AbaInboxTiles.Type.EssOverview, account);
            tileEss.setId(AbaInboxTiles.ID_MY_DATA);
            tileEss.setListener(listener);
            set.add(tileEss);
        }

        if (featureFlagMyData && isAtLeastVersion8_2) {
            DashboardTile tileEss = new DashboardTile();
            AbaInboxTiles.init(tileEss, AbaInboxTiles.Type.MyData, account);
            tileEss.setId(AbaInboxTiles.ID_MY_DATA);
            tileEss.setListener(listener);
            set.add(tileEss);
        }

        // MyTime depends only on the server feature, not on any self-service flag.
        if (isAtLeastVersion8_2) {
            DashboardTile tileTime = new DashboardTile();
            AbaInboxTiles.init(tileTime, AbaInboxTiles.Type.MyTime, account);
            tileTime.setId(AbaInboxTiles.ID_MY_TIME);
            tileTime.setListener(listener);
            set.add(tileTime);
        }

        for (ProcessDefinition processDefinition : processDefinitionStore.loadAll(account)) {
            // Only definitions with the device context and no system process become tiles; a null
            // context does not match, because equals is called on the literal.
            if ("atk-mobile_device".equals(processDefinition.getContext()) &&
                    StringUtil.isBlank(processDefinition.getSystemProcess())) {
                DashboardTile tileProcess = new DashboardTile();
                AbaInboxTiles.init(tileProcess, processDefinition);
                tileProcess.setId(newID(processDefinition));
                tileProcess.setListener(listener);
                set.add(tileProcess);
            }
        }

        return set;
    }
}
