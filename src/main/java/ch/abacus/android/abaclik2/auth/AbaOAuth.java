package ch.abacus.android.abaclik2.auth;

import android.accounts.Account;
import android.content.Context;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.sync.AbacusAuthenticator;
import ch.abacus.android.auth.authenticator.AndroidAuthenticator;
import ch.abacus.auth.AuthErrorType;
import ch.abacus.auth.client.Settings;
import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.oauth2.dto.TokenRefreshResponse;

import com.google.common.collect.ImmutableSet;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Header;
import io.jsonwebtoken.Jwt;
import io.jsonwebtoken.Jwts;

import java.net.URI;
import java.util.Set;
import java.util.TreeSet;

/**
 * OAuth utilities for AbaCliK.
 */
@SuppressWarnings({"ConstantConditions", "UnreachableCode"})
public class AbaOAuth extends ch.abacus.api.impl.clik.v3.AbaOAuth {
	/**
	 * The OAuth2 scope for "Abacus Pocket Accounting (Client Server)" ("abacus.pad").
	 */
	public static final String SCOPE_ABACUS_PAD = "abacus.pad";
	/**
	 * The OAuth2 scope for "https://api.abasky.net/auth/abaninja.ess", which grants access to our ABANINJA API.
	 */
	public static final String SCOPE_NINJA = "https://api.abasky.net/auth/abaninja.ess";
	public static final String SCOPE_DEEPBOX = "deep.box";

	/**
	 * The OAuth2 scope for OpenID.
	 */
	public static final String SCOPE_OPENID = "openid";
	/**
	 * The OAuth2 scope for "profile" scope.
	 */
	public static final String SCOPE_PROFILE = "profile";
	/**
	 * The OAuth2 scope for "email" scope.
	 */
	public static final String SCOPE_EMAIL = "email";
	/**
	 * The OAuth2 scope for "offline_access" (i.e. request for refresh_token in addition to just the access_token).
	 */
	public static final String SCOPE_OFFLINE_ACCESS = "offline_access";
	/**
	 * The base scopes for AbaCliK.
	 */
	private final static Set<String> ABACLIK_SCOPES;

	private final static Set<String> ABACLIK_OPTIONAL_SCOPES;

	private final static Set<String> ABANINJA_SCOPES;

	private final static Set<String> DEEPBOX_SCOPES;


	static {
		// One builder variable is reassigned for each set; ImmutableSet keeps insertion order and
		// drops duplicates. openid and offline_access are shared by several sets.
		ImmutableSet.Builder<String> b = ImmutableSet.builder();
		b.add(SCOPE_ABACUS_PAD);
		b.add(SCOPE_OFFLINE_ACCESS);
		b.add(SCOPE_OPENID);
		ABACLIK_SCOPES = b.build();

		b = ImmutableSet.builder();
		b.add(SCOPE_PROFILE);
		b.add(SCOPE_EMAIL);
		ABACLIK_OPTIONAL_SCOPES = b.build();

		b = ImmutableSet.builder();
		b.add(SCOPE_OPENID);
		b.add(SCOPE_OFFLINE_ACCESS);
		b.add(SCOPE_NINJA);
		ABANINJA_SCOPES = b.build();

		b = ImmutableSet.builder();
		b.add(SCOPE_OPENID);
		b.add(SCOPE_OFFLINE_ACCESS);
		b.add(SCOPE_EMAIL);
		b.add(SCOPE_DEEPBOX);
		DEEPBOX_SCOPES = b.build();
	}

	// Returns a new mutable TreeSet on each call, sorted alphabetically, so adding the mandant
	// scope never touches ABACLIK_SCOPES.
	public static Set<String> getScopesWithMandant(Long mandant) {
		TreeSet<String> scopes = new TreeSet<String>();
		scopes.addAll(ABACLIK_SCOPES);

		String scopeMandant = ch.abacus.api.impl.clik.v3.AbaOAuth.getMandantScope(mandant);

		scopes.add(scopeMandant);

		return scopes;
	}

	// A null Integer throws NullPointerException from longValue().
	public static Set<String> getScopesWithMandant(Integer mandant) {
		return getScopesWithMandant(mandant.longValue());
	}

	public static Set<String> getScopesWithMandant(String mandant) {
		// Long.parseLong throws NumberFormatException for null, empty or non-numeric input.
		return getScopesWithMandant(Long.parseLong(mandant));
	}

	public static Set<String> getOptionalScopesWithMandant(Long mandant) {
		TreeSet<String> scopes = new TreeSet<String>();
		scopes.addAll(ABACLIK_OPTIONAL_SCOPES);

		String scopeMandant = ch.abacus.api.impl.clik.v3.AbaOAuth.getMandantScope(mandant);

		scopes.add(scopeMandant);

		return scopes;
	}

	// A null Integer throws NullPointerException from longValue().
	public static Set<String> getOptionalScopesWithMandant(Integer mandant)
	{
		return getOptionalScopesWithMandant(mandant.longValue());
	}

	// Returns the shared immutable set; any attempt to modify it throws
	// UnsupportedOperationException.
	public static Set<String> getScopesAbaNinja() {
		return ABANINJA_SCOPES;
	}

	public static Set<String> getScopesDeepBox() {
		return DEEPBOX_SCOPES;
	}

