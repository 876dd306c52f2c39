package ch.abacus.api.impl.clik.v3;

/**
 * OAuth2 names of the clik API.
 */
public class AbaOAuth {
	/**
	 * Prefix of the scope that grants access to one mandant.
	 */
	public static final String SCOPE_MANDANT_PREFIX = "abacus.mandant:";

	/**
	 * @return the scope that grants access to {@code mandant}
	 * @throws NullPointerException if mandant is null
	 */
	public static String getMandantScope(Long mandant) {
		return SCOPE_MANDANT_PREFIX + mandant.longValue();
	}
}
