/*
 * Models one trip expense as an Entry subclass that Gson maps to and from JSON. It holds a date, a
 * quantity with its unit, an amount with its currency, credit card, expense type, project and work
 * package strings, a location, a comment, attachments and entertainment details. Scalar values are
 * strings or BigDecimal, while unit, location, attachments and entertainment hold other model
 * objects, which are printed and compared through their own methods. The overrides of the
 * inherited fluent methods return TripExpense, so one chain can mix inherited and own properties.
 * equals, hashCode and toString cover the thirteen own fields and then defer to Entry for the
 * inherited part.
 */
package ch.abacus.api.gen.clik.v3.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An expense made during a trip
 */
public class TripExpense extends Entry {
  @SerializedName("date")
  private String date = null;

  /**
   * quantity and amount are BigDecimal, so each keeps its decimal scale as given.
   * BigDecimal.equals counts scale, so 1.0 and 1.00 make two expenses unequal.
   */
  @SerializedName("quantity")
  private BigDecimal quantity = null;

  /**
   * unit is a nested Unit object with its own code and descriptive name, not a plain string, and
   * it is stored next to quantity.
   */
  @SerializedName("unit")
  private Unit unit = null;

  @SerializedName("amount")
  private BigDecimal amount = null;

  @SerializedName("currency")
  private String currency = null;

  @SerializedName("creditCard")
  private String creditCard = null;

  /**
   * expenseType is kept as a plain string rather than a TripExpenseType object, so nothing here
   * checks it against the known types.
   */
  @SerializedName("expenseType")
  private String expenseType = null;

  @SerializedName("project")
  private String project = null;

  @SerializedName("workPackage")
  private String workPackage = null;

  @SerializedName("location")
  private Location location = null;

  @SerializedName("comment")
  private String comment = null;

  /**
   * Starts as null rather than as an empty list, so readers must handle a missing list.
   * addAttachmentsItem creates the list on first use.
   */
  @SerializedName("attachments")
  private List<Attachment> attachments = null;

  @SerializedName("entertainment")
  private TripEntertainment entertainment = null;

