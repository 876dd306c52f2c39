/*
 * Describes one kind of absence by adding an input format, a unit and a fixed subtype to the
 * fields inherited from Enumerator. The subtype is an enum whose Gson adapter writes each constant
 * as its lowercase wire string and reads it back through fromValue, which yields null for text it
 * does not know. Fields are set by chaining methods that return this or by setters. equals and
 * hashCode combine this class's three fields with the Enumerator result, and toString prints the
 * Enumerator output first, indented inside this block.
 */
package ch.abacus.api.gen.clik.v4.client.retrofit2.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Objects;

/**
 * A type of absence
 */
public class AbsenceType extends Enumerator {
  /**
   * Gets or Sets subType
   */
  @JsonAdapter(SubTypeEnum.Adapter.class)
  public enum SubTypeEnum {
    /**
     * Each constant carries the exact string used in JSON, so changing one changes what is sent
     * and what is accepted.
     */
    EDUCATION("education"),

    ACCIDENT("accident"),

    MILITARY("military"),

    SICKNESS("sickness"),

    VACATION("vacation");

    private String value;

    SubTypeEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Searches the five constants in turn and compares their stored strings case-sensitively. An
     * unknown or null text returns null rather than throwing, e.g. "vacation" gives VACATION and
     * "Vacation" gives null.
     */
    public static SubTypeEnum fromValue(String text) {
      for (SubTypeEnum b : SubTypeEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<SubTypeEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final SubTypeEnum enumeration) throws IOException {
        // Writes the wire string rather than the constant name, e.g. SICKNESS becomes sickness.
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public SubTypeEnum read(final JsonReader jsonReader) throws IOException {
        // Text that matches no constant becomes a null subtype instead of failing the parse.
        String value = jsonReader.nextString();
        return SubTypeEnum.fromValue(String.valueOf(value));
      }
    }
  }

  @SerializedName("inputFormat")
  private InputFormat inputFormat = null;

  @SerializedName("unit")
  private Unit unit = null;

  /**
   * Null when the key is absent from JSON or when its string matched no SubTypeEnum constant.
   */
  @SerializedName("subType")
  private SubTypeEnum subType = null;

  public AbsenceType inputFormat(InputFormat inputFormat) {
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

  public AbsenceType unit(Unit unit) {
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

  public AbsenceType subType(SubTypeEnum subType) {
    this.subType = subType;
    return this;
  }

  /**
   * Get subType
   * @return subType
  **/
  public SubTypeEnum getSubType() {
    return subType;
  }

  public void setSubType(SubTypeEnum subType) {
    this.subType = subType;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AbsenceType absenceType = (AbsenceType) o;
    // The getClass check above means an AbsenceType never equals an ActivityType, even when their
    // shared Enumerator fields match. super.equals runs only after the three local fields have
    // matched.
    return Objects.equals(this.inputFormat, absenceType.inputFormat) &&
        Objects.equals(this.unit, absenceType.unit) &&
        Objects.equals(this.subType, absenceType.subType) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // Adds super.hashCode() as one more hashed value, which keeps hashCode consistent with equals,
    // since equals also consults the superclass.
    return Objects.hash(inputFormat, unit, subType, super.hashCode());
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class AbsenceType {\n");
    // Puts the superclass toString first, passed through toIndentedString so that its own lines
    // sit one level inside this block.
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    inputFormat: ").append(toIndentedString(inputFormat)).append("\n");
    sb.append("    unit: ").append(toIndentedString(unit)).append("\n");
    sb.append("    subType: ").append(toIndentedString(subType)).append("\n");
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
