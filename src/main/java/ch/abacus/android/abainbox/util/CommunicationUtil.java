/*
 * Opens and uses authenticated sessions against an Abacus server on behalf of an Android account.
 * The account's directory entry is looked up with failover across the configured directory URLs. A
 * session is then started by username and password, with no credentials, or with an HMAC obtained
 * by refreshing OAuth tokens. CommunicationState carries the context, the system account, the
 * stored account and the current session; initServerSession replaces that session, and every later
 * request reads its id, API URL and headers from it. Request helpers renew the session once when
 * the server reports it invalid, and the polling variants repeat calls while the response names a
 * pending job.
 */
package ch.abacus.android.abainbox.util;

import android.accounts.Account;
import android.content.Context;
import android.util.Pair;

import ch.abacus.android.abaclik2.activity.account.AccountInfo;
import ch.abacus.android.abaclik2.auth.AbaOAuth;
import ch.abacus.android.abaclik2.configuration.CommonEnvironmentConfiguration;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.net.AuthenticationException;
import ch.abacus.android.abaclik2.sync.AbacusAccountSync;
import ch.abacus.android.abaclik2.sync.AbacusAuthenticator;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik3.utils.AbaApiUtils;
import ch.abacus.android.abainbox.services.sync.response.AuthenticationStatus;
import ch.abacus.android.abainbox.services.sync.response.ResponseClose;
import ch.abacus.android.abainbox.services.sync.response.ResponseInit;
import ch.abacus.android.auth.authenticator.AndroidAuthenticator;
import ch.abacus.android.client.AbacusConnector;
import ch.abacus.android.client.AbacusRestClient;
import ch.abacus.android.client.Failover;
import ch.abacus.android.client.dto.directory.DirectoryClientResponse;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.auth.AuthErrorType;
import ch.abacus.auth.client.Settings;
import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.oauth2.dto.TokenRefreshResponse;
import ch.abacus.auth.openid.connect1.OpenID1Client;
import ch.abacus.auth.openid.connect1.impl.SpringRestOpenID1Client;

import com.google.common.base.Objects;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.koin.java.KoinJavaComponent;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;

/**
 * Every directory, init, close and data call goes through the inherited m_RestClient, which the
 * constructor configures once with the environment settings.
 */
public class CommunicationUtil extends AbacusConnector {

    private static final String TAG = "CommunicationUtil";

    public static final boolean LOGGING = false;

    public static final String ABASKY_DIRECTORY_APP_ID_ABACLIK = "abaclik2";
    public static final TypeToken<HashMap<String, Object>> PROPERTY_MAP_TYPE_TOKEN = new TypeToken<HashMap<String, Object>>() {
    };
    public static final TypeToken<List<String>> STRING_LIST_TYPE_TOKEN = new TypeToken<List<String>>() {
    };

    /**
     * Loaded once per instance and shared by the REST client, every authenticator built by
     * createAuthenticator and every OpenID client, so all of them target the same environment.
     */
    private final Settings settings;

    Context context;

    /**
     * Each instance pulls its collaborators from Koin when it is constructed, so the Koin
     * container must already be set up before a CommunicationUtil is created.
     */
    AbaCliKAccountManager m_AbaClikAccountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
    RequestBuilder m_RequestBuilder = KoinJavaComponent.get(RequestBuilder.class);
    AbaClikNotificationManager notificationManager = KoinJavaComponent.get(AbaClikNotificationManager.class);
    Gson m_Gson = KoinJavaComponent.get(Gson.class);

