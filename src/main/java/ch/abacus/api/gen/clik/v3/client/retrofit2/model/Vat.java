/*
 * Models one VAT line with an amount, a rate, a type and an identifier string, mapped to JSON by
 * Gson. The nested TypeEnum has a single constant whose JSON string is "normal", and its own
 * adapter reads and writes it. Fluent methods return this for chaining, the void setters write the
 * same fields, and equals, hashCode and toString use all four fields.
 */
package ch.abacus.api.gen.clik.v3.client.retrofit2.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Objects;

/**
 * A VAT line of an expense
 */
public class Vat {
  /**
   * Gets or Sets type
   */
  @JsonAdapter(TypeEnum.Adapter.class)
  public enum TypeEnum {
    /**
     * With only one constant, fromValue maps the exact string "normal" to NORMAL and returns null
     * for any other text.
     */
    NORMAL("normal");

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
        // Writes the lower-case JSON string from getValue, not the constant name.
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
   * amount and rate are stored independently; nothing here computes one from the other or checks
   * that they agree.
   */
  @SerializedName("amount")
  private BigDecimal amount = null;

  /**
   * The rate keeps the scale it was given, so 7.7 and 7.70 are stored differently, and that
   * difference reaches equals and hashCode.
   */
  @SerializedName("rate")
  private BigDecimal rate = null;

  @SerializedName("type")
  private TypeEnum type = null;

  @SerializedName("identifier")
  private String identifier = null;

  public Vat amount(BigDecimal amount) {
    this.amount = amount;
    return this;
  }

  /**
   * Get amount
   * @return amount
  **/
  public BigDecimal getAmount() {
    return amount;
  }

  public void setAmount(BigDecimal amount) {
    this.amount = amount;
  }

  public Vat rate(BigDecimal rate) {
    this.rate = rate;
    return this;
  }

  /**
   * Get rate
   * @return rate
  **/
  public BigDecimal getRate() {
    return rate;
  }

  public void setRate(BigDecimal rate) {
    this.rate = rate;
  }

  public Vat type(TypeEnum type) {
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

  public Vat identifier(String identifier) {
    this.identifier = identifier;
    return this;
  }

  /**
   * Get identifier
   * @return identifier
  **/
  public String getIdentifier() {
    return identifier;
  }

  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Vat vat = (Vat) o;
    // All four fields must match. Because BigDecimal.equals is scale-sensitive, amounts of 10.0
    // and 10.00 make two Vat lines unequal.
    return Objects.equals(this.amount, vat.amount) &&
        Objects.equals(this.rate, vat.rate) &&
        Objects.equals(this.type, vat.type) &&
        Objects.equals(this.identifier, vat.identifier);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares; BigDecimal.hashCode also depends on scale, so
    // hash and equality agree.
    return Objects.hash(amount, rate, type, identifier);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Vat {\n");
    sb.append("    amount: ").append(toIndentedString(amount)).append("\n");
    sb.append("    rate: ").append(toIndentedString(rate)).append("\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    identifier: ").append(toIndentedString(identifier)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Indents every line after the first of a nested value by four spaces. A null field prints as
   * null.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
