/*
 * Drives the dashboard tiles of the four AbaInboxTiles types. A refresh fills a tile's text views
 * from the account, and a click opens the screen that matches the tile type. Each callback first
 * reads the type stored in the tile's properties, so it only handles tiles set up through
 * AbaInboxTiles.init. Device process tiles also carry a process server id, which is looked up in
 * the process definition store for the title and passed on when a process is started. The
 * preference, timer and add callbacks do nothing.
 */
package ch.abacus.android.abainbox.dashboard;

import android.app.ActivityOptions;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.dashboard.DashboardTile;
import ch.abacus.android.abaclik2.dashboard.DashboardTileListener;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik3.utils.TransitionUtilsKt;
import ch.abacus.android.abainbox.activities.ess.EssActivity;
import ch.abacus.android.abainbox.activities.mydata.MyDataActivity;
import ch.abacus.android.abainbox.activities.mytime.MyTimeActivity;
import ch.abacus.android.abainbox.activities.peng.StartProcessActivity;
import ch.abacus.android.abainbox.data.ProcessDefinition;
import ch.abacus.android.abainbox.services.peng.ProcessEngineSyncTask;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;

import com.google.common.base.Verify;

import org.koin.java.KoinJavaComponent;

public class AbaInboxTileListener implements DashboardTileListener {

    public AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);

    ProcessDefinitionStore processDefinitionStore = KoinJavaComponent.get(ProcessDefinitionStore.class);

    @Override
    public void onRefresh(AbaCliKAccount account, View tileView, DashboardTile tile) {
        // Tiles without a readable type are ignored, and readType has already logged any parse
        // failure.
        AbaInboxTiles.Type type = AbaInboxTiles.readType(tile);
        if (type == null) {
            return;
        }
        // Without an account only the employee-account label is set, to the unknown-account text,
        // whatever the tile type; the type-specific views stay unchanged.
        if (account == null) {
            TextView tv = tileView.findViewById(R.id.tile_employee_account);
            if (tv != null) {
                tv.setText(tv.getContext().getString(ch.abacus.abaclik3.R.string.unknown_account));
            }
            return;
        }
        switch (type) {
            case EssOverview: {
                TextView tv = tileView.findViewById(R.id.tile_employee_account);
                if (tv != null) {
                    tv.setText(account.getName());
                }
            }
            break;
            case DeviceProcess: {
                TextView tv = tileView.findViewById(R.id.tile_device_process_title2);
                if (tv != null) {
                    tv.setText(account.getName());
                }
                tv = tileView.findViewById(R.id.tile_device_process_title3);
                if (tv != null) {
                    // The process server id saved in the tile is resolved against this account's
                    // stored definitions, and a null result falls back to the unknown-process
                    // text.
                    String serverId = tile.getProperty(AbaInboxTiles.KEY_DEVICE_PROCESS);
                    ProcessDefinition processDefinition = processDefinitionStore.loadByServerId(account, serverId);
                    if (processDefinition != null) {
                        tv.setText(processDefinition.getName());
                    } else {
                        tv.setText(tv.getContext().getString(ch.abacus.abaclik3.R.string.unknown_process));
                    }
                }
            }
            // The process tile has no "me" view.
            break;
            case MyData:
            case MyTime: {
                // MyData and MyTime both look up the view with id "me", which is hidden when the
                // account manager returns no text for the account.
                String me = accountManager.getMeAsString(account);
                TextView tvMe = tileView.findViewById(R.id.me);
                if (null == me) {
                    tvMe.setVisibility(View.GONE);
                } else {
                    tvMe.setText(me);
                    tvMe.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onRefreshPreferences(View tileView, boolean enabled, boolean humanVisible, boolean autoRefresh) {
    }

    @Override
    public void onRefreshTimer(AbaCliKAccount account, View tileView, DashboardTile tile) {
    }

    @Override
    public void onClickOpen(AbaCliKAccount account, View tileView, DashboardTile tile) {
        AbaInboxTiles.Type type = AbaInboxTiles.readType(tile);
        // Unlike onRefresh, a click on a tile without a type fails here with Guava's
        // VerifyException.
        Verify.verifyNotNull(type);
        // The tile id becomes the view's transition name, so it can be passed along as the
        // "transition_name" extra together with the transition options below.
        ViewCompat.setTransitionName(tileView, tile.getId());
        ActivityOptions options = TransitionUtilsKt.provideTransitionOptions(tileView);
        Intent intent;
        switch (type) {
            case EssOverview:
                intent = new Intent(tileView.getContext(), EssActivity.class);
                break;
            case DeviceProcess:
                intent = new Intent(tileView.getContext(), StartProcessActivity.class);
                // The started screen gets the process server id under the sync task's extra key.
                intent.putExtra(ProcessEngineSyncTask.EXTRA_PROCESS_DEFINITION_SERVER_ID, tile.getProperty(AbaInboxTiles.KEY_DEVICE_PROCESS));
                break;
            case MyData:
                intent = new Intent(tileView.getContext(), MyDataActivity.class);
                break;
            case MyTime:
                intent = new Intent(tileView.getContext(), MyTimeActivity.class);
                break;
            // Only reached if an enum constant is added without a case here; it also lets the
            // compiler treat intent as always assigned.
            default:
                throw new IllegalArgumentException("unknwon type" + type);
        }
        // With no account the click is ignored and nothing is started.
        if (account != null) {
            intent.putExtra("AccountName", account.getAndroidAccountId());
            // When transition options are available, the transition name travels with the intent
            // and the options bundle; otherwise the activity starts without them.
            if (options != null) {
                intent.putExtra("transition_name", ViewCompat.getTransitionName(tileView));
                tileView.getContext().startActivity(intent, options.toBundle());
            } else {
                tileView.getContext().startActivity(intent);
            }
        }
    }

    @Override
    public void onClickAdd(AbaCliKAccount account, View tileView, DashboardTile tile) {

    }

    @Override
    public boolean onLongClickAdd(AbaCliKAccount account, View tileView, DashboardTile tile) {
        return false;
    }
}
