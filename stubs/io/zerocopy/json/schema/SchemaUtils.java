/*
 * Stand-in for io.zerocopy.json:schema (not served): the shared Jackson mapper.
 */
package io.zerocopy.json.schema;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class SchemaUtils {

    /**
     * Reads numbers as BigDecimal so that bounds and multiples keep their exact decimal value.
     */
    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private SchemaUtils() {
    }
}
