/*
 * Describes what follows from choosing one enumerator value: the kind and ID of that value, a
 * JSONSchema for the entry, and a map of further JSONSchemas keyed by string. Like the other
 * models, it offers a getter, a setter and a fluent form for each property, and the map can also
 * be filled one key at a time. equals, hashCode and toString span all four fields.
 */
package ch.abacus.api.gen.clik.v3.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Constraints from selecting a particular value from an enumerator
 */
public class EnumeratorConstraints {
  @SerializedName("enumeratorType")
  private EnumerationType enumeratorType = null;

  @SerializedName("enumeratorId")
  private String enumeratorId = null;

  @SerializedName("entrySchema")
  private JSONSchema entrySchema = null;

  /**
   * Stays null until it is set or until putCollectionSchemasItem creates it, so
   * getCollectionSchemas returns null for an object that never received a map.
   */
  @SerializedName("collectionSchemas")
  private Map<String, JSONSchema> collectionSchemas = null;

  public EnumeratorConstraints enumeratorType(EnumerationType enumeratorType) {
    this.enumeratorType = enumeratorType;
    return this;
  }

  /**
   * Get enumeratorType
   * @return enumeratorType
  **/
  public EnumerationType getEnumeratorType() {
    return enumeratorType;
  }

  public void setEnumeratorType(EnumerationType enumeratorType) {
    this.enumeratorType = enumeratorType;
  }

  public EnumeratorConstraints enumeratorId(String enumeratorId) {
    this.enumeratorId = enumeratorId;
    return this;
  }

  /**
   * Get enumeratorId
   * @return enumeratorId
  **/
  public String getEnumeratorId() {
    return enumeratorId;
  }

  public void setEnumeratorId(String enumeratorId) {
    this.enumeratorId = enumeratorId;
  }

  public EnumeratorConstraints entrySchema(JSONSchema entrySchema) {
    this.entrySchema = entrySchema;
    return this;
  }

  /**
   * Get entrySchema
   * @return entrySchema
  **/
  public JSONSchema getEntrySchema() {
    return entrySchema;
  }

  public void setEntrySchema(JSONSchema entrySchema) {
    this.entrySchema = entrySchema;
  }

  /**
   * Keeps the caller's map itself, with no copy, so later changes through either reference affect
   * this object, and putCollectionSchemasItem writes into that same map.
   */
  public EnumeratorConstraints collectionSchemas(Map<String, JSONSchema> collectionSchemas) {
    this.collectionSchemas = collectionSchemas;
    return this;
  }

  /**
   * Creates a LinkedHashMap on first use, so keys keep insertion order, and a repeated key
   * replaces its earlier schema. If the map came from collectionSchemas or setCollectionSchemas
   * and cannot be modified, put throws UnsupportedOperationException.
   */
  public EnumeratorConstraints putCollectionSchemasItem(String key, JSONSchema collectionSchemasItem) {
    if (this.collectionSchemas == null) {
      this.collectionSchemas = new LinkedHashMap<>();
    }
    this.collectionSchemas.put(key, collectionSchemasItem);
    return this;
  }

  /**
   * Get collectionSchemas
   * @return collectionSchemas
  **/
  public Map<String, JSONSchema> getCollectionSchemas() {
    return collectionSchemas;
  }

  public void setCollectionSchemas(Map<String, JSONSchema> collectionSchemas) {
    this.collectionSchemas = collectionSchemas;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    EnumeratorConstraints enumeratorConstraints = (EnumeratorConstraints) o;
    // Map equality ignores order, so two instances whose maps hold the same key and schema pairs
    // in different insertion order are still equal.
    return Objects.equals(this.enumeratorType, enumeratorConstraints.enumeratorType) &&
        Objects.equals(this.enumeratorId, enumeratorConstraints.enumeratorId) &&
        Objects.equals(this.entrySchema, enumeratorConstraints.entrySchema) &&
        Objects.equals(this.collectionSchemas, enumeratorConstraints.collectionSchemas);
  }

  @Override
  public int hashCode() {
    return Objects.hash(enumeratorType, enumeratorId, entrySchema, collectionSchemas);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class EnumeratorConstraints {\n");
    sb.append("    enumeratorType: ").append(toIndentedString(enumeratorType)).append("\n");
    sb.append("    enumeratorId: ").append(toIndentedString(enumeratorId)).append("\n");
    sb.append("    entrySchema: ").append(toIndentedString(entrySchema)).append("\n");
    sb.append("    collectionSchemas: ").append(toIndentedString(collectionSchemas)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
