/*
 * Abstract base for the inbox sync handlers. It resolves the shared services from Koin when
 * constructed and enables syncing only for accounts the account manager shows in the inbox. It
 * gives subclasses callServer, a polling server call that returns headers and body together, and
 * readHeader, which reads a single header value.
 */
package ch.abacus.android.abainbox.services.sync;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.abaclik2.sync.base.annotation.Config;
import ch.abacus.android.abaclik2.sync.base.annotation.Dependency;
import ch.abacus.android.abaclik2.sync.impl.legacy.handler.LegacySyncHandler;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.RequestBuilder;

import com.google.gson.Gson;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.koin.java.KoinJavaComponent;
import org.springframework.http.HttpHeaders;
import org.springframework.util.MultiValueMap;

@Config(dependencies = @Dependency(InboxConfigSyncHandler.class))
public abstract class BaseInboxSyncHandler extends LegacySyncHandler {

	EventBus m_EventBus;
	CommunicationUtil m_CommunicationUtil;
	AccountManager m_AndroidAccountManager;
	AbaCliKAccountManager m_AbaClikAccountManager;
	RequestBuilder m_RequestBuilder;
	Gson m_Gson;
	AbaClikNotificationManager m_notificationManager;
	Context m_Context;

	/**
	 * All services are looked up at construction, so Koin must be started before any handler is
	 * created; subclasses call super() first and then resolve their own stores.
	 */
	public BaseInboxSyncHandler() {
		m_EventBus = KoinJavaComponent.get(EventBus.class);
		m_CommunicationUtil = KoinJavaComponent.get(CommunicationUtil.class);
		m_AndroidAccountManager = KoinJavaComponent.get(AccountManager.class);
		m_AbaClikAccountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
		m_Context = KoinJavaComponent.get(Context.class);
		m_RequestBuilder = KoinJavaComponent.get(RequestBuilder.class);
		m_Gson = KoinJavaComponent.get(Gson.class);
		m_notificationManager = KoinJavaComponent.get(AbaClikNotificationManager.class);
	}


	@Override
	public SyncHandler.State getSyncState(CommunicationState cs, Bundle bnd) {
		// The account manager's visibility check alone decides between ENABLED and DISABLED;
		// subclasses may refine this or replace it.
		if (m_AbaClikAccountManager.visibleForInbox(cs.abaclikAccount)) {
			return SyncHandler.State.ENABLED;
		} else {
			return SyncHandler.State.DISABLED;
		}
	}

	/**
	 * Delegates to CommunicationUtil.callServerWithPolling and lets any exception propagate; first
	 * holds the response headers and second the body parsed as responseType.
	 */
	protected <T> Pair<HttpHeaders, T> callServer(CommunicationState cs, MultiValueMap<String, Object> request, Class<T> responseType) throws Exception {
		return m_CommunicationUtil.callServerWithPolling(cs, request, responseType);
	}

	/**
	 * Returns the first value of the header. Example: values [x, y] give x, while a missing header
	 * or an empty value list gives null.
	 */
	protected String readHeader(HttpHeaders headers, String headerName) {
		List<String> val = headers.get(headerName);

		if (val == null) {
		} else if (val.isEmpty()) {
		} else {
			return val.get(0);
		}
		return null;
	}

}
