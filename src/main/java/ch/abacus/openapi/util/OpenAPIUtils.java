package ch.abacus.openapi.util;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Conversions of OpenAPI scalar values (as read from JSON: numbers, text, booleans) to numbers.
 */
public final class OpenAPIUtils {
	private OpenAPIUtils() {
	}

	/**
	 * @return the scalar as BigDecimal; null for null. Text is parsed, booleans give 1 or 0.
	 * @throws NumberFormatException if text is not a number
	 * @throws IllegalArgumentException for any other type
	 */
	public static BigDecimal scalarToBigDecimal(Object scalar) {
		if (scalar == null)
			return null;
		if (scalar instanceof BigDecimal)
			return (BigDecimal) scalar;
		if (scalar instanceof BigInteger)
			return new BigDecimal((BigInteger) scalar);
		if (scalar instanceof Long || scalar instanceof Integer || scalar instanceof Short || scalar instanceof Byte)
			return BigDecimal.valueOf(((Number) scalar).longValue());
		if (scalar instanceof Number)
			return new BigDecimal(scalar.toString());
		if (scalar instanceof Boolean)
			return (Boolean) scalar ? BigDecimal.ONE : BigDecimal.ZERO;
		if (scalar instanceof CharSequence)
			return new BigDecimal(scalar.toString().trim());
		throw new IllegalArgumentException("not a scalar: " + scalar.getClass());
	}

	/**
	 * @return the scalar as BigInteger; null for null
	 * @throws ArithmeticException if the value has a fractional part
	 */
	public static BigInteger scalarToBigInteger(Object scalar) {
		BigDecimal value = scalarToBigDecimal(scalar);
		return value != null ? value.toBigIntegerExact() : null;
	}
}
