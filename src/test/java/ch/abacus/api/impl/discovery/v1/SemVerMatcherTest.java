/*
 * Specifies SemVerMatcher. selectLatest picks, among entries with the given name, the highest
 * version whose major matches a supported version and that is not below it; it returns null when
 * none fits or when the list is null. isCompatibleWith compares a version with a lower bound after
 * ignoring the given number of trailing components.
 */
package ch.abacus.api.impl.discovery.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.abacus.api.gen.discovery.v1.client.retrofit2.model.APIEntry;

import com.github.zafarkhaja.semver.Version;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class SemVerMatcherTest {
	/**
	 * Builds an entry whose URL is derived from its name and version.
	 */
	private static APIEntry entry(String name, String version) {
		return new APIEntry().name(name).version(version).url("api/" + name + "/" + version + "/");
	}

	@Test
	public void selectsHighestServerVersionOfASupportedMajor() {
		List<APIEntry> entries = Arrays.asList(entry("clik", "3.1"), entry("clik", "3.4.2"), entry("proj", "3.9.0"), entry("clik", "5.0.0"));

		// With 3.0.0 and 4.0.0 supported, clik 3.1 and 3.4.2 share major 3 and 3.4.2 is higher.
		// proj has another name and 5.0.0 has no supported major, so 3.4.2 is selected; the
		// two-part 3.1 is still read as a version.
		assertEquals("3.4.2", SemVerMatcher.selectLatest("clik", Arrays.asList(Version.valueOf("3.0.0"), Version.valueOf("4.0.0")), 0, entries).getVersion());
		// Supporting only 3.5.0 leaves nothing, as both 3.1 and 3.4.2 are below it.
		assertNull(SemVerMatcher.selectLatest("clik", Collections.singletonList(Version.valueOf("3.5.0")), 0, entries));
		// A null entry list gives null rather than an exception.
		assertNull(SemVerMatcher.selectLatest("clik", Collections.singletonList(Version.valueOf("3.0.0")), 0, null));
	}

	@Test
	public void ignoredComponentsLoosenTheLowerBound() {
		// With no components ignored, 3.2.0 is below the required 3.2.1. Ignoring the patch (1)
		// admits 3.2.0, and ignoring minor and patch (2) admits 3.0.0. A different major or a
		// non-version string such as latest still fails here.
		assertFalse(SemVerMatcher.isCompatibleWith("3.2.1", "3.2.0", 0));
		assertTrue(SemVerMatcher.isCompatibleWith("3.2.1", "3.2.0", 1));
		assertTrue(SemVerMatcher.isCompatibleWith("3.2.1", "3.0.0", 2));
		assertFalse(SemVerMatcher.isCompatibleWith("3.0.0", "4.0.0", 2));
		assertFalse(SemVerMatcher.isCompatibleWith("3.0.0", "latest", 2));
	}
}
