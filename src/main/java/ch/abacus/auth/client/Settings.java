package ch.abacus.auth.client;

/**
 * Connection settings of the HTTP clients; timeouts in milliseconds, null for the client's default.
 */
public class Settings {
	public Integer connectTimeout;
	public Integer readTimeout;
	public Integer writeTimeout;
}
