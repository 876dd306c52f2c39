/*
 * Records a combination rule made of a mode, either all or none, and a list of exceptions to that
 * mode. The mode is an enum whose Gson adapter writes the lowercase wire string and reads it back
 * through fromValue, which yields null for unknown text. The exception list is typed as Object, so
 * Gson decodes its elements into generic values such as strings, numbers or maps rather than into
 * a model class. addExceptItem creates the list on first use. equals and hashCode use both fields,
 * and toString prints them indented.
 */
package ch.abacus.api.gen.clik.v4.client.retrofit2.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Which values of other enumerations may be combined with an enumerator
 */
public class CombinationConstraintEntry {
  /**
   * Gets or Sets allow
   */
  @JsonAdapter(AllowEnum.Adapter.class)
  public enum AllowEnum {
    /**
     * ALL and NONE carry the exact strings used in JSON.
     */
    ALL("all"),

    NONE("none");

    private String value;

    AllowEnum(String value) {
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
     * Compares case-sensitively against both constants, e.g. "none" gives NONE, while "NONE" or
     * null gives null.
     */
    public static AllowEnum fromValue(String text) {
      for (AllowEnum b : AllowEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<AllowEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final AllowEnum enumeration) throws IOException {
        // Writes the wire string rather than the constant name, e.g. ALL becomes all.
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public AllowEnum read(final JsonReader jsonReader) throws IOException {
        // Text that matches no constant yields a null allow value instead of failing the parse.
        String value = jsonReader.nextString();
        return AllowEnum.fromValue(String.valueOf(value));
      }
    }
  }

  @SerializedName("allow")
  private AllowEnum allow = null;

  /**
   * The element type is Object, so nothing here constrains what kind of value an exception is.
   */
  @SerializedName("except")
  private List<Object> except = null;

  public CombinationConstraintEntry allow(AllowEnum allow) {
    this.allow = allow;
    return this;
  }

  /**
   * Get allow
   * @return allow
  **/
  public AllowEnum getAllow() {
    return allow;
  }

  public void setAllow(AllowEnum allow) {
    this.allow = allow;
  }

  public CombinationConstraintEntry except(List<Object> except) {
    this.except = except;
    return this;
  }

  /**
   * Creates an ArrayList on first add, so a fresh entry accepts items. A list set earlier through
   * except or setExcept receives the item directly and must therefore support add.
   */
  public CombinationConstraintEntry addExceptItem(Object exceptItem) {
    if (this.except == null) {
      this.except = new ArrayList<>();
    }
    this.except.add(exceptItem);
    return this;
  }

  /**
   * Get except
   * @return except
  **/
  public List<Object> getExcept() {
    return except;
  }

  public void setExcept(List<Object> except) {
    this.except = except;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CombinationConstraintEntry combinationConstraintEntry = (CombinationConstraintEntry) o;
    // except compares through List.equals, so both the element order and each element's own equals
    // affect the result.
    return Objects.equals(this.allow, combinationConstraintEntry.allow) &&
        Objects.equals(this.except, combinationConstraintEntry.except);
  }

  @Override
  public int hashCode() {
    return Objects.hash(allow, except);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class CombinationConstraintEntry {\n");
    sb.append("    allow: ").append(toIndentedString(allow)).append("\n");
    sb.append("    except: ").append(toIndentedString(except)).append("\n");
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
