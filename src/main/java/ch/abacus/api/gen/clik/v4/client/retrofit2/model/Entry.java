/*
 * Carries the fields shared by every entry, mapped to JSON keys by Gson through the SerializedName
 * annotations. Dates are kept as raw strings, user fields as an ordered key-value map, and
 * validation problems as a ConstraintViolation tree. Chained setters return this, the put helper
 * builds the map lazily, and equals, hashCode and toString cover all eight fields, descending into
 * the map and the violation tree.
 */
package ch.abacus.api.gen.clik.v4.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Polymorphic base of every entry; the type field selects the subclass
 */
public class Entry {
  @SerializedName("id")
  private String id = null;

  /**
   * Read and written through the EntryType adapter; a type string not among its constants
   * deserializes to null.
   */
  @SerializedName("type")
  private EntryType type = null;

  @SerializedName("status")
  private EntryStatus status = null;

  @SerializedName("collectionId")
  private String collectionId = null;

  /**
   * Stored as the text received, with no date parsing, so any comparison is a string comparison
   * and any format check falls to the caller.
   */
  @SerializedName("creationDate")
  private String creationDate = null;

  @SerializedName("modificationDate")
  private String modificationDate = null;

  /**
   * Values are typed Object, so Gson picks their runtime types when reading: a JSON number usually
   * arrives as Double and a nested object as a map.
   */
  @SerializedName("userFields")
  private Map<String, Object> userFields = null;

  /**
   * Root of a violation tree; its nested violations take part in equals, hashCode and toString of
   * this entry.
   */
  @SerializedName("validationError")
  private ConstraintViolation validationError = null;

  public Entry id(String id) {
    this.id = id;
    return this;
  }

  /**
   * ID of the entry (format&component:uuid when: true)
   * @return id
  **/
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public Entry type(EntryType type) {
    this.type = type;
    return this;
  }

  /**
   * Get type
   * @return type
  **/
  public EntryType getType() {
    return type;
  }

  public void setType(EntryType type) {
    this.type = type;
  }

  public Entry status(EntryStatus status) {
    this.status = status;
    return this;
  }

  /**
   * Get status
   * @return status
  **/
  public EntryStatus getStatus() {
    return status;
  }

  public void setStatus(EntryStatus status) {
    this.status = status;
  }

  public Entry collectionId(String collectionId) {
    this.collectionId = collectionId;
    return this;
  }

  /**
   * ID of the entry collection (trip) this entry belongs to
   * @return collectionId
  **/
  public String getCollectionId() {
    return collectionId;
  }

  public void setCollectionId(String collectionId) {
    this.collectionId = collectionId;
  }

  public Entry creationDate(String creationDate) {
    this.creationDate = creationDate;
    return this;
  }

  /**
   * Get creationDate
   * @return creationDate
  **/
  public String getCreationDate() {
    return creationDate;
  }

  public void setCreationDate(String creationDate) {
    this.creationDate = creationDate;
  }

  public Entry modificationDate(String modificationDate) {
    this.modificationDate = modificationDate;
    return this;
  }

  /**
   * Get modificationDate
   * @return modificationDate
  **/
  public String getModificationDate() {
    return modificationDate;
  }

  public void setModificationDate(String modificationDate) {
    this.modificationDate = modificationDate;
  }

  public Entry userFields(Map<String, Object> userFields) {
    this.userFields = userFields;
    return this;
  }

  /**
   * Creates a LinkedHashMap on first use so keys keep insertion order; a repeated key replaces the
   * earlier value rather than adding a second entry. If a map was set through userFields or
   * setUserFields, that map itself receives the put.
   */
  public Entry putUserFieldsItem(String key, Object userFieldsItem) {
    if (this.userFields == null) {
      this.userFields = new LinkedHashMap<>();
    }
    this.userFields.put(key, userFieldsItem);
    return this;
  }

  /**
   * Values of the user fields, keyed by the ID of their definition
   * @return userFields
  **/
  public Map<String, Object> getUserFields() {
    return userFields;
  }

  public void setUserFields(Map<String, Object> userFields) {
    this.userFields = userFields;
  }

  public Entry validationError(ConstraintViolation validationError) {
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


  /**
   * Compares all eight fields; the user-field map compares by its entries regardless of map class
   * or order, so a LinkedHashMap and another map with the same pairs count as equal.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Entry entry = (Entry) o;
    return Objects.equals(this.id, entry.id) &&
        Objects.equals(this.type, entry.type) &&
        Objects.equals(this.status, entry.status) &&
        Objects.equals(this.collectionId, entry.collectionId) &&
        Objects.equals(this.creationDate, entry.creationDate) &&
        Objects.equals(this.modificationDate, entry.modificationDate) &&
        Objects.equals(this.userFields, entry.userFields) &&
        Objects.equals(this.validationError, entry.validationError);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, type, status, collectionId, creationDate, modificationDate, userFields, validationError);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Entry {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    status: ").append(toIndentedString(status)).append("\n");
    sb.append("    collectionId: ").append(toIndentedString(collectionId)).append("\n");
    sb.append("    creationDate: ").append(toIndentedString(creationDate)).append("\n");
    sb.append("    modificationDate: ").append(toIndentedString(modificationDate)).append("\n");
    sb.append("    userFields: ").append(toIndentedString(userFields)).append("\n");
    sb.append("    validationError: ").append(toIndentedString(validationError)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Pushes each line break of a nested value four spaces right so a multi-line validationError or
   * userFields dump sits under its label.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
