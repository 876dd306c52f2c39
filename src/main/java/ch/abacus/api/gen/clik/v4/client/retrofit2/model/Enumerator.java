/*
 * Plain Gson data holder for one enumerator entry: the annotated fields map JSON keys to Java
 * fields, and each field has a getter, a setter and a fluent method that returns this, so values
 * can be chained, e.g. new Enumerator().id(a).label(b). Equality, hashing and the text form all
 * cover the same five fields, and ExpenseType extends this class.
 */
package ch.abacus.api.gen.clik.v4.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Enumerator object
 */
public class Enumerator  {
  

  @SerializedName("id")
  private String id = null;


  @SerializedName("customId")
  private String customId = null;


  /**
   * Filled through EnumerationType's adapter, so a type string in JSON that no constant matches
   * leaves this null.
   */
  @SerializedName("type")
  private EnumerationType type = null;


  @SerializedName("label")
  private String label = null;


  @SerializedName("categoryLabel")
  private String categoryLabel = null;

  /**
   * Mandatory unique ID of the enumerator object
   * @return id
  **/
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }


  public Enumerator id(String id) {
    this.id = id;
    return this;
  }
  /**
   * Optional unique ID, given by a customer identyfing a specific entity within a type
   * @return customId
  **/
  public String getCustomId() {
    return customId;
  }

  public void setCustomId(String customId) {
    this.customId = customId;
  }


  public Enumerator customId(String customId) {
    this.customId = customId;
    return this;
  }
  /**
   * The type of enumerator
   * @return type
  **/
  public EnumerationType getType() {
    return type;
  }

  public void setType(EnumerationType type) {
    this.type = type;
  }


  public Enumerator type(EnumerationType type) {
    this.type = type;
    return this;
  }
  /**
   * Human-readable label, optionally localized
   * @return label
  **/
  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }


  public Enumerator label(String label) {
    this.label = label;
    return this;
  }
  /**
   * Optional category label, optionally localized
   * @return categoryLabel
  **/
  public String getCategoryLabel() {
    return categoryLabel;
  }

  public void setCategoryLabel(String categoryLabel) {
    this.categoryLabel = categoryLabel;
  }


  public Enumerator categoryLabel(String categoryLabel) {
    this.categoryLabel = categoryLabel;
    return this;
  }


  /**
   * Requires the exact same runtime class, so an ExpenseType is never equal to a plain Enumerator
   * even with identical fields; otherwise it compares all five fields with null-safe
   * Objects.equals.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Enumerator enumerator = (Enumerator) o;
    return Objects.equals(this.id, enumerator.id) &&
        Objects.equals(this.customId, enumerator.customId) &&
        Objects.equals(this.type, enumerator.type) &&
        Objects.equals(this.label, enumerator.label) &&
        Objects.equals(this.categoryLabel, enumerator.categoryLabel);
  }

  /**
   * Built from the same five fields as equals, so equal objects keep equal hash codes.
   */
  @Override
  public int hashCode() {
    return Objects.hash(id, customId, type, label, categoryLabel);
  }


  @Override
  public String toString() {
    return "class Enumerator {\n" +
    "    id: " + toIndentedString(id) + "\n" +
    "    customId: " + toIndentedString(customId) + "\n" +
    "    type: " + toIndentedString(type) + "\n" +
    "    label: " + toIndentedString(label) + "\n" +
    "    categoryLabel: " + toIndentedString(categoryLabel) + "\n" +
    "}";
  }


  /**
   * Renders null as the text null and shifts every line after the first of a nested value four
   * spaces right, so multi-line nested objects stay aligned inside the outer block.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }}