    public CommunicationUtil(Context context) {
        super(new AbacusRestClient(SyncRequest.GSON));

        this.context = context;

        settings = CommonEnvironmentConfiguration.getClientSettings(context);

        // A failure to apply the settings is rethrown unchecked, so a misconfigured environment
        // stops construction instead of yielding an instance that cannot talk to the server.
        try {
            m_RestClient.applySettings(settings);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A blank amid is rejected by wrapping the AuthenticationException in a RuntimeException, so
     * the error leaves this override unchecked. An entry without a url and a 404 from the
     * directory both become null; the context-based overload turns that null into InvalidAmId. Any
     * other client error is rethrown unchanged.
     */
    @Override
    public DirectoryClientResponse getClientEntry(URI abaSkyUrl, String amid) {
        if (StringUtils.isNullOrBlank(amid)) {
            throw new RuntimeException(new AuthenticationException(AuthenticationStatus.InvalidAmId));
        }
        try {
            DirectoryClientResponse directoryClientResponse = super.getClientEntry(abaSkyUrl, amid);
            if (directoryClientResponse != null && !StringUtils.isNullOrEmpty(directoryClientResponse.url)) {
                return directoryClientResponse;
            } else {
                return null;
            }
        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Takes the directory URLs from the account manager and runs the URI overload through Failover
     * for them. A null final result means no usable entry was found and is reported as
     * InvalidAmId, so callers never get null back.
     */
    public DirectoryClientResponse getClientEntry(final Context context, final String amid) throws Exception {

        if (StringUtils.isNullOrBlank(amid)) {
            throw new AuthenticationException(AuthenticationStatus.InvalidAmId);
        }

        List<String> directoryUrls = m_AbaClikAccountManager.getAbaSkyDirectoryUrls();

        DirectoryClientResponse result = Failover.callWithFailover(context, directoryUrls,
                new Failover.Operation<DirectoryClientResponse, URI>() {
                    @Override
                    public DirectoryClientResponse call(URI directoryUrl) throws Exception {
                        return getClientEntry(directoryUrl, amid);
                    }
                });

        if (result == null)
            throw new AuthenticationException(AuthenticationStatus.InvalidAmId);

        return result;
    }

    public AndroidAuthenticator createAuthenticator(Context context) {
        return AbaOAuth.createAuthenticator(context, settings);
    }

    public OpenID1Client createOpenID1Client() {
        return new SpringRestOpenID1Client(settings);
    }

    /**
     * Resolves the system account by name, then the stored account for it, and opens a session
     * right away. The returned state therefore either holds a session with Success status or this
     * method has thrown.
     */
    public CommunicationState newCommunicationState(Context context, String accountName) throws Exception {
        CommunicationState state = new CommunicationState();

        state.context = context;
        state.systemAccount = m_AbaClikAccountManager.getSystemAccountByName(accountName);
        state.abaclikAccount = m_AbaClikAccountManager.getBySystemAccount(state.systemAccount);

        initServerSession(state);

        return state;
    }

    public void initServerSession(CommunicationState state) throws Exception {
        // Closing any previous session first matters because the retry helpers call this method on
        // a state that still holds the stale session; without it the old server session would stay
        // open.
        callServerClose(state);

        // Only accounts of the abaclik3 account type are accepted; any other type fails before any
        // network call is made.
        if (!"ch.abacus.android.abaclik3.account".equals(state.systemAccount.type)) {
            throw new AccountNotFoundException(state.systemAccount, "invalid account type: " + state.systemAccount.type);
        }

        boolean remoteSessionCreationSuccess = false;

        AbaCliKAccount account = m_AbaClikAccountManager.getBySystemAccountName(state.systemAccount.name);
        AbaCliKAccount.AuthType authType = m_AbaClikAccountManager.getAuthType(state.systemAccount);

        // The account's verification code serves as the amid for the directory lookup, and the
        // entry found supplies the server URL and the client number for every auth type.
        DirectoryClientResponse directoryClientResponse = getClientEntry(state.context, account.getVerificationCode());

        switch (authType) {
            case USER_PASSWORD:
                state.session = createSession(account.getVerificationCode(), account.getUsername(),
                        m_AbaClikAccountManager.getSystemAccountPassword(state.systemAccount),
                        directoryClientResponse);
                break;

            case NONE:
                state.session = createSession(account.getVerificationCode(), null, null, directoryClientResponse);
                break;

            case HMAC:
                // The scopes sent with the refresh include the client number from the directory
                // entry, so the refreshed token is tied to that client.
                TokenRefreshResponse refreshResponse = refreshForHMAC(state.context, state.systemAccount,
                        URI.create(state.abaclikAccount.getUrl()),
                        AbaOAuth.getScopesWithMandant(directoryClientResponse.client), null);
                boolean sendAccessToken = false;
                String accessToken = "";
                String hmac = "";
                // If the refresh returns null, hmac stays empty and createSessionWithHMAC answers
                // MissingCredentials without contacting the server. The bearer flag is
                // case-insensitive: pad_bearer_auth "TRUE" with a non-null token type sets
                // sendAccessToken to true, while "yes" or a missing token type leaves it false.
                if (refreshResponse != null) {
                    hmac = refreshResponse.getAdditionalPropertyAsString("pad_access_token");
                    accessToken = refreshResponse.accessToken;
                    if (refreshResponse.tokenType != null
                            && refreshResponse.getAdditionalPropertyAsString("pad_bearer_auth") != null
                            && refreshResponse.getAdditionalPropertyAsString("pad_bearer_auth").toLowerCase().equals("true")) {
                        sendAccessToken = true;
                    }
                }
                state.session = createSessionWithHMAC(account.getVerificationCode(), hmac, accessToken, sendAccessToken, directoryClientResponse);

                //check each new session for the apis supported by the server
                String serverUrl = state.session.accountInfo.url;
                // Only the HMAC path asks the server for its API list; the other paths leave
                // supportedAPIs as the new Session left it, and setAccountMetaData stores whatever
                // value it finds.
                if (serverUrl != null) {
                    state.session.accountInfo.supportedAPIs = AbacusAccountSync.getApiEntries(serverUrl);
                }
                break;

            default:
                throw new IllegalStateException("unsupported auth type: " + authType);
        }

        // The finally block closes the server session whenever success was not reached, including
        // when setAccountMetaData or the update throws, so a half-initialised session is not left
        // open on the server.
        try {
            if (state.session.authenticationStatus == AuthenticationStatus.Success) {
                setAccountMetaData(account, state.session.accountInfo);
                // Only accounts that already have an id are written back through the manager; for
                // the others the metadata changes stay on the in-memory object.
                if (account.getId() != null) {
                    m_AbaClikAccountManager.update(account);
                }
                remoteSessionCreationSuccess = true;
            }
        } finally {
            if (!remoteSessionCreationSuccess) {
                closeSession(state.session);
            }
        }
        if (state.session == null) {
            throw new AuthenticationException(AuthenticationStatus.Unknown);
        }
        // A failed status is raised as an AuthenticationException carrying that status, for
        // example InvalidCredentials, so callers can tell why login failed.
        if (state.session.authenticationStatus != AuthenticationStatus.Success) {
            throw new AuthenticationException(state.session.authenticationStatus);
        }
    }

    /**
     * A first response without an x-job-id header is returned as is. Otherwise the call is
     * repeated every 500 ms with the job id set in the payload, for as long as responses keep
     * carrying the header. An interrupt during the wait restores the interrupt flag and returns
     * null, so callers must handle a null result.
     */
    public <T> Pair<HttpHeaders, T> callServerWithPolling(CommunicationState state, MultiValueMap<String, Object> payload, Class<T> resultClass) throws Exception {
        Pair<HttpHeaders, T> initialResult = callServerWithRetry(state, payload, resultClass);
        if (!initialResult.first.containsKey("x-job-id")) {
            return initialResult;
        }

        do {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }

            // The job id is read from the latest response on each round, so a new id handed out by
            // the server is followed. Each round goes through callServerWithRetry, so an expired
            // session can be renewed mid-poll.
            String jobId = initialResult.first.get("x-job-id").get(0);
            MultiValueMap<String, Object> jobPayload = m_RequestBuilder.setJobId(payload, jobId);
            initialResult = callServerWithRetry(state, jobPayload, resultClass);
        }
        while (initialResult.first.containsKey("x-job-id"));

        return initialResult;
    }

    /**
     * Follows the same polling scheme as callServerWithPolling, but with downloads: every round
     * passes the same output stream to downloadWithRetry, and an interrupt likewise returns null.
     */
    public HttpHeaders downloadWithPolling(CommunicationState state, MultiValueMap<String, Object> payload, OutputStream outputStream) throws Exception {
        HttpHeaders headers = downloadWithRetry(state, payload, outputStream);
        if (!headers.containsKey("x-job-id")) {
            return headers;
        }

        do {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }

            String jobId = headers.get("x-job-id").get(0);
            MultiValueMap<String, Object> jobPayload = m_RequestBuilder.setJobId(payload, jobId);
            headers = downloadWithRetry(state, jobPayload, outputStream);
        }
        while (headers.containsKey("x-job-id"));

        return headers;
    }

    /**
     * The refresh token comes from the argument, or else from the token stored on the account. If
     * neither exists, a MISSING_CREDENTIALS OAuthException is thrown before any request. New
     * credentials are written back to the account only when an account was given and the refresh
     * returned a response; a null response is passed through without storing anything.
     */
    public TokenRefreshResponse refreshForHMAC(Context context, Account account, URI directoryUrl, Set<String> scopes, String refreshToken) throws AccountNotFoundException, OAuthException {
        if (refreshToken == null && account != null) {
            refreshToken = m_AbaClikAccountManager.peekAuthToken(account, AbacusAuthenticator.OAUTH_REFRESH_TOKEN_TYPE);
        }
        if (refreshToken == null) {
            throw new OAuthException(AuthErrorType.MISSING_CREDENTIALS, null, null);
        }
        TokenRefreshResponse refreshResponse = refreshTokens(context, directoryUrl, scopes, refreshToken);
        if (refreshResponse == null) {
            return null;
        }

        if (account != null) {
            m_AbaClikAccountManager.setCredentials(account, refreshResponse);
        }

        return refreshResponse;
    }

    /**
     * A new authenticator is built from the shared settings on every call, and the fixed string
     * "abaclik" and the given scopes are passed along with the refresh token.
     */
    public TokenRefreshResponse refreshTokens(Context context, URI directoryUrl, Set<String> scopes, String refreshToken) throws OAuthException {
        AndroidAuthenticator authenticator = createAuthenticator(context);

        return authenticator.refreshToken(directoryUrl,
                "abaclik",
                scopes, null, refreshToken);
    }

    /**
     * The account info is filled from the directory entry before credentials are checked, so even
     * a MissingCredentials session carries the server URL and API URI. A client value that is not
     * a decimal integer makes Integer.valueOf throw NumberFormatException.
     */
    @Deprecated
    public Session createSession(String amid, String user, String password, DirectoryClientResponse directoryClientResponse) throws Exception {
        Session session = new Session();
        session.accountInfo.directoryEntry = directoryClientResponse;
        session.accountInfo.amid = amid;
        session.accountInfo.url = (directoryClientResponse.url);
        session.accountInfo.apiUrl = RequestBuilder.buildApiUri(session.accountInfo.url);
        session.accountInfo.mandant = Integer.valueOf(directoryClientResponse.client);
        session.accountInfo.description = (directoryClientResponse.description);

        // Without a username or password no request is sent and session.id stays null, so a later
        // closeSession on this session does nothing.
        if (StringUtils.isNullOrBlank(user) || StringUtils.isNullOrBlank(password)) {
            session.authenticationStatus = AuthenticationStatus.MissingCredentials;
            return session;
        }

        MultiValueMap<String, Object> payload = m_RequestBuilder.buildInit(amid, directoryClientResponse.client, user, password);

        final HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<>(payload, createPadHeader(session));
        final HttpEntity<ResponseInit> responseEntity = m_RestClient.exchange(session.accountInfo.apiUrl, HttpMethod.POST, requestEntity, ResponseInit.class);
        final ResponseInit response = responseEntity.getBody();

        // The status comes from the response headers and result together, through
        // readAuthenticationStatus. An empty body is reported as InvalidResponse instead of
        // throwing.
        if (response != null) {
            session.initResult = response.result;
            session.authenticationStatus = readAuthenticationStatus(responseEntity.getHeaders(), response);
            session.id = response.session;
            session.accountInfo.userId = response.userid;
            session.accountInfo.features = response.features;
            session.accountInfo.selfService = response.selfService;
        } else {
            session.authenticationStatus = AuthenticationStatus.InvalidResponse;
        }
        return session;
    }

    /**
     * Every request carries the Abacus headers. The bearer Authorization header is added only for
     * sessions flagged with sendAccessToken, and only the HMAC path sets that flag.
     */
    private HttpHeaders createPadHeader(Session session) {
        final HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAll(AbaApiUtils.INSTANCE.getAbacusHeaders());
        if (session.sendAccessToken) {
            httpHeaders.add("Authorization", "Bearer " + session.accessToken);
        }
        return httpHeaders;
    }

    /**
     * Works like createSession, but the session also keeps the access token and bearer flag for
     * createPadHeader, and the HMAC is sent as an extra "hmac" form field in the init payload. A
     * blank HMAC gives MissingCredentials without a request.
     */
    public Session createSessionWithHMAC(String amid, String hmac, String accessToken, boolean sendAccessToken, DirectoryClientResponse directoryClientResponse) throws Exception {
        Session session = new Session();
        session.accountInfo.directoryEntry = directoryClientResponse;
        session.accountInfo.amid = amid;
        session.accountInfo.url = (directoryClientResponse.url);
        session.accountInfo.apiUrl = RequestBuilder.buildApiUri(session.accountInfo.url);
        session.accountInfo.mandant = Integer.valueOf(directoryClientResponse.client);
        session.accountInfo.description = (directoryClientResponse.description);
        session.accessToken = (accessToken);
        session.sendAccessToken = (sendAccessToken);

        if (StringUtils.isNullOrBlank(hmac)) {
            session.authenticationStatus = AuthenticationStatus.MissingCredentials;
            return session;
        }

        MultiValueMap<String, Object> payload = m_RequestBuilder.buildInitForHMAC(amid, directoryClientResponse.client, "abaclik");
        payload.add("hmac", hmac);

        final HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<>(payload, createPadHeader(session));
        final HttpEntity<ResponseInit> responseEntity = m_RestClient.exchange(session.accountInfo.apiUrl, HttpMethod.POST, requestEntity, ResponseInit.class);
        final ResponseInit response = responseEntity.getBody();

        if (response != null) {
            session.initResult = response.result;
            session.authenticationStatus = readAuthenticationStatus(responseEntity.getHeaders(), response);
            session.id = response.session;
            session.accountInfo.userId = response.userid;
            session.accountInfo.features = response.features;
            session.accountInfo.selfService = response.selfService;
        } else {
            session.authenticationStatus = AuthenticationStatus.InvalidResponse;
        }
        return session;
    }

    /**
     * Only sessions with an id are closed. Any failure is swallowed so this can run during
     * cleanup. The id is cleared only after the close request went through, so a failed close
     * leaves it set.
     */
    public void closeSession(Session session) {
        if (session.id != null) {
            try {
                MultiValueMap<String, Object> payload = m_RequestBuilder.buildClose(session.id);

                final HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<>(payload, createPadHeader(session));

                m_RestClient.exchange(session.accountInfo.apiUrl, HttpMethod.POST, requestEntity, ResponseClose.class);

                session.id = null;
            } catch (Exception e) {
                // don't throw in case of cleanup operation
            }
        }
    }

    /**
     * Copies URL, client number, description and remote user id from the account info. The stored
     * JSON properties are kept, and the features, selfService and supported_apis keys are
     * overwritten. A null accountInfo sets all five fields to null. Returns true if any field
     * changed; Objects.equal treats two nulls as equal.
     */
    public boolean setAccountMetaData(AbaCliKAccount abaCliKAccount, AccountInfo accountInfo) {
        String url = null;
        Integer mandant = null;
        String description = null;
        String remoteUserId = null;
        String properties = null;

        JsonObject props = null;
        if (accountInfo != null) {
            url = accountInfo.url;
            mandant = accountInfo.mandant;
            description = accountInfo.description;
            remoteUserId = accountInfo.userId;

            props = m_AbaClikAccountManager.getAccountProperties(abaCliKAccount);
            if (props == null) {
                props = new JsonObject();
            }

            props.add("features", m_Gson.toJsonTree(accountInfo.features));
            props.add("selfService", m_Gson.toJsonTree(accountInfo.selfService));
            props.add("supported_apis", m_Gson.toJsonTree(accountInfo.supportedAPIs));
        }
        if (props != null) {
            properties = props.toString();
        }

        boolean result = false;
        if (!Objects.equal(url, abaCliKAccount.getUrl())) {
            abaCliKAccount.setUrl(url);
            result = true;
        }

        if (!Objects.equal(mandant, abaCliKAccount.getMandant())) {
            abaCliKAccount.setMandant(mandant);
            result = true;
        }

        if (!Objects.equal(description, abaCliKAccount.getDescription())) {
            abaCliKAccount.setDescription(description);
            result = true;
        }

        if (!Objects.equal(remoteUserId, abaCliKAccount.getRemoteUserId())) {
            abaCliKAccount.setRemoteUserId(remoteUserId);
            result = true;
        }

        if (!Objects.equal(properties, abaCliKAccount.getProperties())) {
            abaCliKAccount.setProperties(properties);
            result = true;
        }

        return result;
    }

    /**
     * state.session is cleared even when the close request failed, because closeSession never
     * throws.
     */
    public void callServerClose(CommunicationState state) {

        if (state.session != null) {
            closeSession(state.session);

            state.session = null;
        }
    }

    /**
     * POSTs the payload with the current session's headers and throws IOException on an empty
     * body. When the result code is "credentials", the session is re-initialised and the request
     * is sent once more. Any other code that is not "ok" becomes a RestClientException with the
     * server's error message.
     */
    private <T> Pair<HttpHeaders, T> callServerWithRetry(CommunicationState state, MultiValueMap<String, Object> payload, Class<T> resultClass) throws Exception {
        final HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<>(payload, createPadHeader(state.session));
        final HttpEntity<T> responseEntity = this.m_RestClient.exchange(state.session.accountInfo.apiUrl, HttpMethod.POST, requestEntity, resultClass);
        final T response = responseEntity.getBody();

        if (response == null) {
            throw new IOException("No Response received from Server");
        }

        String resultCode = readResultCode(responseEntity);

        switch (resultCode) {
            case "ok":
                break;

            case "credentials":
                // try to recover from credential problem by reinitiate session and repeat the call
                initServerSession(state);

                // This updates the caller's payload map in place with the new session id, so later
                // rounds of a polling loop reuse the renewed session.
                payload.set("session", state.session.id);

                HttpEntity<T> retryResponseEntity = this.m_RestClient.exchange(state.session.accountInfo.apiUrl, HttpMethod.POST,
                        new HttpEntity<>(payload, createPadHeader(state.session)), resultClass);

                // Only one renewal is attempted. A retry whose result is anything but "ok" fails
                // with the original result code in the message, which prevents endless re-login
                // loops.
                if ("ok".equals(readResultCode(retryResponseEntity))) {
                    // use second response
                    return new Pair<>(retryResponseEntity.getHeaders(), retryResponseEntity.getBody());
                }

                // we tried to renew the session but that did not fix the problem
                throw new RestClientException("Request failed on second try (" + resultCode + "): "
                        + AbacusRestClient.createErrorMessage(retryResponseEntity));

            default:
                throw new RestClientException("Request failed (" + resultCode + "): "
                        + AbacusRestClient.createErrorMessage(responseEntity));
        }

        return new Pair<>(responseEntity.getHeaders(), response);
    }

    /**
     * Streams the response body into outputStream and decides by the returned headers alone. A
     * credentials error triggers one session renewal and a second request into the same stream.
     */
    private HttpHeaders downloadWithRetry(CommunicationState state, MultiValueMap<String, Object> payload, OutputStream outputStream) throws Exception {
        final HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<>(payload, createPadHeader(state.session));
        HttpHeaders responseHeaders = m_RestClient.postForStream(state.session.accountInfo.apiUrl, requestEntity, outputStream);
        if (responseHeaders == null) {
            throw new IOException("No Response received from Server");
        }

        String resultCode = readResultCode(responseHeaders);

        switch (resultCode) {
            case "ok":
                break;

            case "credentials":
                // try to recover from credential problem by reinitiate session
                initServerSession(state);

                payload.set("session", state.session.id);

                HttpHeaders retryResponseHeaders = m_RestClient.postForStream(state.session.accountInfo.apiUrl, new HttpEntity<>(payload, createPadHeader(state.session)), outputStream);

                if ("ok".equals(readResultCode(retryResponseHeaders))) {
                    return retryResponseHeaders;
                }

                // we tried to renew the session but that did not fix the problem
                throw new RestClientException("Request failed on second try (" + resultCode + "): "
                        + AbacusRestClient.createErrorMessage(retryResponseHeaders));

            default:
                throw new RestClientException("Request failed (" + resultCode + "): "
                        + AbacusRestClient.createErrorMessage(responseHeaders));
        }

        return responseHeaders;
    }

    /**
     * Results from headers: no X-Server-Error-Message header gives "ok"; a first message equal to
     * "session_invalid", in any letter case, gives "credentials"; any other message gives
     * "unknown_error".
     */
    private static String readResultCode(HttpHeaders serverHeaders) {
        if (serverHeaders.containsKey("X-Server-Error-Message")) {
            String message = serverHeaders.get("X-Server-Error-Message").get(0);
            String resultCode;
            if ("session_invalid".equalsIgnoreCase(message)) {
                resultCode = "credentials";
            } else {
                resultCode = "unknown_error";
            }
            return resultCode;
        }
        return "ok";
    }

    /**
     * Without an X-Server-Error header the result must be "granted", giving Success; any other
     * result throws IllegalStateException. With the header, X-Server-Error-Reason is read as an
     * exact enum constant name, and an unmatched name counts as missing.
     */
    private static AuthenticationStatus readAuthenticationStatus(HttpHeaders serverHeaders, ResponseInit initResponse) {
        if (!serverHeaders.containsKey("X-Server-Error")) {
            if ("granted".equals(initResponse.result)) {
                return AuthenticationStatus.Success;
            }
            throw new IllegalStateException("No error in Response but result is not granted: " + initResponse.result);
        }
        AuthenticationStatus result = null;
        if (serverHeaders.containsKey("X-Server-Error-Reason")) {
            List<String> authenticationStatus = serverHeaders.get("X-Server-Error-Reason");
            String name = authenticationStatus.get(0);
            try {
                result = AuthenticationStatus.valueOf(name);
            } catch (Exception e) {
                // result stays null and is replaced below
            }
        }

        // The fallback applies when the reason was missing, unmatched or Unknown. For example,
        // X-Server-Error "credentials" with reason "Foo" gives InvalidCredentials, and
        // X-Server-Error "other" with result "denied" gives Unknown.
        if (result == null || result == AuthenticationStatus.Unknown) {
            if (serverHeaders.get("X-Server-Error").contains("credentials")) {
                result = AuthenticationStatus.InvalidCredentials;
            } else {
                if ("credentials".equals(initResponse.result)) {
                    result = AuthenticationStatus.InvalidCredentials;
                }
            }
        }

        if (result == null)
            return AuthenticationStatus.Unknown;
        else
            return result;
    }

    /**
     * Byte-array bodies from raw downloads have no result field, so their code comes from the
     * headers. BaseResponse bodies give their result field directly. Any other type is read
     * through a public field named result by reflection, which throws if the class has no such
     * field.
     */
    private String readResultCode(HttpEntity<?> http) throws Exception {
        Object body = http.getBody();
        if (body instanceof byte[]) {
            return readResultCode(http.getHeaders());
        }
        if (body instanceof BaseResponse) {
            return ((BaseResponse) body).result;
        }
        return (String) body.getClass().getField("result").get(body);
    }
}
