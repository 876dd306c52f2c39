package ch.abacus.api.gen.clik.v4.client.retrofit2.model;

import java.util.HashMap;

/**
 * A JSON schema (draft 7) document, kept as the map of its keywords as received
 */
public class JSONSchema extends HashMap<String, Object> {
}
