/*
 * Extends Enumerator with an integer index, a list of label strings and a JSONSchema object, all
 * mapped to JSON by Gson. Fluent methods and setters write the same fields, and addEnumLabelsItem
 * grows the label list lazily. equals, hashCode and toString combine the three own fields with the
 * Enumerator part.
 */
package ch.abacus.api.gen.clik.v3.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The definition of a user field
 */
public class UserFieldDefinition extends Enumerator {
  /**
   * index is a boxed Integer, so an absent index stays null rather than defaulting to 0. Unboxing
   * it before it is set throws a NullPointerException.
   */
  @SerializedName("index")
  private Integer index = null;

  @SerializedName("enumLabels")
  private List<String> enumLabels = null;

  @SerializedName("schema")
  private JSONSchema schema = null;

  public UserFieldDefinition index(Integer index) {
    this.index = index;
    return this;
  }

  /**
   * Get index
   * @return index
  **/
  public Integer getIndex() {
    return index;
  }

  public void setIndex(Integer index) {
    this.index = index;
  }

  public UserFieldDefinition enumLabels(List<String> enumLabels) {
    this.enumLabels = enumLabels;
    return this;
  }

  /**
   * Creates the list on first use and then appends. Labels keep their insertion order, and
   * duplicates are not filtered.
   */
  public UserFieldDefinition addEnumLabelsItem(String enumLabelsItem) {
    if (this.enumLabels == null) {
      this.enumLabels = new ArrayList<>();
    }
    this.enumLabels.add(enumLabelsItem);
    return this;
  }

  /**
   * Get enumLabels
   * @return enumLabels
  **/
  public List<String> getEnumLabels() {
    return enumLabels;
  }

  public void setEnumLabels(List<String> enumLabels) {
    this.enumLabels = enumLabels;
  }

  public UserFieldDefinition schema(JSONSchema schema) {
    this.schema = schema;
    return this;
  }

  /**
   * Get schema
   * @return schema
  **/
  public JSONSchema getSchema() {
    return schema;
  }

  public void setSchema(JSONSchema schema) {
    this.schema = schema;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    UserFieldDefinition userFieldDefinition = (UserFieldDefinition) o;
    // Label lists compare element by element in order, the schema compares through its own equals,
    // and the Enumerator fields compare through super.equals(o).
    return Objects.equals(this.index, userFieldDefinition.index) &&
        Objects.equals(this.enumLabels, userFieldDefinition.enumLabels) &&
        Objects.equals(this.schema, userFieldDefinition.schema) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, plus the Enumerator hash, so equal
    // definitions always hash alike.
    return Objects.hash(index, enumLabels, schema, super.hashCode());
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class UserFieldDefinition {\n");
    // The Enumerator part prints first, as an indented nested block.
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    index: ").append(toIndentedString(index)).append("\n");
    sb.append("    enumLabels: ").append(toIndentedString(enumLabels)).append("\n");
    sb.append("    schema: ").append(toIndentedString(schema)).append("\n");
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