	public enum TokenQueryMode {
		/**
		 * Only try to return a cached access_token, don't refresh (return null if nothing found in cache).
		 */
		PEEK,
		/**
		 * Return a cached access_token, or refresh if nothing found in cache.
		 */
		PEEK_OR_REFRESH,
		/**
		 * Refresh access token (never peek).
		 */
		REFRESH
	}/**
	 * The OAuth2 {@code grant_type} for "Onboarding Code".
	 */
	public static final String GRANT_TYPE_ONBOARDING_CODE =
			"tag:abacus.ch,2018:oauth/grant_type/onboarding_code";
	/**
	 * The OAuth2 {@code redirect_uri} for onboarding:
	 */
	public static final String REDIRECT_URI_ONBOARDING =	"tag:abacus.ch,2018:erp/email-onboarding";

	/**
	 * @return The "sub" (subject) from the payload of ID Token.
	 */
	public static String getSubject(String idToken) {
		// Don't verify signature
		final String unsignedToken = idToken.substring(0, idToken.lastIndexOf('.') + 1);
		// The substring keeps header, payload and the last dot, so "h.p.s" becomes "h.p.", which
		// parseClaimsJwt reads as an unsigned token.
		Jwt<Header, Claims> jwsc = Jwts.parser().parseClaimsJwt(unsignedToken);
		final Claims claims = jwsc.getBody();
		return claims.getSubject();
	}

	public static AndroidAuthenticator createAuthenticator(final Context context, final Settings settings) {
		return new AndroidAuthenticator(context, settings);
	}

	/**
	 * Get a valid {@code access_token}. Will lookup the credentials in the Android
	 * account manager if the {@link android.accounts.Account} is set.
	 *
	 * @param context Android app Context for Authenticator
	 * @param accountManager Account manager holding the stored tokens
	 * @param account Account for which to try acquire an access token
	 * @param tokenUrl OAuth token endpoint URL
	 * @param mandant Mandant number
	 * @param refreshToken Explicit refresh token value to use (instead of looking up the reftoken in accountManager)
	 * @param tokenQueryMode How exactly to acquire the access token
	 * @param app_settings {@link Settings} for the Authenticator
	 * @return The returned access_token
	 */
	public static String queryAccessToken(
			final Context context,
			final AbaCliKAccountManager accountManager,
			final Account account, final URI tokenUrl, final Integer mandant,
			String refreshToken, final TokenQueryMode tokenQueryMode,
			final Settings app_settings) throws OAuthException {
		// A null mode throws NullPointerException at the switch.
		switch (tokenQueryMode) {
			case PEEK:
				// May return null when nothing is cached; no refresh is attempted.
				return accountManager.peekAuthToken(account, AbacusAuthenticator.OAUTH_ACCESS_TOKEN_TYPE);
			case PEEK_OR_REFRESH:
				// On a cache miss this case has no return, so control continues into REFRESH.
				final String access_token = accountManager.peekAuthToken(account, AbacusAuthenticator.OAUTH_ACCESS_TOKEN_TYPE);
				if (access_token != null)
					return access_token;
				// fallthrough .. (REFRESH)
			case REFRESH:
				// An explicit refreshToken wins; the stored one is looked up only when none is
				// passed and an account exists. With neither, MISSING_CREDENTIALS is thrown.
				if (refreshToken == null && account != null)
					refreshToken = accountManager.peekAuthToken(account, AbacusAuthenticator.OAUTH_REFRESH_TOKEN_TYPE);
				if (refreshToken == null)
					throw new OAuthException(AuthErrorType.MISSING_CREDENTIALS, null, null);

				// Will both refresh the accessToken, store the new accessToken into the AccountManager and return it:
				try {
					// An OAuthException from the refresh reaches the caller as it is. Any other
					// failure in this block, such as a NullPointerException from a null mandant,
					// reaches it wrapped in RuntimeException.
					final TokenRefreshResponse resp = createAuthenticator(context, app_settings).refreshToken(tokenUrl, "abaclik", getScopesWithMandant(mandant), null, refreshToken);
					if (resp != null) {
						// Without an account the new tokens are returned but not stored.
						if (account != null)
							accountManager.setCredentials(account, resp);
						return resp.accessToken;
					} else {
						return null;
					}
				} catch (OAuthException e) {
					throw e;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			// Reached only if a TokenQueryMode constant is added without a case above.
			default:
				throw new IllegalArgumentException("invalid mode: " + tokenQueryMode);
		}
	}

	/**
	 * Get a {@code id_token} using the {@code refresh_token} from an Android {@link Account}.
	 */
	@SuppressWarnings({"unchecked", "ConstantConditions"})
	public static String queryIdToken(
			final Context context,
			final AbaCliKAccount account,
			final AbaCliKAccountManager accountManager,
			final URI tokenUrl, final int mandant,
			final Settings app_settings)
			throws AccountNotFoundException, OAuthException {
		final Account accountAm = accountManager.getSystemAccount(account);
		final String refreshToken = accountManager.peekAuthToken(accountAm, AbacusAuthenticator.OAUTH_REFRESH_TOKEN_TYPE);
		if (refreshToken == null)
			throw new OAuthException(AuthErrorType.MISSING_CREDENTIALS, null, null);
		final AndroidAuthenticator authenticator = createAuthenticator(context, app_settings);
		// The int mandant boxes to Integer and selects that overload.
		final Set<String> scopes = getScopesWithMandant(mandant);
		// Unlike queryAccessToken, the refreshed tokens are not stored in the account manager, and
		// exceptions propagate unwrapped.
		final TokenRefreshResponse refreshResp = authenticator.refreshToken(tokenUrl, "abaclik", scopes, null, refreshToken);
		return refreshResp.getAdditionalPropertyAsString("id_token");
	}
}
