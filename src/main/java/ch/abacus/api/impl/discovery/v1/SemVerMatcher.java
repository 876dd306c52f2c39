package ch.abacus.api.impl.discovery.v1;

import ch.abacus.api.gen.discovery.v1.client.retrofit2.model.APIEntry;

import com.github.zafarkhaja.semver.Version;

import java.util.Collection;
import java.util.List;

/**
 * Matches the API versions a client supports against the versions a server lists.
 * <p>
 * A server version is compatible with a client version if both have the same major version and the server version
 * is not lower than the client version; {@code ignoredComponents} leaves out the last components from that
 * comparison: 0 compares minor and patch version, 1 only the minor version, 2 neither (same major is enough).
 */
public final class SemVerMatcher {
	private SemVerMatcher() {
	}

	/**
	 * @return true if the server version {@code actualVersion} can serve a client of {@code requiredVersion}; false
	 * if either is not a version
	 */
	public static boolean isCompatibleWith(String requiredVersion, String actualVersion, int ignoredComponents) {
		Version required = parse(requiredVersion);
		Version actual = parse(actualVersion);
		return required != null && actual != null && isCompatibleWith(required, actual, ignoredComponents);
	}

	/**
	 * @return the entry named {@code name} with the highest version that is compatible with one of
	 * {@code clientVersions}, or null if there is none
	 */
	public static APIEntry selectLatest(String name, Collection<Version> clientVersions, int ignoredComponents, List<APIEntry> entries) {
		APIEntry latest = null;
		Version latestVersion = null;
		if (entries == null)
			return null;
		for (APIEntry entry : entries) {
			Version version = parse(entry.getVersion());
			if (version == null || !name.equals(entry.getName()) || (latestVersion != null && !version.greaterThan(latestVersion)))
				continue;
			for (Version clientVersion : clientVersions) {
				if (isCompatibleWith(clientVersion, version, ignoredComponents)) {
					latest = entry;
					latestVersion = version;
					break;
				}
			}
		}
		return latest;
	}

	private static boolean isCompatibleWith(Version required, Version actual, int ignoredComponents) {
		if (required.getMajorVersion() != actual.getMajorVersion())
			return false;
		if (ignoredComponents >= 2 || actual.getMinorVersion() != required.getMinorVersion())
			return ignoredComponents >= 2 || actual.getMinorVersion() > required.getMinorVersion();
		return ignoredComponents >= 1 || actual.getPatchVersion() >= required.getPatchVersion();
	}

	/**
	 * Parses a version, completing "3" and "3.1" to "3.0.0" and "3.1.0"; null if it is not a version.
	 */
	private static Version parse(String version) {
		if (version == null)
			return null;
		String normal = version.trim();
		for (int dots = normal.replaceAll("[-+].*", "").replaceAll("[^.]", "").length(); dots < 2; dots++)
			normal = normal.replaceFirst("^(\\d+(\\.\\d+)*)", "$1.0");
		try {
			return Version.valueOf(normal);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
