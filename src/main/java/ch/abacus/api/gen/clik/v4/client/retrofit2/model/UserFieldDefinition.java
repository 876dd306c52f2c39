/*
 * Holds a user-field definition as a Gson-mapped model: an index, a list of enum labels and a JSON
 * schema on top of what it inherits from Enumerator. Fluent setters return this so calls can be
 * chained, and equals, hashCode and toString each fold in the superclass result, so inherited
 * state takes part in comparison and printing.
 */
package ch.abacus.api.gen.clik.v4.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class UserFieldDefinition extends Enumerator   {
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
   * Creates the list lazily, so the first add works even when enumLabels was never set; later adds
   * append to whatever list is held, including one passed in through enumLabels or setEnumLabels.
   */
  public UserFieldDefinition addEnumLabelsItem(String enumLabelsItem) {

    if (this.enumLabels == null) {
        this.enumLabels = new ArrayList<String>();
      }
    if (this.enumLabels == null) {
      this.enumLabels = new ArrayList<String>();
    }
    this.enumLabels.add(enumLabelsItem);
    return this;
  }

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
    // Each own field is compared null-safely and super.equals(o) must also hold, so two
    // definitions with equal own fields but different inherited state are not equal.
    UserFieldDefinition userFieldDefinition = (UserFieldDefinition) o;
    return Objects.equals(this.index, userFieldDefinition.index) &&
        Objects.equals(this.enumLabels, userFieldDefinition.enumLabels) &&
        Objects.equals(this.schema, userFieldDefinition.schema) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // Includes super.hashCode() so the hash stays consistent with equals, which also checks the
    // superclass.
    return Objects.hash(index, enumLabels, schema, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class UserFieldDefinition {\n");
    // The superclass text goes through toIndentedString like the fields, so any line breaks in it
    // stay nested inside this block.
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    index: ").append(toIndentedString(index)).append("\n");
    sb.append("    enumLabels: ").append(toIndentedString(enumLabels)).append("\n");
    sb.append("    schema: ").append(toIndentedString(schema)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
