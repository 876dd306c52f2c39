/*
 * Carries build facts that never change after construction; each public constructor fills one part
 * and leaves the other at its default.
 */
package ch.abacus.android.lib.application;

/**
 * Build properties of the application.
 */
public class BaseApplicationProperties {

	/**
	 * Whether this is a debug build.
	 */
	public final boolean DEBUG;

	public final String versionName;
	public final int versionCode;
	public final String buildUser;

	/**
	 * Version name and build user stay null and the version code is 0.
	 */
	public BaseApplicationProperties(boolean debug) {
		this(debug, null, 0, null);
	}

	/**
	 * DEBUG is always false with this constructor.
	 */
	public BaseApplicationProperties(String versionName, int versionCode, String buildUser) {
		this(false, versionName, versionCode, buildUser);
	}

	private BaseApplicationProperties(boolean debug, String versionName, int versionCode, String buildUser) {
		this.DEBUG = debug;
		this.versionName = versionName;
		this.versionCode = versionCode;
		this.buildUser = buildUser;
	}
}
