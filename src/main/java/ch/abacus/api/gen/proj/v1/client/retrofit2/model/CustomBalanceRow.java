/*
 * Represents one line of a custom balance table: a description text and a value text, each with
 * its own list of cell styles. Both texts are kept exactly as received. The style lists grow
 * lazily through the add methods, and equals, hashCode and toString cover all four fields.
 */
package ch.abacus.api.gen.proj.v1.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CustomBalanceRow {
  @SerializedName("description")
  private String description = null;

  /**
   * Stored as text, not a number; this class neither parses nor formats it.
   */
  @SerializedName("value")
  private String value = null;

  /**
   * Starts null, so getDescriptionStyle returns null until a list is set or an item is added; the
   * description and value cells carry separate style lists.
   */
  @SerializedName("descriptionStyle")
  private List<CustomBalanceCellStyle> descriptionStyle = null;

  @SerializedName("valueStyle")
  private List<CustomBalanceCellStyle> valueStyle = null;

  public CustomBalanceRow description(String description) {
    this.description = description;
    return this;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public CustomBalanceRow value(String value) {
    this.value = value;
    return this;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public CustomBalanceRow descriptionStyle(List<CustomBalanceCellStyle> descriptionStyle) {
    this.descriptionStyle = descriptionStyle;
    return this;
  }

  /**
   * Creates the list on first use and appends; if a list was passed in through descriptionStyle or
   * setDescriptionStyle, the item is added to that caller-owned list.
   */
  public CustomBalanceRow addDescriptionStyleItem(CustomBalanceCellStyle descriptionStyleItem) {
    if (this.descriptionStyle == null) {
      this.descriptionStyle = new ArrayList<CustomBalanceCellStyle>();
    }
    if (this.descriptionStyle == null) {
      this.descriptionStyle = new ArrayList<CustomBalanceCellStyle>();
    }
    this.descriptionStyle.add(descriptionStyleItem);
    return this;
  }


  /**
   * Enthält Style Informationen für die Zelle wie beispielsweise die Textausrichtung.
   * @return descriptionStyle
   **/
  public List<CustomBalanceCellStyle> getDescriptionStyle() {
    // Returns the stored list itself, so edits through it change this row and its hash code.
    return descriptionStyle;
  }

  public void setDescriptionStyle(List<CustomBalanceCellStyle> descriptionStyle) {
    this.descriptionStyle = descriptionStyle;
  }

  public CustomBalanceRow valueStyle(List<CustomBalanceCellStyle> valueStyle) {
    this.valueStyle = valueStyle;
    return this;
  }

  /**
   * Same lazy creation and append as addDescriptionStyleItem, for the value cell's styles.
   */
  public CustomBalanceRow addValueStyleItem(CustomBalanceCellStyle valueStyleItem) {
    if (this.valueStyle == null) {
      this.valueStyle = new ArrayList<CustomBalanceCellStyle>();
    }
    if (this.valueStyle == null) {
      this.valueStyle = new ArrayList<CustomBalanceCellStyle>();
    }
    this.valueStyle.add(valueStyleItem);
    return this;
  }


  /**
   * Enthält Style Informationen für die Zelle wie beispielsweise die Textausrichtung.
   * @return valueStyle
   **/
  public List<CustomBalanceCellStyle> getValueStyle() {
    return valueStyle;
  }

  public void setValueStyle(List<CustomBalanceCellStyle> valueStyle) {
    this.valueStyle = valueStyle;
  }


  /**
   * Style lists are compared in order through CustomBalanceCellStyle.equals, so the same styles in
   * a different order make two rows unequal.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CustomBalanceRow customBalanceRow = (CustomBalanceRow) o;
    return Objects.equals(this.description, customBalanceRow.description) &&
        Objects.equals(this.value, customBalanceRow.value) &&
        Objects.equals(this.descriptionStyle, customBalanceRow.descriptionStyle) &&
        Objects.equals(this.valueStyle, customBalanceRow.valueStyle);
  }

  @Override
  public int hashCode() {
    return Objects.hash(description, value, descriptionStyle, valueStyle);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class CustomBalanceRow {\n");
    
    sb.append("    description: ").append(toIndentedString(description)).append("\n");
    sb.append("    value: ").append(toIndentedString(value)).append("\n");
    sb.append("    descriptionStyle: ").append(toIndentedString(descriptionStyle)).append("\n");
    sb.append("    valueStyle: ").append(toIndentedString(valueStyle)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Indents nested style dumps by four more spaces per line; null prints as null.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
