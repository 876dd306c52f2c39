/*
 * Models one expense entry on top of the shared Entry fields: date, quantity and unit, amount and
 * currency, a credit card reference, the expense kind, project and work package, a location, three
 * comment fields, attachments, card transactions, merchant code and group, VAT lines and extra
 * amounts, each bound to a JSON key through @SerializedName. Every property has a getter, a setter
 * and a fluent method returning this. The five inherited fluent methods are overridden only to
 * narrow their return type, so one chain can mix inherited and own properties. The four list
 * properties start as null and are created lazily by their add methods. equals, hashCode and
 * toString first handle the own fields and then fold in Entry's versions.
 */
package ch.abacus.api.gen.clik.v3.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Report expenses for personal reimbursement or company credit card payment, including geo-location, receipt images and other useful details
 */
public class Expense extends Entry {
  /**
   * Kept as a raw string with no parsing or format check here, so any text from the JSON is stored
   * as it is.
   */
  @SerializedName("date")
  private String date = null;

  /**
   * BigDecimal keeps the exact decimal, so a value such as 0.1 is not approximated through binary
   * floating point; equals later compares scale as well.
   */
  @SerializedName("quantity")
  private BigDecimal quantity = null;

  @SerializedName("unit")
  private Unit unit = null;

  /**
   * Stored with no rounding, and this class does no arithmetic linking amount to quantity,
   * currency, vat or extras.
   */
  @SerializedName("amount")
  private BigDecimal amount = null;

  @SerializedName("currency")
  private String currency = null;

  /**
   * creditCard, expenseType, project and workPackage are plain strings rather than embedded
   * objects; nothing in this class resolves or validates them.
   */
  @SerializedName("creditCard")
  private String creditCard = null;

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

  @SerializedName("internalComment")
  private String internalComment = null;

  @SerializedName("externalComment")
  private String externalComment = null;

  @SerializedName("attachments")
  private List<Attachment> attachments = null;

  @SerializedName("transactions")
  private List<Statement> transactions = null;

  /**
   * Integer wrappers, so a missing value stays null; unboxing getMerchantCode() into an int while
   * it is absent throws NullPointerException.
   */
  @SerializedName("merchantCode")
  private Integer merchantCode = null;

  @SerializedName("merchantGroup")
  private Integer merchantGroup = null;

  @SerializedName("vat")
  private List<Vat> vat = null;

  @SerializedName("extras")
  private List<Extras> extras = null;

