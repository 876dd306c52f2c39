/*
 * Hosts the employee self-service screen for the account named in the launching intent. onCreate
 * registers a task listener that shows a progress bar, loads the account from the "AccountName"
 * extra, and builds a tab pager from two self-service function lookups. The edit menu action opens
 * SelectSystemProcessFragment, and its onStartNewProcess callback starts EssProcessActivity for
 * the chosen system process. onRefresh forwards to the fragment on the current page, and onDestroy
 * removes the task listener from the shared TaskManager.
 */
package ch.abacus.android.abainbox.activities.ess;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.sync.events.SyncFinishedEvent;
import ch.abacus.android.abaclik2.widget.TabBar;
import ch.abacus.android.abaclik3.base.BaseFragment;
import ch.abacus.android.abainbox.activities.ess.mydata.EssProcessActivity;
import ch.abacus.android.abainbox.data.ProcessDefinition;
import ch.abacus.android.abainbox.services.peng.ProcessEngineSyncTask;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;
import ch.abacus.android.abainbox.util.Constants;
import ch.abacus.android.abainbox.util.SelfServiceFunction;
import ch.abacus.android.lib.manager.task.TaskManager;

import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.koin.java.KoinJavaComponent;

public class EssActivity extends AbaCliKActivity implements SelectSystemProcessFragment.SelectSystemProcessListener {

	@BindView(ch.abacus.android.abaclik2.R.id.tabPager)
    ViewPager m_ViewPager;

    @BindView(ch.abacus.android.abaclik2.R.id.progressBar)
    ProgressBar m_ProgressBar;

    @BindView(ch.abacus.android.abaclik2.R.id.tabBar)
    TabBar m_tabBar;

	/**
	 * Created in onCreate; onRefresh asks it for the fragment at the pager's current position.
	 */
	EssPagerAdapter m_PagerAdapter;

    private SelectSystemProcessFragment dialogFragment;

    AbaCliKAccount m_Account;
    /**
     * These are resolved from Koin when the activity instance is constructed, before onCreate
     * runs.
     */
    AbaCliKAccountManager m_AccountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
    ProcessDefinitionStore m_DefinitionStore = KoinJavaComponent.get(ProcessDefinitionStore.class);
    TaskManager m_TaskManager = KoinJavaComponent.get(TaskManager.class);
    private Menu m_Menu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Counts tasks owned by this activity that are scheduled but not yet ended. For example,
        // two SCHEDULED events give 2 and keep the bar visible, one ENDED gives 1, and the second
        // ENDED gives 0 and hides the bar. Other events leave the count alone but still reapply
        // the visibility.
        taskListener = new TaskManager.TaskListener() {

            int activeLoaders = 0;

            @Override
            public void onTaskEvent(Event event, TaskManager.TaskDescriptor descriptor, Object result, Throwable error) {
                // The listener sits on the shared TaskManager, so the identity check skips tasks
                // owned by anything else.
                if (descriptor.getOwner() == EssActivity.this) {
                    switch (event) {
                        case SCHEDULED: activeLoaders++; break;
                        case ENDED: activeLoaders--; break;
                    }

                    if (activeLoaders > 0) {
                        // Resetting max and progress before switching to indeterminate clears any
                        // determinate state left on the bar.
                        m_ProgressBar.setMax(1);
                        m_ProgressBar.setProgress(0);
                        m_ProgressBar.setIndeterminate(true);
                        m_ProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the bar's layout space, so the content
                        // does not shift when loading stops.
                        m_ProgressBar.setVisibility(View.INVISIBLE);
                    }
                }
            }
        };

        m_TaskManager.addTaskListener(taskListener);

		Intent intent = getIntent();
        String androidAccountName = intent.getStringExtra("AccountName");
        // The same extra key is used when launching EssProcessActivity in onStartNewProcess.
        m_Account = m_AccountManager.loadBySystemAccountName(androidAccountName);

        // The adapter receives this activity plus the results of two lookups on the loaded
        // account, for employee data browsing and for the dossier employee browser.
        m_PagerAdapter = new EssPagerAdapter(this, m_AccountManager.getSelfServiceFunction(m_Account, SelfServiceFunction.employeeDataBrowse, false),m_AccountManager.getSelfServiceFunction(m_Account, SelfServiceFunction.dossierEmployeeBrowser, false));

		setTitle(m_Account.getName());

		m_ViewPager.setAdapter(m_PagerAdapter);
		// Attached after setAdapter, so the tab bar sees the adapter's pages.
		m_tabBar.attachTo(m_ViewPager);
	}


    /**
     * Returns null until onCreateOptionsMenu has run.
     */
    public Menu getMenu() {
        return m_Menu;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ess;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ess, menu);
        m_Menu = menu;
        // The edit action starts hidden. Nothing in this class shows it again, but getMenu hands
        // the menu out.
        m_Menu.findItem(R.id.action_edit).setVisible(false);
        return true;
    }


    public AbaCliKAccount getAccount() {
        return m_Account;
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {

        // While the activity is not started, every selection is consumed here and never reaches
        // super.
        if (!isStarted()) {
            return true;
        }

		switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home: {
                finish();
                return true;
            }
            case R.id.action_edit:
                selectProcess();
                return true;
		}

        return super.onOptionsItemSelected(item);
	}

    @Override
    protected void onRefresh() {
        super.onRefresh();

        // Only the fragment on the visible page is refreshed.
        BaseFragment currentFragment = m_PagerAdapter.getItem(m_ViewPager.getCurrentItem());

        // Refreshes only a fragment whose lifecycle is CREATED, STARTED or RESUMED, which excludes
        // INITIALIZED and DESTROYED.
        if (currentFragment != null && Arrays.asList(Lifecycle.State.CREATED, Lifecycle.State.STARTED, Lifecycle.State.RESUMED)
                                             .contains(currentFragment.getLifecycle().getCurrentState())) {
            currentFragment.refresh();
        }
    }

    private TaskManager.TaskListener taskListener;

    /**
     * Shows the picker tagged with its class name; the user's choice comes back through
     * onStartNewProcess.
     */
    private void selectProcess() {

        SelectSystemProcessFragment fragment = new SelectSystemProcessFragment();

        fragment.show(getSupportFragmentManager(), SelectSystemProcessFragment.class.getName());
    }

    @Override
    public void onStartNewProcess(String id) {
        // If no system process with this id exists for the account, nothing happens.
        ProcessDefinition process = m_DefinitionStore.loadSystemProcess(m_Account, id);

        if (process != null) {
            Intent intent = new Intent(this, EssProcessActivity.class);
            intent.putExtra("AccountName", process.getAccount().getAndroidAccountId());
            intent.putExtra(ProcessEngineSyncTask.EXTRA_PROCESS_DEFINITION_SERVER_ID, process.getIdOnServer());

            // The request code is Constants.REQUEST_START_ESS_PROCESS; this class does not
            // override onActivityResult.
            startActivityForResult(intent, Constants.REQUEST_START_ESS_PROCESS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addTaskListener in onCreate, so the shared manager stops calling into this
        // destroyed activity.
        m_TaskManager.removeTaskListener(taskListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncFinishedEvent event) {
    }

}
