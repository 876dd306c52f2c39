package ch.abacus.api.impl.clik.v3.client_retrofit2.util;

import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EntryStatus;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EnumeratorConstraints;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.UserFieldDefinition;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Rules of the clik v3 API that the client applies.
 */
public final class ApiUtils {
	/**
	 * The entry status changes a client may make, by the status it starts from: submit a draft, take a submission
	 * back before it is uploaded, and edit or submit again a failed entry. Processing and processed entries belong to
	 * the server.
	 */
	public static final Map<EntryStatus, Set<EntryStatus>> ALLOWED_CLIENT_ENTRY_STATE_TRANSITIONS;

	static {
		Map<EntryStatus, Set<EntryStatus>> transitions = new EnumMap<>(EntryStatus.class);
		transitions.put(EntryStatus.DRAFT, Collections.unmodifiableSet(EnumSet.of(EntryStatus.SYNCHRONIZING)));
		transitions.put(EntryStatus.SYNCHRONIZING, Collections.unmodifiableSet(EnumSet.of(EntryStatus.DRAFT)));
		transitions.put(EntryStatus.FAILED, Collections.unmodifiableSet(EnumSet.of(EntryStatus.DRAFT, EntryStatus.SYNCHRONIZING)));
		ALLOWED_CLIENT_ENTRY_STATE_TRANSITIONS = Collections.unmodifiableMap(transitions);
	}

	private ApiUtils() {
	}

	/**
	 * Loads the constraints and user field definitions an entry is validated against.
	 */
	public interface ConstraintLoadCallback {
		EnumeratorConstraints loadConstraints(EnumerationType type, String id);

		UserFieldDefinition loadUserFieldDefinition(String id);
	}
}
