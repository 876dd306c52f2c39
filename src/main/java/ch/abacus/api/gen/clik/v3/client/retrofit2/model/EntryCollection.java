/*
 * Holds the common state of an entry collection: its id, type, processing status and any
 * validation error tree. Type and status are enums whose Gson adapters read unknown text as null,
 * so a collection with an unrecognised status shows null here. The fluent setters return this for
 * chaining. equals requires the same exact class and all four fields equal, and hashCode uses the
 * same four.
 */
package ch.abacus.api.gen.clik.v3.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Polymorphic base of entry collections; the type field selects the subclass
 */
public class EntryCollection {
  @SerializedName("id")
  private String id = null;

  /**
   * EntryCollectionType has only TRIP, so any other JSON text in this field is read as null.
   */
  @SerializedName("type")
  private EntryCollectionType type = null;

  @SerializedName("status")
  private EntryCollectionStatus status = null;

  /**
   * A nested ConstraintViolation tree, which equals, hashCode and toString walk in full.
   */
  @SerializedName("validationError")
  private ConstraintViolation validationError = null;

  public EntryCollection id(String id) {
    this.id = id;
    return this;
  }

  /**
   * Get id
   * @return id
  **/
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public EntryCollection type(EntryCollectionType type) {
    this.type = type;
    return this;
  }

  /**
   * Get type
   * @return type
  **/
  public EntryCollectionType getType() {
    return type;
  }

  public void setType(EntryCollectionType type) {
    this.type = type;
  }

  public EntryCollection status(EntryCollectionStatus status) {
    this.status = status;
    return this;
  }

  /**
   * Get status
   * @return status
  **/
  public EntryCollectionStatus getStatus() {
    return status;
  }

  public void setStatus(EntryCollectionStatus status) {
    this.status = status;
  }

  public EntryCollection validationError(ConstraintViolation validationError) {
    this.validationError = validationError;
    return this;
  }

  /**
   * Get validationError
   * @return validationError
  **/
  public ConstraintViolation getValidationError() {
    return validationError;
  }

  public void setValidationError(ConstraintViolation validationError) {
    this.validationError = validationError;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // Reached only after the exact-class check, so a subclass instance never compares equal to a
    // plain EntryCollection.
    EntryCollection entryCollection = (EntryCollection) o;
    // A null status from unrecognised text and a null from an omitted field compare equal here.
    return Objects.equals(this.id, entryCollection.id) &&
        Objects.equals(this.type, entryCollection.type) &&
        Objects.equals(this.status, entryCollection.status) &&
        Objects.equals(this.validationError, entryCollection.validationError);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, type, status, validationError);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class EntryCollection {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    status: ").append(toIndentedString(status)).append("\n");
    sb.append("    validationError: ").append(toIndentedString(validationError)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Indents each continuation line of a nested value, so a multi-line validationError prints as
    // a block under its label.
    return o.toString().replace("\n", "\n    ");
  }
}
