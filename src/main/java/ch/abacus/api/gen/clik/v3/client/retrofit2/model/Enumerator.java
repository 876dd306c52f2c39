/*
 * Holds one lookup value: an ID, a customer ID, its kind, a label and a category label, each
 * mapped to a JSON key by @SerializedName. Every property has a getter, a plain setter and a
 * fluent method that sets it and returns this for chaining. equals, hashCode and toString cover
 * all five properties, and subclasses such as ExpenseType extend them by adding their own fields
 * and calling these versions.
 */
package ch.abacus.api.gen.clik.v3.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Enumerator object
 */
public class Enumerator {
  @SerializedName("id")
  private String id = null;

  @SerializedName("customId")
  private String customId = null;

  /**
   * Read through EnumerationType's adapter, so an unrecognised type string leaves this field null
   * rather than failing the parse.
   */
  @SerializedName("type")
  private EnumerationType type = null;

  @SerializedName("label")
  private String label = null;

  @SerializedName("categoryLabel")
  private String categoryLabel = null;

  public Enumerator id(String id) {
    this.id = id;
    return this;
  }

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

  public Enumerator customId(String customId) {
    this.customId = customId;
    return this;
  }

  /**
   * Optional unique ID, given by a customer identifying a specific entity within a type
   * @return customId
  **/
  public String getCustomId() {
    return customId;
  }

  public void setCustomId(String customId) {
    this.customId = customId;
  }

  public Enumerator type(EnumerationType type) {
    this.type = type;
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

  public Enumerator label(String label) {
    this.label = label;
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

  public Enumerator categoryLabel(String categoryLabel) {
    this.categoryLabel = categoryLabel;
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


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Compares with getClass, not instanceof, so an ExpenseType never equals a plain Enumerator
    // even when all five shared fields match.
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

  @Override
  public int hashCode() {
    return Objects.hash(id, customId, type, label, categoryLabel);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Enumerator {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    customId: ").append(toIndentedString(customId)).append("\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    label: ").append(toIndentedString(label)).append("\n");
    sb.append("    categoryLabel: ").append(toIndentedString(categoryLabel)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Indents every line after the first by four spaces so nested objects line up inside the braces;
   * a value "a\nb" becomes "a\n    b", and null prints as the text "null".
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
