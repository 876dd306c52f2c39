/*
 * Models the unit of a quantity as a JSON object with a code and a descriptive name, which Gson
 * maps through the SerializedName keys. The nested enum carries its own adapter, so codes travel
 * as the short strings "h", "d", "min" and "km" rather than as constant names. The fluent setters
 * return the same instance for chaining, and equals, hashCode and toString use both fields.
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
 * The unit of a quantity
 */
public class Unit {
  /**
   * Gets or Sets code
   */
  @JsonAdapter(CodeEnum.Adapter.class)
  public enum CodeEnum {
    H("h"),

    D("d"),

    MIN("min"),

    KM("km");

    /**
     * The wire text of the constant; fromValue and the adapter compare against this value and emit
     * it, never name().
     */
    private String value;

    CodeEnum(String value) {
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
     * Scans the four constants for an exact, case-sensitive match. For example, "min" gives MIN,
     * while "Min" or an unknown code returns null instead of throwing, so an unrecognised code
     * from the server deserializes as a null field.
     */
    public static CodeEnum fromValue(String text) {
      for (CodeEnum b : CodeEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<CodeEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final CodeEnum enumeration) throws IOException {
        // Writes the lowercase code, so KM becomes the JSON string "km".
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public CodeEnum read(final JsonReader jsonReader) throws IOException {
        String value = jsonReader.nextString();
        return CodeEnum.fromValue(String.valueOf(value));
      }
    }
  }

  @SerializedName("code")
  private CodeEnum code = null;

  @SerializedName("descriptiveName")
  private String descriptiveName = null;

  public Unit code(CodeEnum code) {
    this.code = code;
    return this;
  }

  /**
   * Get code
   * @return code
  **/
  public CodeEnum getCode() {
    return code;
  }

  public void setCode(CodeEnum code) {
    this.code = code;
  }

  public Unit descriptiveName(String descriptiveName) {
    this.descriptiveName = descriptiveName;
    return this;
  }

  /**
   * Get descriptiveName
   * @return descriptiveName
  **/
  public String getDescriptiveName() {
    return descriptiveName;
  }

  public void setDescriptiveName(String descriptiveName) {
    this.descriptiveName = descriptiveName;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Unit unit = (Unit) o;
    return Objects.equals(this.code, unit.code) &&
        Objects.equals(this.descriptiveName, unit.descriptiveName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(code, descriptiveName);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Unit {\n");
    sb.append("    code: ").append(toIndentedString(code)).append("\n");
    sb.append("    descriptiveName: ").append(toIndentedString(descriptiveName)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Indents each continuation line by four spaces so that a multi-line nested value lines up under
   * its field label; a null value prints as the word null.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
