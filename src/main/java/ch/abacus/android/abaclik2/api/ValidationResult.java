package ch.abacus.android.abaclik2.api;

import io.zerocopy.json.validator.SchemaViolation;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The violations found when an item or a trip is checked against the server's schemas; empty
 * when it is valid.
 */
public class ValidationResult {

    public final List<SchemaViolation> schemaViolations = new ArrayList<>();
    /** The schema checked against; null when none was. */
    public JsonNode schemaDocument;
    /** JSON pointers ("/name") of the properties the schema requires. */
    public final Set<String> requiredProperties = new HashSet<>();
}
