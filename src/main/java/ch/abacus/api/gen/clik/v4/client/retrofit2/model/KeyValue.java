/*
 * Holds one account setting as a key, a value kept as text, and a valueType that names the kind of
 * value the text holds, mapped to JSON by Gson. The nested enum's adapter converts the type
 * between its JSON strings and its constants. The class never parses value or checks it against
 * valueType, so that work falls to callers. The chaining methods and the setters write the same
 * three fields, and equals, hashCode and toString use all of them.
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
 * A setting of the account
 */
public class KeyValue {
  /**
   * Gets or Sets valueType
   */
  @JsonAdapter(ValueTypeEnum.Adapter.class)
  public enum ValueTypeEnum {
    /**
     * The string in parentheses is what appears in JSON, and fromValue needs it exactly, so
     * integer maps to INTEGER while Integer maps to null.
     */
    STRING("string"),

    INTEGER("integer"),

    LONG("long"),

    NUMBER("number"),

    DATE("date"),

    DATETIME("datetime"),

    BOOLEAN("boolean");

    private String value;

    ValueTypeEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    public static ValueTypeEnum fromValue(String text) {
      for (ValueTypeEnum b : ValueTypeEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<ValueTypeEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final ValueTypeEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      /**
       * An unrecognised type string becomes null through fromValue instead of failing the whole
       * parse.
       */
      @Override
      public ValueTypeEnum read(final JsonReader jsonReader) throws IOException {
        String value = jsonReader.nextString();
        return ValueTypeEnum.fromValue(String.valueOf(value));
      }
    }
  }

  @SerializedName("key")
  private String key = null;

  /**
   * This field is a string both in JSON and here, whatever valueType says; KeyValue.getValue
   * returns this text, while ValueTypeEnum.getValue returns the type's JSON name.
   */
  @SerializedName("value")
  private String value = null;

  @SerializedName("valueType")
  private ValueTypeEnum valueType = null;

  public KeyValue key(String key) {
    this.key = key;
    return this;
  }

  /**
   * Get key
   * @return key
  **/
  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public KeyValue value(String value) {
    this.value = value;
    return this;
  }

  /**
   * Get value
   * @return value
  **/
  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public KeyValue valueType(ValueTypeEnum valueType) {
    this.valueType = valueType;
    return this;
  }

  /**
   * Get valueType
   * @return valueType
  **/
  public ValueTypeEnum getValueType() {
    return valueType;
  }

  public void setValueType(ValueTypeEnum valueType) {
    this.valueType = valueType;
  }


  /**
   * Checks for the same class, then compares key, value and valueType with null-safe equality; a
   * setting with value 1 and one with value 01 differ because the text is compared, not the
   * number.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    KeyValue keyValue = (KeyValue) o;
    return Objects.equals(this.key, keyValue.key) &&
        Objects.equals(this.value, keyValue.value) &&
        Objects.equals(this.valueType, keyValue.valueType);
  }

  @Override
  public int hashCode() {
    return Objects.hash(key, value, valueType);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class KeyValue {\n");
    sb.append("    key: ").append(toIndentedString(key)).append("\n");
    sb.append("    value: ").append(toIndentedString(value)).append("\n");
    sb.append("    valueType: ").append(toIndentedString(valueType)).append("\n");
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