  public TripExpense date(String date) {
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

  public TripExpense quantity(BigDecimal quantity) {
    this.quantity = quantity;
    return this;
  }

  /**
   * Get quantity
   * @return quantity
  **/
  public BigDecimal getQuantity() {
    return quantity;
  }

  public void setQuantity(BigDecimal quantity) {
    this.quantity = quantity;
  }

  public TripExpense unit(Unit unit) {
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

  public TripExpense amount(BigDecimal amount) {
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

  public TripExpense currency(String currency) {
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

  public TripExpense creditCard(String creditCard) {
    this.creditCard = creditCard;
    return this;
  }

  /**
   * Get creditCard
   * @return creditCard
  **/
  public String getCreditCard() {
    return creditCard;
  }

  public void setCreditCard(String creditCard) {
    this.creditCard = creditCard;
  }

  public TripExpense expenseType(String expenseType) {
    this.expenseType = expenseType;
    return this;
  }

  /**
   * Get expenseType
   * @return expenseType
  **/
  public String getExpenseType() {
    return expenseType;
  }

  public void setExpenseType(String expenseType) {
    this.expenseType = expenseType;
  }

  public TripExpense project(String project) {
    this.project = project;
    return this;
  }

  /**
   * Get project
   * @return project
  **/
  public String getProject() {
    return project;
  }

  public void setProject(String project) {
    this.project = project;
  }

  public TripExpense workPackage(String workPackage) {
    this.workPackage = workPackage;
    return this;
  }

  /**
   * Get workPackage
   * @return workPackage
  **/
  public String getWorkPackage() {
    return workPackage;
  }

  public void setWorkPackage(String workPackage) {
    this.workPackage = workPackage;
  }

  public TripExpense location(Location location) {
    this.location = location;
    return this;
  }

  /**
   * Get location
   * @return location
  **/
  public Location getLocation() {
    return location;
  }

  public void setLocation(Location location) {
    this.location = location;
  }

  public TripExpense comment(String comment) {
    this.comment = comment;
    return this;
  }

  /**
   * Get comment
   * @return comment
  **/
  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  /**
   * Keeps the caller's list itself, without copying it. Later changes to that list show up in this
   * expense, and addAttachmentsItem appends to that same list.
   */
  public TripExpense attachments(List<Attachment> attachments) {
    this.attachments = attachments;
    return this;
  }

  /**
   * Creates an ArrayList on the first call when the field is null, then appends. For example, two
   * calls on a new expense leave a list of size 2. A null item is appended like any other.
   */
  public TripExpense addAttachmentsItem(Attachment attachmentsItem) {
    if (this.attachments == null) {
      this.attachments = new ArrayList<>();
    }
    this.attachments.add(attachmentsItem);
    return this;
  }

  /**
   * Get attachments
   * @return attachments
  **/
  public List<Attachment> getAttachments() {
    // Returns the live list or null, never a copy.
    return attachments;
  }

  public void setAttachments(List<Attachment> attachments) {
    this.attachments = attachments;
  }

  public TripExpense entertainment(TripEntertainment entertainment) {
    this.entertainment = entertainment;
    return this;
  }

  /**
   * Get entertainment
   * @return entertainment
  **/
  public TripEntertainment getEntertainment() {
    return entertainment;
  }

  public void setEntertainment(TripEntertainment entertainment) {
    this.entertainment = entertainment;
  }

  /**
   * Calls the Entry method to store the value, then returns this typed as TripExpense, so new
   * TripExpense().id(x).amount(y) compiles without a cast. The four overrides below follow the
   * same pattern.
   */
  @Override
  public TripExpense id(String id) {
    super.id(id);
    return this;
  }

  @Override
  public TripExpense type(EntryType type) {
    super.type(type);
    return this;
  }

  @Override
  public TripExpense status(EntryStatus status) {
    super.status(status);
    return this;
  }

  @Override
  public TripExpense creationDate(String creationDate) {
    super.creationDate(creationDate);
    return this;
  }

  @Override
  public TripExpense modificationDate(String modificationDate) {
    super.modificationDate(modificationDate);
    return this;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TripExpense tripExpense = (TripExpense) o;
    // Own fields are compared first and super.equals(o) last, so the inherited Entry fields must
    // also match. The attachments lists are equal only when they hold equal items in the same
    // order.
    return Objects.equals(this.date, tripExpense.date) &&
        Objects.equals(this.quantity, tripExpense.quantity) &&
        Objects.equals(this.unit, tripExpense.unit) &&
        Objects.equals(this.amount, tripExpense.amount) &&
        Objects.equals(this.currency, tripExpense.currency) &&
        Objects.equals(this.creditCard, tripExpense.creditCard) &&
        Objects.equals(this.expenseType, tripExpense.expenseType) &&
        Objects.equals(this.project, tripExpense.project) &&
        Objects.equals(this.workPackage, tripExpense.workPackage) &&
        Objects.equals(this.location, tripExpense.location) &&
        Objects.equals(this.comment, tripExpense.comment) &&
        Objects.equals(this.attachments, tripExpense.attachments) &&
        Objects.equals(this.entertainment, tripExpense.entertainment) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // super.hashCode() is hashed in as one more value, which keeps the hash consistent with
    // equals, including the Entry part.
    return Objects.hash(date, quantity, unit, amount, currency, creditCard, expenseType, project, workPackage, location, comment, attachments, entertainment, super.hashCode());
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TripExpense {\n");
    // The Entry part is printed first as a nested block; toIndentedString shifts its continuation
    // lines so they sit under the TripExpense header.
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    date: ").append(toIndentedString(date)).append("\n");
    sb.append("    quantity: ").append(toIndentedString(quantity)).append("\n");
    sb.append("    unit: ").append(toIndentedString(unit)).append("\n");
    sb.append("    amount: ").append(toIndentedString(amount)).append("\n");
    sb.append("    currency: ").append(toIndentedString(currency)).append("\n");
    sb.append("    creditCard: ").append(toIndentedString(creditCard)).append("\n");
    sb.append("    expenseType: ").append(toIndentedString(expenseType)).append("\n");
    sb.append("    project: ").append(toIndentedString(project)).append("\n");
    sb.append("    workPackage: ").append(toIndentedString(workPackage)).append("\n");
    sb.append("    location: ").append(toIndentedString(location)).append("\n");
    sb.append("    comment: ").append(toIndentedString(comment)).append("\n");
    sb.append("    attachments: ").append(toIndentedString(attachments)).append("\n");
    sb.append("    entertainment: ").append(toIndentedString(entertainment)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Indents the continuation lines of nested values such as location, attachments or entertainment
   * by four spaces. A null field prints as null.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
