/*
 * Identifies the source of a transaction by two enum fields, each backed by a lowercase JSON
 * string and read and written through its own Gson TypeAdapter. On reading, the adapter passes the
 * string to fromValue, which scans the constants for an exact match. On writing, it outputs the
 * constant's string value. equals, hashCode and toString work on the two enum fields, and toString
 * shows the lowercase strings.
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
 * The institute that issued a transaction
 */
public class StatementInstitute {
  /**
   * Gets or Sets id
   */
  @JsonAdapter(IdEnum.Adapter.class)
  public enum IdEnum {
    /**
     * Each constant carries the exact wire string that fromValue and the adapter depend on.
     * Renaming a constant in Java leaves the JSON unchanged, but changing its string changes what
     * is read and written.
     */
    VISECA("viseca"),

    CORNERCARD("cornercard"),

    SWISSCARD("swisscard"),

    UBS("ubs"),

    OTHER("other");

    private String value;

    IdEnum(String value) {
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
     * Linear, case-sensitive scan over values(). "ubs" yields UBS, but "UBS" or any unlisted
     * string yields null rather than OTHER or an exception, so callers must handle a null id.
     */
    public static IdEnum fromValue(String text) {
      for (IdEnum b : IdEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<IdEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final IdEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public IdEnum read(final JsonReader jsonReader) throws IOException {
        // nextString also accepts a JSON number token and returns its text, which then matches no
        // constant and gives null.
        String value = jsonReader.nextString();
        return IdEnum.fromValue(String.valueOf(value));
      }
    }
  }

  /**
   * Gets or Sets type
   */
  @JsonAdapter(TypeEnum.Adapter.class)
  public enum TypeEnum {
    CARD("card"),

    BANK("bank");

    private String value;

    TypeEnum(String value) {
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
     * Same exact-match lookup as IdEnum.fromValue: only "card" and "bank" map to constants, and
     * anything else, including "Card", becomes null.
     */
    public static TypeEnum fromValue(String text) {
      for (TypeEnum b : TypeEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<TypeEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final TypeEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public TypeEnum read(final JsonReader jsonReader) throws IOException {
        String value = jsonReader.nextString();
        return TypeEnum.fromValue(String.valueOf(value));
      }
    }
  }

  /**
   * Gson applies IdEnum.Adapter through the annotation on the enum type, so the JSON key "id"
   * carries the lowercase string rather than the constant name.
   */
  @SerializedName("id")
  private IdEnum id = null;

  @SerializedName("type")
  private TypeEnum type = null;

  public StatementInstitute id(IdEnum id) {
    this.id = id;
    return this;
  }

  /**
   * Get id
   * @return id
  **/
  public IdEnum getId() {
    return id;
  }

  public void setId(IdEnum id) {
    this.id = id;
  }

  public StatementInstitute type(TypeEnum type) {
    this.type = type;
    return this;
  }

  /**
   * Get type
   * @return type
  **/
  public TypeEnum getType() {
    return type;
  }

  public void setType(TypeEnum type) {
    this.type = type;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    StatementInstitute statementInstitute = (StatementInstitute) o;
    return Objects.equals(this.id, statementInstitute.id) &&
        Objects.equals(this.type, statementInstitute.type);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, type);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class StatementInstitute {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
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