  public Expense date(String date) {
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

  public Expense quantity(BigDecimal quantity) {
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

  public Expense unit(Unit unit) {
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

  public Expense amount(BigDecimal amount) {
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

  public Expense currency(String currency) {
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

  public Expense creditCard(String creditCard) {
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

  public Expense expenseType(String expenseType) {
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

  public Expense project(String project) {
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

  public Expense workPackage(String workPackage) {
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

  public Expense location(Location location) {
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

  public Expense comment(String comment) {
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

  public Expense internalComment(String internalComment) {
    this.internalComment = internalComment;
    return this;
  }

  /**
   * Get internalComment
   * @return internalComment
  **/
  public String getInternalComment() {
    return internalComment;
  }

  public void setInternalComment(String internalComment) {
    this.internalComment = internalComment;
  }

  public Expense externalComment(String externalComment) {
    this.externalComment = externalComment;
    return this;
  }

  /**
   * Get externalComment
   * @return externalComment
  **/
  public String getExternalComment() {
    return externalComment;
  }

  public void setExternalComment(String externalComment) {
    this.externalComment = externalComment;
  }

  /**
   * Stores the given list reference directly, so a later addAttachmentsItem appends to the
   * caller's list and throws UnsupportedOperationException if that list is fixed-size or
   * unmodifiable, for example one from List.of.
   */
  public Expense attachments(List<Attachment> attachments) {
    this.attachments = attachments;
    return this;
  }

  /**
   * Creates an ArrayList on the first call, then appends in call order; duplicates and null items
   * are accepted.
   */
  public Expense addAttachmentsItem(Attachment attachmentsItem) {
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
    return attachments;
  }

  public void setAttachments(List<Attachment> attachments) {
    this.attachments = attachments;
  }

  public Expense transactions(List<Statement> transactions) {
    this.transactions = transactions;
    return this;
  }

  /**
   * Follows the same lazy pattern as attachments: the transactions list exists only after this
   * first call or an explicit set, so getTransactions can return null.
   */
  public Expense addTransactionsItem(Statement transactionsItem) {
    if (this.transactions == null) {
      this.transactions = new ArrayList<>();
    }
    this.transactions.add(transactionsItem);
    return this;
  }

  /**
   * Get transactions
   * @return transactions
  **/
  public List<Statement> getTransactions() {
    return transactions;
  }

  public void setTransactions(List<Statement> transactions) {
    this.transactions = transactions;
  }

  public Expense merchantCode(Integer merchantCode) {
    this.merchantCode = merchantCode;
    return this;
  }

  /**
   * Get merchantCode
   * @return merchantCode
  **/
  public Integer getMerchantCode() {
    return merchantCode;
  }

  public void setMerchantCode(Integer merchantCode) {
    this.merchantCode = merchantCode;
  }

  public Expense merchantGroup(Integer merchantGroup) {
    this.merchantGroup = merchantGroup;
    return this;
  }

  /**
   * Get merchantGroup
   * @return merchantGroup
  **/
  public Integer getMerchantGroup() {
    return merchantGroup;
  }

  public void setMerchantGroup(Integer merchantGroup) {
    this.merchantGroup = merchantGroup;
  }

  public Expense vat(List<Vat> vat) {
    this.vat = vat;
    return this;
  }

  /**
   * Appends VAT lines in order; since List.equals is order-sensitive, two expenses with the same
   * VAT lines added in a different order are not equal.
   */
  public Expense addVatItem(Vat vatItem) {
    if (this.vat == null) {
      this.vat = new ArrayList<>();
    }
    this.vat.add(vatItem);
    return this;
  }

  /**
   * Get vat
   * @return vat
  **/
  public List<Vat> getVat() {
    return vat;
  }

  public void setVat(List<Vat> vat) {
    this.vat = vat;
  }

  public Expense extras(List<Extras> extras) {
    this.extras = extras;
    return this;
  }

  /**
   * Lazily creates the extras list and appends, and each call adds a separate Extras element even
   * if an equal one is already present.
   */
  public Expense addExtrasItem(Extras extrasItem) {
    if (this.extras == null) {
      this.extras = new ArrayList<>();
    }
    this.extras.add(extrasItem);
    return this;
  }

  /**
   * Get extras
   * @return extras
  **/
  public List<Extras> getExtras() {
    return extras;
  }

  public void setExtras(List<Extras> extras) {
    this.extras = extras;
  }

  /**
   * Overrides the inherited fluent id only to return Expense, so expense.id("x").amount(...)
   * compiles; the work is delegated to Entry.id.
   */
  @Override
  public Expense id(String id) {
    super.id(id);
    return this;
  }

  @Override
  public Expense type(EntryType type) {
    super.type(type);
    return this;
  }

  /**
   * The same covariant override as id; without these, a chain would fall back to the Entry type
   * after any inherited setter and lose access to the expense methods.
   */
  @Override
  public Expense status(EntryStatus status) {
    super.status(status);
    return this;
  }

  @Override
  public Expense creationDate(String creationDate) {
    super.creationDate(creationDate);
    return this;
  }

  @Override
  public Expense modificationDate(String modificationDate) {
    super.modificationDate(modificationDate);
    return this;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // The getClass check means an Expense never equals an Entry or another subclass holding the
    // same values.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Expense expense = (Expense) o;
    // super.equals runs only when every own field matches. BigDecimal.equals is scale-sensitive,
    // so amounts of 10.0 and 10.00 make two expenses unequal even though compareTo would rate them
    // equal.
    return Objects.equals(this.date, expense.date) &&
        Objects.equals(this.quantity, expense.quantity) &&
        Objects.equals(this.unit, expense.unit) &&
        Objects.equals(this.amount, expense.amount) &&
        Objects.equals(this.currency, expense.currency) &&
        Objects.equals(this.creditCard, expense.creditCard) &&
        Objects.equals(this.expenseType, expense.expenseType) &&
        Objects.equals(this.project, expense.project) &&
        Objects.equals(this.workPackage, expense.workPackage) &&
        Objects.equals(this.location, expense.location) &&
        Objects.equals(this.comment, expense.comment) &&
        Objects.equals(this.internalComment, expense.internalComment) &&
        Objects.equals(this.externalComment, expense.externalComment) &&
        Objects.equals(this.attachments, expense.attachments) &&
        Objects.equals(this.transactions, expense.transactions) &&
        Objects.equals(this.merchantCode, expense.merchantCode) &&
        Objects.equals(this.merchantGroup, expense.merchantGroup) &&
        Objects.equals(this.vat, expense.vat) &&
        Objects.equals(this.extras, expense.extras) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // super.hashCode() is folded in as the last element, which keeps hashCode consistent with
    // equals, since equals also requires Entry's state to match.
    return Objects.hash(date, quantity, unit, amount, currency, creditCard, expenseType, project, workPackage, location, comment, internalComment, externalComment, attachments, transactions, merchantCode, merchantGroup, vat, extras, super.hashCode());
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Expense {\n");
    // Entry's own toString output is nested first, indented by four spaces, and followed by one
    // line per expense field.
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
    sb.append("    internalComment: ").append(toIndentedString(internalComment)).append("\n");
    sb.append("    externalComment: ").append(toIndentedString(externalComment)).append("\n");
    sb.append("    attachments: ").append(toIndentedString(attachments)).append("\n");
    sb.append("    transactions: ").append(toIndentedString(transactions)).append("\n");
    sb.append("    merchantCode: ").append(toIndentedString(merchantCode)).append("\n");
    sb.append("    merchantGroup: ").append(toIndentedString(merchantGroup)).append("\n");
    sb.append("    vat: ").append(toIndentedString(vat)).append("\n");
    sb.append("    extras: ").append(toIndentedString(extras)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * This is the same helper the other models use: nested lists and objects print through their own
   * toString, with each inner line pushed right by four spaces.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
