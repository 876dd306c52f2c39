/*
 * Shows one process data record and lets the user start an add or edit process for the part of the
 * record currently selected. The record comes from the "ProcessDataRecord" intent extra and the
 * root path from "Path". Both are handed to the inherited displayDataRecord on each refresh. The
 * options menu shows "new" and "edit" only when the schema for the current path names a system
 * process for them. Choosing one loads that process definition and starts EssProcessActivity for a
 * result.
 */
package ch.abacus.android.abainbox.activities.ess.mydata;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abainbox.activities.peng.datarecord.ProcessDataRecordActivity;
import ch.abacus.android.abainbox.activities.peng.datarecord.ProcessDataUtil;
import ch.abacus.android.abainbox.data.ProcessDefinition;
import ch.abacus.android.abainbox.services.peng.ProcessEngineSyncTask;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataRecord;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataSchema;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;
import ch.abacus.android.abainbox.util.Constants;
import ch.abacus.android.abainbox.util.StringUtil;
import ch.abacus.android.abainbox.util.ViewUtil;

import com.google.gson.Gson;

import org.koin.java.KoinJavaComponent;

/**
 * Diese Klasse zeigt einen Datensatz an, der von ABAINBOX verwaltet wird.
 */
public class EssMyDataActivity extends ProcessDataRecordActivity {

    /**
     * Container that displayDataRecord renders the record into on each refresh.
     */
    @BindView(ch.abacus.android.abaclik2.R.id.activity_ess_my_data_layout_fragment)
    ViewGroup m_LayoutFragment;

    AbaCliKAccountManager m_AccountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);

    private String restoredPath;
    /**
     * Root path from the "Path" extra, passed to displayDataRecord as the starting point of the
     * displayed record.
     */
    private String rootPath;

    Gson m_Gson = KoinJavaComponent.get(Gson.class);
    ProcessDefinitionStore m_ProcessDefinitionStore = KoinJavaComponent.get(ProcessDefinitionStore.class);

    ProcessDefinition m_ProcessDefinition;

    /**
     * Kept so updateMenu can change item visibility after the shown fragment changes; stays null
     * until onCreateOptionsMenu runs, and updateMenu does nothing until then.
     */
    Menu m_Menu;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ess_my_data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootPath = getIntent().getStringExtra("Path");

    }

    @Override
    protected void onRefresh() {
        super.onRefresh();

        // The record is read from the launching intent on every refresh; without that extra
        // nothing is displayed.
        ProcessDataRecord processDataRecord = (ProcessDataRecord) getIntent().getSerializableExtra("ProcessDataRecord");

        if (processDataRecord != null) {
            displayDataRecord(m_LayoutFragment, R.color.accent_ess, processDataRecord, rootPath, true);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ess_my_data, menu);
        m_Menu = menu;
        updateMenu();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Schemas are looked up by the current path with its selectors removed, the same lookup
        // updateMenu uses to decide which items are visible.
        String selectedPath = ProcessDataUtil.removeSelectorsFromPath(getCurrentPath());

        ProcessDataSchema selectedSchema = getDataRecord().getSchema(selectedPath);

        int itemId = item.getItemId();
        // Both the home button and onBackPressed go through the inherited goBack, so navigation
        // inside the record is undone before the activity is left.
        if (itemId == android.R.id.home) {
            goBack();
            return true;
        } else if (itemId == R.id.action_new) {

            // A missing schema consumes the click without doing anything; updateMenu normally
            // keeps this item hidden in that case.
            if (selectedSchema == null) {
                return true;
            }

            startSystemProcess(selectedSchema.getSystemProcessAdd());
            return true;
        } else if (itemId == R.id.action_edit) {

            if (selectedSchema == null) {
                return true;
            }

            startSystemProcess(selectedSchema.getSystemProcessEdit());
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so the "go back" transition replaces the default exit
        // animation.
        ViewUtil.applyTransitionsGoBack(this);
    }


    /**
     * starting the default process for the item
     */
    private void startSystemProcess(String systemProcess) {
        // The definition is resolved by system-process name for the current account; an unknown
        // name returns silently. Otherwise the account name and the definition's server id are the
        // only data passed on, and the result arrives under REQUEST_START_ESS_PROCESS.
        AbaCliKAccount account = getAccount();

        ProcessDefinition process = m_ProcessDefinitionStore.loadSystemProcess(getAccount(), systemProcess);
        if (process == null) {
            return;
        }

        // starting the loading of the ui-component
        Intent processIntent = new Intent(this, EssProcessActivity.class);
        processIntent.putExtra("AccountName", account.getName());
        processIntent.putExtra(ProcessEngineSyncTask.EXTRA_PROCESS_DEFINITION_SERVER_ID, process.getIdOnServer());
        startActivityForResult(processIntent, Constants.REQUEST_START_ESS_PROCESS);
    }


    @Override
    protected void buildAndShowNewFragment(int oldParentHeightContainer, int newParentHeightContainer) {
        super.buildAndShowNewFragment(oldParentHeightContainer, newParentHeightContainer);
        // A new fragment can change the current path, so item visibility is recomputed after each
        // one is built.
        updateMenu();
    }

    private void updateMenu() {
        if (m_Menu == null) {
            return;
        }

        // Both items are hidden first, so a path without a schema leaves neither visible.
        m_Menu.findItem(R.id.action_new).setVisible(false);
        m_Menu.findItem(R.id.action_edit).setVisible(false);

        String selectedPath = ProcessDataUtil.removeSelectorsFromPath(getCurrentPath());
        ProcessDataSchema selectedSchema = getDataRecord().getSchema(selectedPath);

        if (selectedSchema == null) {
            return;
        }

        String newProcessName = selectedSchema.getSystemProcessAdd();
        // Each action is offered only when its process name is not blank.
        m_Menu.findItem(R.id.action_new).setVisible(!StringUtil.isBlank(newProcessName));

        String editProcessName = selectedSchema.getSystemProcessEdit();
        m_Menu.findItem(R.id.action_edit).setVisible(!StringUtil.isBlank(editProcessName));

    }
}
