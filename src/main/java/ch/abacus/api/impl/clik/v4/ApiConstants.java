package ch.abacus.api.impl.clik.v4;

import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Unit;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Constants of the clik v4 API.
 */
public final class ApiConstants {
	/**
	 * The units that measure time (hours, days, minutes); quantities in these units are entered as a range.
	 */
	public static final Set<Unit.CodeEnum> TEMPORAL_UNITS = Collections.unmodifiableSet(EnumSet.of(Unit.CodeEnum.H, Unit.CodeEnum.D, Unit.CodeEnum.MIN));

	private ApiConstants() {
	}
}
