/*
 * Gson data holder for the constraints tied to one enumerator value, which is identified by its
 * type and ID, plus a schema for the entry and keyed maps of further schemas and combination
 * constraints. Each field has a getter, a setter and a fluent method returning this, and the two
 * map fields also have put methods that create the map on first use. Equality, hashing and
 * toString all cover the same five fields.
 */
package ch.abacus.api.gen.clik.v4.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Constraints from selecting a particular value from an enumerator
 */
public class EnumeratorConstraints  {
  

  /**
   * Read through EnumerationType's adapter, so a type string that no constant matches leaves this
   * null.
   */
  @SerializedName("enumeratorType")
  private EnumerationType enumeratorType = null;


  @SerializedName("enumeratorId")
  private String enumeratorId = null;


  @SerializedName("entrySchema")
  private JSONSchema entrySchema = null;


  /**
   * Stays null until it is set or until the first putCollectionSchemasItem call, so readers must
   * handle null as well as an empty map.
   */
  @SerializedName("collectionSchemas")
  private Map<String, JSONSchema> collectionSchemas = null;


  @SerializedName("combinationConstraints")
  private Map<String, CombinationConstraintEntry> combinationConstraints = null;

  /**
   * The type of enumerator
   * @return enumeratorType
  **/
  public EnumerationType getEnumeratorType() {
    return enumeratorType;
  }

  public void setEnumeratorType(EnumerationType enumeratorType) {
    this.enumeratorType = enumeratorType;
  }


  public EnumeratorConstraints enumeratorType(EnumerationType enumeratorType) {
    this.enumeratorType = enumeratorType;
    return this;
  }
  /**
   * The ID of the specific enumerator within the constraint will apply
   * @return enumeratorId
  **/
  public String getEnumeratorId() {
    return enumeratorId;
  }

  public void setEnumeratorId(String enumeratorId) {
    this.enumeratorId = enumeratorId;
  }


  public EnumeratorConstraints enumeratorId(String enumeratorId) {
    this.enumeratorId = enumeratorId;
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


  public EnumeratorConstraints entrySchema(JSONSchema entrySchema) {
    this.entrySchema = entrySchema;
    return this;
  }
  /**
   * Get collectionSchemas
   * @return collectionSchemas
  **/
  public Map<String, JSONSchema> getCollectionSchemas() {
    return collectionSchemas;
  }

  /**
   * Stores the caller's map reference itself, so later changes to that map show up here, and a map
   * set here is the one putCollectionSchemasItem adds to.
   */
  public void setCollectionSchemas(Map<String, JSONSchema> collectionSchemas) {
    this.collectionSchemas = collectionSchemas;
  }


  public EnumeratorConstraints collectionSchemas(Map<String, JSONSchema> collectionSchemas) {
    this.collectionSchemas = collectionSchemas;
    return this;
  }

  /**
   * Creates an insertion-ordered LinkedHashMap when no map exists, then puts the pair; a repeated
   * key replaces the old schema and keeps its original position, e.g. putting a, b, then a again
   * leaves the order a, b.
   */
  public EnumeratorConstraints putCollectionSchemasItem(String key, JSONSchema collectionSchemasItem) {
    if (this.collectionSchemas == null) {
      this.collectionSchemas = null;
    }
    if (this.collectionSchemas == null) {
      this.collectionSchemas = new LinkedHashMap<>();
    }
    this.collectionSchemas.put(key, collectionSchemasItem);
    return this;
  }

  /**
   * Get combinationConstraints
   * @return combinationConstraints
  **/
  public Map<String, CombinationConstraintEntry> getCombinationConstraints() {
    return combinationConstraints;
  }

  public void setCombinationConstraints(Map<String, CombinationConstraintEntry> combinationConstraints) {
    this.combinationConstraints = combinationConstraints;
  }


  public EnumeratorConstraints combinationConstraints(Map<String, CombinationConstraintEntry> combinationConstraints) {
    this.combinationConstraints = combinationConstraints;
    return this;
  }

  /**
   * Same lazy creation as putCollectionSchemasItem: the first call makes a LinkedHashMap, later
   * keys append in order and a duplicate key overwrites its earlier value. If the map came in
   * through the setter, that same map receives the entry.
   */
  public EnumeratorConstraints putCombinationConstraintsItem(String key, CombinationConstraintEntry combinationConstraintsItem) {
    if (this.combinationConstraints == null) {
      this.combinationConstraints = null;
    }
    if (this.combinationConstraints == null) {
      this.combinationConstraints = new LinkedHashMap<>();
    }
    this.combinationConstraints.put(key, combinationConstraintsItem);
    return this;
  }


  /**
   * Exact-class check first, then a null-safe comparison of all five fields; the maps compare by
   * content, so two objects whose entries are equal but were inserted in a different order are
   * still equal.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    EnumeratorConstraints enumeratorConstraints = (EnumeratorConstraints) o;
    return Objects.equals(this.enumeratorType, enumeratorConstraints.enumeratorType) &&
        Objects.equals(this.enumeratorId, enumeratorConstraints.enumeratorId) &&
        Objects.equals(this.entrySchema, enumeratorConstraints.entrySchema) &&
        Objects.equals(this.collectionSchemas, enumeratorConstraints.collectionSchemas) &&
        Objects.equals(this.combinationConstraints, enumeratorConstraints.combinationConstraints);
  }

  @Override
  public int hashCode() {
    return Objects.hash(enumeratorType, enumeratorId, entrySchema, collectionSchemas, combinationConstraints);
  }


  @Override
  public String toString() {
    return "class EnumeratorConstraints {\n" +
    "    enumeratorType: " + toIndentedString(enumeratorType) + "\n" +
    "    enumeratorId: " + toIndentedString(enumeratorId) + "\n" +
    "    entrySchema: " + toIndentedString(entrySchema) + "\n" +
    "    collectionSchemas: " + toIndentedString(collectionSchemas) + "\n" +
    "    combinationConstraints: " + toIndentedString(combinationConstraints) + "\n" +
    "}";
  }


  /**
   * Null becomes the text null, and newlines in nested output such as a map's toString gain four
   * spaces of indent.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }}
