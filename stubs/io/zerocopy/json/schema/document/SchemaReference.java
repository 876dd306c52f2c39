/*
 * Stand-in for io.zerocopy.json:schema (not served): a schema inside a schema document, given by
 * the document and a JSON pointer into it.
 */
package io.zerocopy.json.schema.document;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;

public class SchemaReference {
    private final JsonNode document;
    private final String pointer;

    public SchemaReference(JsonNode document) {
        this(document, "");
    }

    public SchemaReference(JsonNode document, String pointer) {
        this.document = document;
        this.pointer = pointer == null ? "" : pointer;
    }

    public JsonNode getDocument() {
        return document;
    }

    public String getPointer() {
        return pointer;
    }

    /**
     * The schema this reference points at; a missing node if the pointer leads nowhere.
     */
    public JsonNode resolve() {
        return document == null ? MissingNode.getInstance() : document.at(pointer);
    }

    /**
     * Follows a "$ref" value of this document: "#/definitions/x" or "#" (other documents are not
     * loaded).
     */
    public SchemaReference resolveRef(String ref) {
        if (ref == null || !ref.startsWith("#")) {
            throw new IllegalArgumentException("unsupported $ref: " + ref);
        }
        return new SchemaReference(document, ref.substring(1));
    }

    @Override
    public String toString() {
        return "SchemaReference{" + pointer + "}";
    }
}
