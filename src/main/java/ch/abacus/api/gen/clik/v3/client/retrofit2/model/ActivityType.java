/*
 * Describes one activity type as an Enumerator subclass that adds a unit and an input format,
 * mapped to JSON by Gson through the @SerializedName keys; equals, hashCode and toString fold in
 * the Enumerator state through super calls.
 */
package ch.abacus.api.gen.clik.v3.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A service code for activities
 */
public class ActivityType extends Enumerator {
  @SerializedName("unit")
  private Unit unit = null;

  @SerializedName("inputFormat")
  private InputFormat inputFormat = null;

  public ActivityType unit(Unit unit) {
    this.unit = unit;
    return this;
  }

  /**
   * Get unit
   * @return unit
  **/
  public Unit getUnit() {
    return unit;
  }

  public void setUnit(Unit unit) {
    this.unit = unit;
  }

  public ActivityType inputFormat(InputFormat inputFormat) {
    this.inputFormat = inputFormat;
    return this;
  }

  /**
   * Get inputFormat
   * @return inputFormat
  **/
  public InputFormat getInputFormat() {
    return inputFormat;
  }

  public void setInputFormat(InputFormat inputFormat) {
    this.inputFormat = inputFormat;
  }


  /**
   * Requires the same runtime class, equal unit and inputFormat through Objects.equals, and equal
   * Enumerator state from super.equals; hashCode below uses the same parts.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ActivityType activityType = (ActivityType) o;
    return Objects.equals(this.unit, activityType.unit) &&
        Objects.equals(this.inputFormat, activityType.inputFormat) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(unit, inputFormat, super.hashCode());
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ActivityType {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    unit: ").append(toIndentedString(unit)).append("\n");
    sb.append("    inputFormat: ").append(toIndentedString(inputFormat)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Indents nested line breaks by four spaces so the Enumerator block stays aligned; null prints
   * as the word null.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
