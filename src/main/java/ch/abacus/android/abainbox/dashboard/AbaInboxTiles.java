/*
 * Defines how an inbox tile records what it is: a type name, account identifiers and, for process
 * tiles, a process server id, all stored as string properties of the DashboardTile. init writes
 * these properties and the layout for the type, and readType turns the type property back into an
 * enum constant.
 */
package ch.abacus.android.abainbox.dashboard;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.dashboard.DashboardTile;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abainbox.data.ProcessDefinition;

public class AbaInboxTiles {
    private static final String TAG = "AbaInboxTiles";

    /**
     * Fixed tile ids: ID_MY_DATA serves the EssOverview or MyData tile and ID_MY_TIME the MyTime
     * tile, with the same value for every account.
     */
    public static final String ID_MY_DATA = "{397A1B77-A07D-4333-A410-B6843CC51872}";
    public static final String ID_MY_TIME = "{CA0D626B-868E-4104-9D43-5426602CA6B8}";

    public static final String KEY_TYPE = "type";
    public static final String KEY_ACCOUNT_AMID = "accountAmId";
    public static final String KEY_ACCOUNT_USER_ID = "accountUserId";
    public static final String KEY_DEVICE_PROCESS = "deviceProcess";

    public static Type readType(DashboardTile tile) {
        try {
            String typeLiteral = tile.getProperty(KEY_TYPE);
            if (typeLiteral == null) return null;
            // valueOf throws for a name that matches no constant; the exception is caught, logged
            // and treated like a missing type.
            return Type.valueOf(typeLiteral);
        } catch (Exception ex) {
            ex.printStackTrace();
            AbaLog.Companion.e(TAG, "error restoring tile", ex);
        }
        return null;
    }

    /**
     * Constant names are the stored values, so renaming one makes saved tiles of that type
     * unreadable.
     */
    public enum Type {
        EssOverview(R.layout.tile_ess),
        DeviceProcess(R.layout.tile_device_process),
        MyData(R.layout.tile_my_data),
        MyTime(R.layout.tile_my_time),
        ;
        private final int layout;

        Type(int layout) {
            this.layout = layout;
        }

        public int getLayout() {
            return layout;
        }
    }

    public static void init(DashboardTile tile, Type type, AbaCliKAccount account) {
        tile.setLayout(type.getLayout());

        tile.setProperty(KEY_TYPE, type.toString());
        tile.setProperty(KEY_ACCOUNT_AMID, account.getVerificationCode());
        tile.setProperty(KEY_ACCOUNT_USER_ID, account.getRemoteUserId());
    }

    public static void init(DashboardTile tile, ProcessDefinition processDefinition) {
        init(tile, Type.DeviceProcess, processDefinition.getAccount());
        tile.setProperty(KEY_DEVICE_PROCESS, processDefinition.getIdOnServer());
    }
}
