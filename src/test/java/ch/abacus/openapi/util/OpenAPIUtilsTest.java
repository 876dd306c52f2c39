/*
 * Checks that the scalar converters trim strings, take doubles, booleans and longs, pass null
 * through, and reject a fraction when an integer is asked for.
 */
package ch.abacus.openapi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.junit.Test;

public class OpenAPIUtilsTest {
	@Test
	public void scalarsOfEveryJsonKindBecomeNumbers() {
		// BigDecimal.equals also compares scale, so the result must keep 12.50, not 12.5.
		assertEquals(new BigDecimal("12.50"), OpenAPIUtils.scalarToBigDecimal(" 12.50 "));
		assertEquals(new BigDecimal("0.1"), OpenAPIUtils.scalarToBigDecimal(0.1d));
		assertEquals(BigDecimal.ONE, OpenAPIUtils.scalarToBigDecimal(true));
		assertEquals(BigInteger.valueOf(42), OpenAPIUtils.scalarToBigInteger(42L));
		assertNull(OpenAPIUtils.scalarToBigInteger(null));
	}

	@Test(expected = ArithmeticException.class)
	public void fractionIsNoInteger() {
		OpenAPIUtils.scalarToBigInteger("1.5");
	}
}
