package ch.abacus.android.abaclik2.api;

import io.zerocopy.json.validator.SchemaViolation;

import java.util.ArrayList;
import java.util.List;

/**
 * The violations found when an item or a trip is checked against the server's schemas; empty
 * when it is valid.
 */
public class ValidationResult {

    public final List<SchemaViolation> schemaViolations = new ArrayList<>();
}
