/*
 * Lists the account's dossiers with their document counts, read from local stores. A refresh
 * triggers a sync of the inbox config and dossier-document handlers. The account comes from the
 * "AccountName" fragment argument in onViewCreated, which also builds the adapter and registers on
 * the EventBus. refresh shows the spinner, checks the network and requests the sync. A
 * SyncFinishedEvent then stops the spinner and rebuilds the list from the stores, with a 20-second
 * timer as a fallback stop. Tapping a dossier opens DossierListActivity.
 */
package ch.abacus.android.abainbox.activities.ess;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.sync.events.SyncFinishedEvent;
import ch.abacus.android.abaclik2.widget.RecyclerView;
import ch.abacus.android.abaclik3.base.BaseFragment;
import ch.abacus.android.abainbox.activities.ess.dossier.DossierListActivity;
import ch.abacus.android.abainbox.data.Dossier;
import ch.abacus.android.abainbox.services.sync.InboxConfigSyncHandler;
import ch.abacus.android.abainbox.services.sync.InboxSyncEssDossierDocumentsHandler;
import ch.abacus.android.abainbox.store.DossierDocumentStore;
import ch.abacus.android.abainbox.store.DossierStore;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.Constants;
import ch.abacus.android.abainbox.util.WidgetUtil;
import ch.abacus.android.client.AbacusConnector;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.koin.java.KoinJavaComponent;

public class EssFragmentDocuments extends BaseFragment {

	@BindView(ch.abacus.android.abaclik2.R.id.fragment_ess_documents_recycler_view)
    RecyclerView m_RecyclerView;
	@BindView(ch.abacus.android.abaclik2.R.id.fragment_ess_documents_swipe_refresh_layout)
    SwipeRefreshLayout m_SwipeRefreshLayout;

	EssRecyclerAdapter m_RecyclerAdapter;

    DossierDocumentStore m_DossierDocumentStore = KoinJavaComponent.get(DossierDocumentStore.class);
    DossierStore m_DossierStore = KoinJavaComponent.get(DossierStore.class);
    CommunicationUtil m_CommunicationUtil = KoinJavaComponent.get(CommunicationUtil.class);
    protected AbaCliKAccount m_Account;
    AbaCliKAccountManager m_AccountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
    EventBus m_EventBus = KoinJavaComponent.get(EventBus.class);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_ess_documents, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        // initialize ButterKnife view bindings
        ButterKnife.bind(this, view);

		// getArguments() must carry "AccountName"; m_Account is read by both newRecyclerAdapter
		// and refresh.
		m_Account = m_AccountManager.loadBySystemAccountName(getArguments().getString("AccountName"));

        // prepare the recycler view
        m_RecyclerAdapter = newRecyclerAdapter();

        // Not fixed size, because the adapter is replaced wholesale after every sync.
        m_RecyclerView.setHasFixedSize(false);
        m_RecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        m_RecyclerView.setAdapter(m_RecyclerAdapter);

        // Registered here and unregistered in onDestroyView, so events arrive only while the bound
        // views exist.
        m_EventBus.register(this);

        m_SwipeRefreshLayout.setColorSchemeResources(R.color.primary_ess, R.color.primaryDark_ess);
        m_SwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Uses the same lifecycle-state check as EssActivity.onRefresh.
                if (Arrays.asList(Lifecycle.State.CREATED, Lifecycle.State.STARTED, Lifecycle.State.RESUMED)
                        .contains(getLifecycle().getCurrentState())) {
                    refresh();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        m_EventBus.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void refresh() {

        // A swipe already shows the spinner, but a call from the activity does not, so it is
        // switched on here.
        if (!m_SwipeRefreshLayout.isRefreshing()) {
            m_SwipeRefreshLayout.setRefreshing(true);
        }

        // With no network the spinner stops at once and no sync is requested.
        if (!AbacusConnector.isNetworkAvailable(getActivity())) {
            WidgetUtil.showError(getActivity(), getResources().getString(ch.abacus.abaclik3.R.string.error_no_network));
            m_SwipeRefreshLayout.setRefreshing(false);
            return;
        }

        // Requests a sync of both handlers. On AccountNotFoundException the error is shown, but
        // the spinner keeps running until the fallback timer stops it.
        try {
            m_AccountManager.requestSync(getActivity(), m_Account,
                    InboxConfigSyncHandler.class, InboxSyncEssDossierDocumentsHandler.class);
        } catch (AccountNotFoundException ex) {
            WidgetUtil.showException(getActivity(), ex);
        }

        // fallback: stop the refresh indicator after 20 seconds
        Looper mainLooper = Looper.getMainLooper();
        Handler handler = new Handler(mainLooper);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (m_SwipeRefreshLayout != null) {
                    m_SwipeRefreshLayout.setRefreshing(false);
                }            }
        }, 20000);

    }

	/**
	 * Builds a fresh adapter each time with one item per stored dossier. Each item carries the
	 * dossier's id, name and the document count from DossierDocumentStore. With no dossiers the
	 * adapter is empty.
	 */
	private EssRecyclerAdapter newRecyclerAdapter() {
		EssRecyclerAdapter adapter = new EssRecyclerAdapter(getActivity());

		List<Dossier> dossiers = m_DossierStore.loadAll(m_Account);
		if (!dossiers.isEmpty()) {
            for (Dossier dossier : dossiers) {
                adapter.add(new EssDossierItem(
                        dossier.getId(),
                        dossier.getName(),
                        m_DossierDocumentStore.getCount(dossier.getId())));
            }
		}

		adapter.setOnItemClickListener(new EssRecyclerAdapter.OnClickListener() {
			@Override
			public void onClick(EssItem item) {
				// The cast holds because this adapter is filled only with EssDossierItem entries.
				showDossier((EssDossierItem) item);
			}
		});

		return adapter;
	}

    /**
     * Any SyncFinishedEvent, whatever its source, stops the spinner and rebuilds the list from the
     * stores.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncFinishedEvent event) {
        m_SwipeRefreshLayout.setRefreshing(false);
        m_RecyclerAdapter = newRecyclerAdapter();
        m_RecyclerView.setAdapter(m_RecyclerAdapter);
    }

    /**
	 * Show documents of the specified dossier in a new activity.
	 */
	private void showDossier(EssDossierItem dossier) {
        Intent intent = DossierListActivity.createIntent(getActivity(), m_Account, dossier);

        startActivityForResult(intent, Constants.REQUEST_SHOW_DOSSIER);
        // The transition is applied after the activity is started.
        ActivityUtils.applyTransitionsOnEnter(getActivity(), intent);

	}

	
}
