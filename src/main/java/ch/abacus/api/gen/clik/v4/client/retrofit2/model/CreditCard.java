/*
 * Models a company credit card on top of Enumerator, adding card type, card number, currency and
 * issuing institute. Card type and institute are nested enums that Gson reads and writes through
 * their own adapters as lowercase strings. The adapters read through fromValue, so an unlisted
 * string in the JSON becomes a null field instead of an error. equals, hashCode and toString
 * combine these four fields with the Enumerator results.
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
 * A company credit card
 */
public class CreditCard extends Enumerator {
  /**
   * Gets or Sets cardType
   */
  @JsonAdapter(CardTypeEnum.Adapter.class)
  public enum CardTypeEnum {
    /**
     * Each constant carries the exact JSON text it maps to; that text, not the constant name, is
     * what is written and matched.
     */
    AMERICANEXPRESS("americanexpress"),

    DINER("diner"),

    VISA("visa"),

    MASTERCARD("mastercard");

    private String value;

    CardTypeEnum(String value) {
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
     * Scans the constants in order and returns the one whose value equals text exactly, so "visa"
     * gives VISA while "VISA" or null give null.
     */
    public static CardTypeEnum fromValue(String text) {
      for (CardTypeEnum b : CardTypeEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    /**
     * Gson uses this adapter because of the JsonAdapter annotation on the enum; write emits the
     * value string and read maps a JSON string back through fromValue.
     */
    public static class Adapter extends TypeAdapter<CardTypeEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final CardTypeEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public CardTypeEnum read(final JsonReader jsonReader) throws IOException {
        String value = jsonReader.nextString();
        return CardTypeEnum.fromValue(String.valueOf(value));
      }
    }
  }

  /**
   * Gets or Sets institute
   */
  @JsonAdapter(InstituteEnum.Adapter.class)
  public enum InstituteEnum {
    VISECA("viseca"),

    CORNERCARD("cornercard"),

    SWISSCARD("swisscard"),

    UBS("ubs"),

    OTHER("other");

    private String value;

    InstituteEnum(String value) {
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
     * Same case-sensitive lookup as CardTypeEnum.fromValue: "ubs" gives UBS, while "Other" gives
     * null.
     */
    public static InstituteEnum fromValue(String text) {
      for (InstituteEnum b : InstituteEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<InstituteEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final InstituteEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public InstituteEnum read(final JsonReader jsonReader) throws IOException {
        String value = jsonReader.nextString();
        return InstituteEnum.fromValue(String.valueOf(value));
      }
    }
  }

  /**
   * Null until set; an unknown cardType string from the JSON also lands here as null.
   */
  @SerializedName("cardType")
  private CardTypeEnum cardType = null;

  /**
   * Kept as text, so it is stored exactly as the JSON string holds it, with no numeric parsing.
   */
  @SerializedName("cardNumber")
  private String cardNumber = null;

  @SerializedName("currency")
  private String currency = null;

  @SerializedName("institute")
  private InstituteEnum institute = null;

  public CreditCard cardType(CardTypeEnum cardType) {
    this.cardType = cardType;
    return this;
  }

  /**
   * Get cardType
   * @return cardType
  **/
  public CardTypeEnum getCardType() {
    return cardType;
  }

  public void setCardType(CardTypeEnum cardType) {
    this.cardType = cardType;
  }

  public CreditCard cardNumber(String cardNumber) {
    this.cardNumber = cardNumber;
    return this;
  }

  /**
   * Get cardNumber
   * @return cardNumber
  **/
  public String getCardNumber() {
    return cardNumber;
  }

  public void setCardNumber(String cardNumber) {
    this.cardNumber = cardNumber;
  }

  public CreditCard currency(String currency) {
    this.currency = currency;
    return this;
  }

  /**
   * Get currency
   * @return currency
  **/
  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public CreditCard institute(InstituteEnum institute) {
    this.institute = institute;
    return this;
  }

  /**
   * Get institute
   * @return institute
  **/
  public InstituteEnum getInstitute() {
    return institute;
  }

  public void setInstitute(InstituteEnum institute) {
    this.institute = institute;
  }


  /**
   * Compares the four card fields first and then defers to Enumerator.equals, so two cards are
   * equal only when the inherited state matches too; the getClass check keeps a CreditCard from
   * equalling a plain Enumerator.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CreditCard creditCard = (CreditCard) o;
    return Objects.equals(this.cardType, creditCard.cardType) &&
        Objects.equals(this.cardNumber, creditCard.cardNumber) &&
        Objects.equals(this.currency, creditCard.currency) &&
        Objects.equals(this.institute, creditCard.institute) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(cardType, cardNumber, currency, institute, super.hashCode());
  }

  /**
   * Prints the inherited toString indented as the first member, then the four card fields; enum
   * fields print their JSON value because their toString returns it.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class CreditCard {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    cardType: ").append(toIndentedString(cardType)).append("\n");
    sb.append("    cardNumber: ").append(toIndentedString(cardNumber)).append("\n");
    sb.append("    currency: ").append(toIndentedString(currency)).append("\n");
    sb.append("    institute: ").append(toIndentedString(institute)).append("\n");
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
