/*
 * Represents one card transaction as a Gson-mapped bean of seventeen fields that mixes plain
 * strings, nested model objects and three enums. Each enum converts between its own JSON strings
 * and its constants with its own TypeAdapter and turns an unknown string into null. An unexpected
 * type, booking type or state therefore reads as a missing value. Fields are written through
 * chaining methods that return this or through setters, and they are read back unchanged. Nothing
 * here derives one field from another or checks fields against each other, and equals, hashCode
 * and toString walk all seventeen in declaration order.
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
 * A credit card transaction
 */
public class Statement {
  /**
   * Gets or Sets statementType
   */
  @JsonAdapter(StatementTypeEnum.Adapter.class)
  public enum StatementTypeEnum {
    /**
     * The strings in parentheses are the exact JSON values; fromValue matches them
     * case-sensitively, so PAYMENT in the JSON would read as null.
     */
    PAYMENT("payment"),

    REFUND("refund"),

    WITHDRAWAL("withdrawal"),

    FEE("fee"),

    OTHER("other");

    private String value;

    StatementTypeEnum(String value) {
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
     * Scans all five constants in declaration order and returns the first whose JSON string equals
     * the text; null or unknown text falls through to null.
     */
    public static StatementTypeEnum fromValue(String text) {
      for (StatementTypeEnum b : StatementTypeEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<StatementTypeEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final StatementTypeEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      /**
       * nextString reads the current token as text and the result goes through fromValue, so
       * refund gives REFUND while a value such as chargeback gives null.
       */
      @Override
      public StatementTypeEnum read(final JsonReader jsonReader) throws IOException {
        String value = jsonReader.nextString();
        return StatementTypeEnum.fromValue(String.valueOf(value));
      }
    }
  }

  /**
   * Gets or Sets bookingType
   */
  @JsonAdapter(BookingTypeEnum.Adapter.class)
  public enum BookingTypeEnum {
    /**
     * Only two JSON strings are known, debit and credit; nothing in this class ties the chosen
     * constant to the contents of the amount field.
     */
    DEBIT("debit"),

    CREDIT("credit");

    private String value;

    BookingTypeEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    /**
     * Returns the JSON string, so concatenation and the Statement dump show debit rather than
     * DEBIT.
     */
    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Uses the same exact-match lookup as the other enums, so any text other than debit or credit,
     * including Debit, yields null.
     */
    public static BookingTypeEnum fromValue(String text) {
      for (BookingTypeEnum b : BookingTypeEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<BookingTypeEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final BookingTypeEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public BookingTypeEnum read(final JsonReader jsonReader) throws IOException {
        String value = jsonReader.nextString();
        return BookingTypeEnum.fromValue(String.valueOf(value));
      }
    }
  }

  /**
   * Gets or Sets state
   */
  @JsonAdapter(StateEnum.Adapter.class)
  public enum StateEnum {
    /**
     * The class holds whichever state was last read or set and enforces no order of transitions
     * between the three.
     */
    PENDING("pending"),

    BOOKED("booked"),

    CANCELLED("cancelled");

    private String value;

    StateEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    public static StateEnum fromValue(String text) {
      for (StateEnum b : StateEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<StateEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final StateEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      /**
       * An unknown state string is read as a null state, so callers cannot tell it apart from a
       * missing state key.
       */
      @Override
      public StateEnum read(final JsonReader jsonReader) throws IOException {
        String value = jsonReader.nextString();
        return StateEnum.fromValue(String.valueOf(value));
      }
    }
  }

  /**
   * Every field starts null and stays null when its key is absent from the JSON, so each getter
   * may return null.
   */
  @SerializedName("id")
  private String id = null;

  @SerializedName("institute")
  private StatementInstitute institute = null;

  /**
   * Kept as the raw JSON string; this class does no date parsing or format check.
   */
  @SerializedName("date")
  private String date = null;

  /**
   * amount, fees and tip share the StatementAmount type and are stored independently; nothing here
   * sums them or checks one against another.
   */
  @SerializedName("amount")
  private StatementAmount amount = null;

  @SerializedName("fees")
  private StatementAmount fees = null;

  @SerializedName("tip")
  private StatementAmount tip = null;

  /**
   * payout, merchant, creditCard, exchange and institute are nested model objects held by
   * reference, so changes to them after assignment show up in this statement's equals, hashCode
   * and toString.
   */
  @SerializedName("payout")
  private StatementPayout payout = null;

  @SerializedName("statementType")
  private StatementTypeEnum statementType = null;

  @SerializedName("bookingType")
  private BookingTypeEnum bookingType = null;

  @SerializedName("state")
  private StateEnum state = null;

  @SerializedName("description")
  private String description = null;

  @SerializedName("merchant")
  private StatementMerchant merchant = null;

  @SerializedName("creditCard")
  private StatementCreditCard creditCard = null;

  @SerializedName("exchange")
  private StatementExchange exchange = null;

  /**
   * category and categoryCode are independent strings, and setting one neither updates nor checks
   * the other.
   */
  @SerializedName("category")
  private String category = null;

  @SerializedName("categoryCode")
  private String categoryCode = null;

  /**
   * A free string kept apart from id; this class checks neither for format or uniqueness.
   */
  @SerializedName("paymentReference")
  private String paymentReference = null;

  /**
   * The chaining form of setId assigns and returns this, so a call such as new
   * Statement().id(x).amount(y) builds an object in one expression; the setters below write the
   * same fields.
   */
  public Statement id(String id) {
    this.id = id;
    return this;
  }

  /**
   * Get id
   * @return id
  **/
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public Statement institute(StatementInstitute institute) {
    this.institute = institute;
    return this;
  }

  /**
   * Get institute
   * @return institute
  **/
  public StatementInstitute getInstitute() {
    return institute;
  }

  public void setInstitute(StatementInstitute institute) {
    this.institute = institute;
  }

  public Statement date(String date) {
    this.date = date;
    return this;
  }

  /**
   * Get date
   * @return date
  **/
  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public Statement amount(StatementAmount amount) {
    this.amount = amount;
    return this;
  }

  /**
   * Get amount
   * @return amount
  **/
  public StatementAmount getAmount() {
    return amount;
  }

  public void setAmount(StatementAmount amount) {
    this.amount = amount;
  }

  public Statement fees(StatementAmount fees) {
    this.fees = fees;
    return this;
  }

  /**
   * Get fees
   * @return fees
  **/
  public StatementAmount getFees() {
    return fees;
  }

  public void setFees(StatementAmount fees) {
    this.fees = fees;
  }

  public Statement tip(StatementAmount tip) {
    this.tip = tip;
    return this;
  }

  /**
   * Get tip
   * @return tip
  **/
  public StatementAmount getTip() {
    return tip;
  }

  public void setTip(StatementAmount tip) {
    this.tip = tip;
  }

  public Statement payout(StatementPayout payout) {
    this.payout = payout;
    return this;
  }

  /**
   * Get payout
   * @return payout
  **/
  public StatementPayout getPayout() {
    return payout;
  }

  public void setPayout(StatementPayout payout) {
    this.payout = payout;
  }

  public Statement statementType(StatementTypeEnum statementType) {
    this.statementType = statementType;
    return this;
  }

  /**
   * Get statementType
   * @return statementType
  **/
  public StatementTypeEnum getStatementType() {
    return statementType;
  }

  public void setStatementType(StatementTypeEnum statementType) {
    this.statementType = statementType;
  }

  public Statement bookingType(BookingTypeEnum bookingType) {
    this.bookingType = bookingType;
    return this;
  }

  /**
   * Get bookingType
   * @return bookingType
  **/
  public BookingTypeEnum getBookingType() {
    return bookingType;
  }

  public void setBookingType(BookingTypeEnum bookingType) {
    this.bookingType = bookingType;
  }

  public Statement state(StateEnum state) {
    this.state = state;
    return this;
  }

  /**
   * Get state
   * @return state
  **/
  public StateEnum getState() {
    return state;
  }

  public void setState(StateEnum state) {
    this.state = state;
  }

  public Statement description(String description) {
    this.description = description;
    return this;
  }

  /**
   * Get description
   * @return description
  **/
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Statement merchant(StatementMerchant merchant) {
    this.merchant = merchant;
    return this;
  }

  /**
   * Get merchant
   * @return merchant
  **/
  public StatementMerchant getMerchant() {
    return merchant;
  }

  public void setMerchant(StatementMerchant merchant) {
    this.merchant = merchant;
  }

  public Statement creditCard(StatementCreditCard creditCard) {
    this.creditCard = creditCard;
    return this;
  }

  /**
   * Get creditCard
   * @return creditCard
  **/
  public StatementCreditCard getCreditCard() {
    return creditCard;
  }

  public void setCreditCard(StatementCreditCard creditCard) {
    this.creditCard = creditCard;
  }

  public Statement exchange(StatementExchange exchange) {
    this.exchange = exchange;
    return this;
  }

  /**
   * Get exchange
   * @return exchange
  **/
  public StatementExchange getExchange() {
    return exchange;
  }

  public void setExchange(StatementExchange exchange) {
    this.exchange = exchange;
  }

  public Statement category(String category) {
    this.category = category;
    return this;
  }

  /**
   * Get category
   * @return category
  **/
  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public Statement categoryCode(String categoryCode) {
    this.categoryCode = categoryCode;
    return this;
  }

  /**
   * Get categoryCode
   * @return categoryCode
  **/
  public String getCategoryCode() {
    return categoryCode;
  }

  public void setCategoryCode(String categoryCode) {
    this.categoryCode = categoryCode;
  }

  public Statement paymentReference(String paymentReference) {
    this.paymentReference = paymentReference;
    return this;
  }

  /**
   * Get paymentReference
   * @return paymentReference
  **/
  public String getPaymentReference() {
    return paymentReference;
  }

  public void setPaymentReference(String paymentReference) {
    this.paymentReference = paymentReference;
  }


  /**
   * Checks for the exact class, then compares all seventeen fields in declaration order with
   * null-safe equality; the && chain stops at the first field that differs, and nested objects
   * compare through their own equals.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Statement statement = (Statement) o;
    return Objects.equals(this.id, statement.id) &&
        Objects.equals(this.institute, statement.institute) &&
        Objects.equals(this.date, statement.date) &&
        Objects.equals(this.amount, statement.amount) &&
        Objects.equals(this.fees, statement.fees) &&
        Objects.equals(this.tip, statement.tip) &&
        Objects.equals(this.payout, statement.payout) &&
        Objects.equals(this.statementType, statement.statementType) &&
        Objects.equals(this.bookingType, statement.bookingType) &&
        Objects.equals(this.state, statement.state) &&
        Objects.equals(this.description, statement.description) &&
        Objects.equals(this.merchant, statement.merchant) &&
        Objects.equals(this.creditCard, statement.creditCard) &&
        Objects.equals(this.exchange, statement.exchange) &&
        Objects.equals(this.category, statement.category) &&
        Objects.equals(this.categoryCode, statement.categoryCode) &&
        Objects.equals(this.paymentReference, statement.paymentReference);
  }

  /**
   * Hashes the same seventeen fields as equals so equal statements hash alike; every field is
   * mutable, so changing one after using the object as a HashMap key or HashSet element leaves it
   * under the old hash.
   */
  @Override
  public int hashCode() {
    return Objects.hash(id, institute, date, amount, fees, tip, payout, statementType, bookingType, state, description, merchant, creditCard, exchange, category, categoryCode, paymentReference);
  }

  /**
   * Prints one labelled line per field, with enums shown by their JSON strings through their
   * toString and nested objects shifted one level right by toIndentedString.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Statement {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    institute: ").append(toIndentedString(institute)).append("\n");
    sb.append("    date: ").append(toIndentedString(date)).append("\n");
    sb.append("    amount: ").append(toIndentedString(amount)).append("\n");
    sb.append("    fees: ").append(toIndentedString(fees)).append("\n");
    sb.append("    tip: ").append(toIndentedString(tip)).append("\n");
    sb.append("    payout: ").append(toIndentedString(payout)).append("\n");
    sb.append("    statementType: ").append(toIndentedString(statementType)).append("\n");
    sb.append("    bookingType: ").append(toIndentedString(bookingType)).append("\n");
    sb.append("    state: ").append(toIndentedString(state)).append("\n");
    sb.append("    description: ").append(toIndentedString(description)).append("\n");
    sb.append("    merchant: ").append(toIndentedString(merchant)).append("\n");
    sb.append("    creditCard: ").append(toIndentedString(creditCard)).append("\n");
    sb.append("    exchange: ").append(toIndentedString(exchange)).append("\n");
    sb.append("    category: ").append(toIndentedString(category)).append("\n");
    sb.append("    categoryCode: ").append(toIndentedString(categoryCode)).append("\n");
    sb.append("    paymentReference: ").append(toIndentedString(paymentReference)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Replaces each line break in a nested value's text with a line break plus four spaces, shifting
   * a nested object's inner lines four spaces right; null prints as the text null.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
