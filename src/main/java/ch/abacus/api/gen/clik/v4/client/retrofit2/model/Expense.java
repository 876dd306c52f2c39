/*
 * Gson data holder for one expense entry, adding monetary, classification, comment, attachment and
 * card data to the common fields of Entry. Each field has a getter, a setter and a fluent method
 * returning this, and the list fields also have add methods that create an ArrayList on first use.
 * The fluent methods inherited from Entry are overridden only to return Expense, so chains keep
 * reaching the fields here. equals, hashCode and toString combine this class's fields with Entry's
 * own results.
 */
package ch.abacus.api.gen.clik.v4.client.retrofit2.model;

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
   * Held as a plain string; nothing here parses or checks the date, so whatever text arrives is
   * passed through serialization unchanged.
   */
  @SerializedName("date")
  private String date = null;


  /**
   * BigDecimal keeps the exact decimal digits from JSON, and equals below compares scale too, so
   * quantities of 2.5 and 2.50 make two expenses unequal.
   */
  @SerializedName("quantity")
  private BigDecimal quantity = null;


  @SerializedName("unit")
  private Unit unit = null;


  /**
   * Also a BigDecimal with scale-sensitive equality, e.g. an amount of 10.0 never equals 10.00 in
   * equals.
   */
  @SerializedName("amount")
  private BigDecimal amount = null;


  /**
   * Free string; no code here checks it against any list of currencies.
   */
  @SerializedName("currency")
  private String currency = null;


  /**
   * Stored as an ID string rather than an object, like expenseType, project and workPackage below;
   * this class never resolves it.
   */
  @SerializedName("creditCard")
  private String creditCard = null;


  @SerializedName("expenseType")
  private String expenseType = null;


  @SerializedName("project")
  private String project = null;


  @SerializedName("workPackage")
  private String workPackage = null;


  /**
   * Nested Location object, null when the JSON omits it.
   */
  @SerializedName("location")
  private Location location = null;


  @SerializedName("comment")
  private String comment = null;


  /**
   * comment, internalComment and externalComment are three independent strings; nothing here
   * copies one into another.
   */
  @SerializedName("internalComment")
  private String internalComment = null;


  @SerializedName("externalComment")
  private String externalComment = null;


  /**
   * Null until it is set or until the first addAttachmentsItem call, so readers must treat null as
   * no attachments.
   */
  @SerializedName("attachments")
  private List<Attachment> attachments = null;


  @SerializedName("transactions")
  private List<Statement> transactions = null;


  /**
   * Boxed Integer, so an absent JSON value stays null instead of 0; unboxing it without a null
   * check throws NullPointerException.
   */
  @SerializedName("merchantCode")
  private Integer merchantCode = null;


  /**
   * Also boxed and nullable; nothing here checks that it matches merchantCode.
   */
  @SerializedName("merchantGroup")
  private Integer merchantGroup = null;


  /**
   * Null until it is set or until the first addVatItem call.
   */
  @SerializedName("vat")
  private List<Vat> vat = null;


  /**
   * Nullable in the same way as vat; addExtrasItem creates the list on demand.
   */
  @SerializedName("extras")
  private List<Extras> extras = null;


  @SerializedName("importedTransaction")
  private ImportedTransaction importedTransaction = null;

  /**
   * The expense date (format&component:full-date when: true)
   * @return date
  **/
  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }


  /**
   * Fluent form of setDate: assigns the value and returns this, so calls chain, e.g. new
   * Expense().date(d).amount(a).currency(c).
   */
  public Expense date(String date) {
    this.date = date;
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


  public Expense quantity(BigDecimal quantity) {
    this.quantity = quantity;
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


  public Expense unit(Unit unit) {
    this.unit = unit;
    return this;
  }
  /**
   * The total amount for this expense entry (format&component:amount when: true)
   * @return amount
  **/
  public BigDecimal getAmount() {
    return amount;
  }

  /**
   * Accepts any value, including null or a negative amount; no range or scale check is made.
   */
  public void setAmount(BigDecimal amount) {
    this.amount = amount;
  }


  /**
   * Stores the instance as is; BigDecimal is immutable, so sharing it cannot change this amount
   * later.
   */
  public Expense amount(BigDecimal amount) {
    this.amount = amount;
    return this;
  }
  /**
   * Currency code of this expense entry (format&component:iso427-currency when: true)
   * @return currency
  **/
  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }


  public Expense currency(String currency) {
    this.currency = currency;
    return this;
  }
  /**
   * Credit card ID (format&component:uuid when: true)
   * @return creditCard
  **/
  public String getCreditCard() {
    return creditCard;
  }

  public void setCreditCard(String creditCard) {
    this.creditCard = creditCard;
  }


  public Expense creditCard(String creditCard) {
    this.creditCard = creditCard;
    return this;
  }
  /**
   * ID of the expense type that should be used for this entry (format&component:uuid when: true)
   * @return expenseType
  **/
  public String getExpenseType() {
    return expenseType;
  }

  public void setExpenseType(String expenseType) {
    this.expenseType = expenseType;
  }


  public Expense expenseType(String expenseType) {
    this.expenseType = expenseType;
    return this;
  }
  /**
   * ID of the project that should be used for this entry (format&component:uuid when: true)
   * @return project
  **/
  public String getProject() {
    return project;
  }

  public void setProject(String project) {
    this.project = project;
  }


  public Expense project(String project) {
    this.project = project;
    return this;
  }
  /**
   * ID of the work package that should be used for this entry (format&component:uuid when: true)
   * @return workPackage
  **/
  public String getWorkPackage() {
    return workPackage;
  }

  public void setWorkPackage(String workPackage) {
    this.workPackage = workPackage;
  }


  public Expense workPackage(String workPackage) {
    this.workPackage = workPackage;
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


  public Expense location(Location location) {
    this.location = location;
    return this;
  }
  /**
   * The user entered a comment
   * @return comment
  **/
  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }


  public Expense comment(String comment) {
    this.comment = comment;
    return this;
  }
  /**
   * Internal comment.
   * @return internalComment
  **/
  public String getInternalComment() {
    return internalComment;
  }

  public void setInternalComment(String internalComment) {
    this.internalComment = internalComment;
  }


  public Expense internalComment(String internalComment) {
    this.internalComment = internalComment;
    return this;
  }
  /**
   * External comment.
   * @return externalComment
  **/
  public String getExternalComment() {
    return externalComment;
  }

  public void setExternalComment(String externalComment) {
    this.externalComment = externalComment;
  }


  public Expense externalComment(String externalComment) {
    this.externalComment = externalComment;
    return this;
  }
  /**
   * Array of attachments
   * @return attachments
  **/
  public List<Attachment> getAttachments() {
    return attachments;
  }

  /**
   * Keeps the caller's list reference itself, and addAttachmentsItem then appends to that same
   * list.
   */
  public void setAttachments(List<Attachment> attachments) {
    this.attachments = attachments;
  }


  public Expense attachments(List<Attachment> attachments) {
    this.attachments = attachments;
    return this;
  }

  /**
   * Creates an ArrayList when no list exists, then appends; duplicates and null items are accepted
   * and kept in call order, e.g. adding a twice yields a two-element list.
   */
  public Expense addAttachmentsItem(Attachment attachmentsItem) {
    if (this.attachments == null) {
      this.attachments = new ArrayList<>();
    }
    if (this.attachments == null) {
      this.attachments = new ArrayList<>();
    }
    this.attachments.add(attachmentsItem);
    return this;
  }

  /**
   * Array of credit card transactions linked to this entry
   * @return transactions
  **/
  public List<Statement> getTransactions() {
    return transactions;
  }

  /**
   * Stores the given list itself, so a later addTransactionsItem appends to the caller's list.
   */
  public void setTransactions(List<Statement> transactions) {
    this.transactions = transactions;
  }


  public Expense transactions(List<Statement> transactions) {
    this.transactions = transactions;
    return this;
  }

  /**
   * Same lazy creation and append as addAttachmentsItem, applied to the card transactions list.
   */
  public Expense addTransactionsItem(Statement transactionsItem) {
    if (this.transactions == null) {
      this.transactions = new ArrayList<>();
    }
    if (this.transactions == null) {
      this.transactions = new ArrayList<>();
    }
    this.transactions.add(transactionsItem);
    return this;
  }

  /**
   * MCC code corresponding to this entry
   * @return merchantCode
  **/
  public Integer getMerchantCode() {
    return merchantCode;
  }

  public void setMerchantCode(Integer merchantCode) {
    this.merchantCode = merchantCode;
  }


  public Expense merchantCode(Integer merchantCode) {
    this.merchantCode = merchantCode;
    return this;
  }
  /**
   * MCC group corresponding to the given merchantCode
   * @return merchantGroup
  **/
  public Integer getMerchantGroup() {
    return merchantGroup;
  }

  public void setMerchantGroup(Integer merchantGroup) {
    this.merchantGroup = merchantGroup;
  }


  public Expense merchantGroup(Integer merchantGroup) {
    this.merchantGroup = merchantGroup;
    return this;
  }
  /**
   * VAT information for this expense entry
   * @return vat
  **/
  public List<Vat> getVat() {
    return vat;
  }

  /**
   * Keeps the reference like the other list setters; passing null resets the field, so the next
   * addVatItem starts a new list.
   */
  public void setVat(List<Vat> vat) {
    this.vat = vat;
  }


  public Expense vat(List<Vat> vat) {
    this.vat = vat;
    return this;
  }

  /**
   * Lazily creates the VAT list and appends in call order, without checking for duplicates.
   */
  public Expense addVatItem(Vat vatItem) {
    if (this.vat == null) {
      this.vat = new ArrayList<>();
    }
    if (this.vat == null) {
      this.vat = new ArrayList<>();
    }
    this.vat.add(vatItem);
    return this;
  }

  /**
   * Extra values for this expense entry
   * @return extras
  **/
  public List<Extras> getExtras() {
    return extras;
  }

  public void setExtras(List<Extras> extras) {
    this.extras = extras;
  }


  public Expense extras(List<Extras> extras) {
    this.extras = extras;
    return this;
  }

  /**
   * Lazily creates the extras list and appends; repeated items are kept.
   */
  public Expense addExtrasItem(Extras extrasItem) {
    if (this.extras == null) {
      this.extras = new ArrayList<>();
    }
    if (this.extras == null) {
      this.extras = new ArrayList<>();
    }
    this.extras.add(extrasItem);
    return this;
  }

  /**
   * Get importedTransaction
   * @return importedTransaction
  **/
  public ImportedTransaction getImportedTransaction() {
    return importedTransaction;
  }

  /**
   * Replaces the whole imported transaction object; null clears it.
   */
  public void setImportedTransaction(ImportedTransaction importedTransaction) {
    this.importedTransaction = importedTransaction;
  }


  public Expense importedTransaction(ImportedTransaction importedTransaction) {
    this.importedTransaction = importedTransaction;
    return this;
  }


  /**
   * Overrides Entry's fluent setter only to narrow the return type, so new
   * Expense().id(x).amount(y) compiles; Entry stores the value itself.
   */
  @Override
  public Expense id(String id) {
    super.id(id);
    return this;
  }

  /**
   * Same narrowing as id: delegates to Entry and returns this Expense.
   */
  @Override
  public Expense type(EntryType type) {
    super.type(type);
    return this;
  }

  /**
   * Delegates status to Entry and returns this Expense for chaining.
   */
  @Override
  public Expense status(EntryStatus status) {
    super.status(status);
    return this;
  }

  /**
   * Delegates to Entry; the date is passed on as a string without parsing.
   */
  @Override
  public Expense modificationDate(String modificationDate) {
    super.modificationDate(modificationDate);
    return this;
  }

  /**
   * Delegates to Entry and returns this Expense, so creationDate can sit in the middle of a chain.
   */
  @Override
  public Expense creationDate(String creationDate) {
    super.creationDate(creationDate);
    return this;
  }


  /**
   * Exact-class check first, then null-safe Objects.equals over all twenty fields of this class,
   * and finally Entry's equals for the inherited part; the lists compare element by element in
   * order.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Expense expense = (Expense) o;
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
        Objects.equals(this.importedTransaction, expense.importedTransaction) &&
        super.equals(o);
  }

  /**
   * Mixes the same twenty fields with Entry's hashCode, matching the fields that equals uses.
   */
  @Override
  public int hashCode() {
    return Objects.hash(date, quantity, unit, amount, currency, creditCard, expenseType, project, workPackage, location, comment, internalComment, externalComment, attachments, transactions, merchantCode, merchantGroup, vat, extras, importedTransaction, super.hashCode());
  }


  /**
   * Places Entry's text form first, indented as one nested block, followed by one line per field
   * of this class.
   */
  @Override
  public String toString() {
    return "class Expense {\n" +
        "    " + toIndentedString(super.toString()) + "\n" +
    "    date: " + toIndentedString(date) + "\n" +
    "    quantity: " + toIndentedString(quantity) + "\n" +
    "    unit: " + toIndentedString(unit) + "\n" +
    "    amount: " + toIndentedString(amount) + "\n" +
    "    currency: " + toIndentedString(currency) + "\n" +
    "    creditCard: " + toIndentedString(creditCard) + "\n" +
    "    expenseType: " + toIndentedString(expenseType) + "\n" +
    "    project: " + toIndentedString(project) + "\n" +
    "    workPackage: " + toIndentedString(workPackage) + "\n" +
    "    location: " + toIndentedString(location) + "\n" +
    "    comment: " + toIndentedString(comment) + "\n" +
    "    internalComment: " + toIndentedString(internalComment) + "\n" +
    "    externalComment: " + toIndentedString(externalComment) + "\n" +
    "    attachments: " + toIndentedString(attachments) + "\n" +
    "    transactions: " + toIndentedString(transactions) + "\n" +
    "    merchantCode: " + toIndentedString(merchantCode) + "\n" +
    "    merchantGroup: " + toIndentedString(merchantGroup) + "\n" +
    "    vat: " + toIndentedString(vat) + "\n" +
    "    extras: " + toIndentedString(extras) + "\n" +
    "    importedTransaction: " + toIndentedString(importedTransaction) + "\n" +
    "}";
  }


  /**
   * Null prints as null; every newline in nested output gets four spaces of indent, which keeps
   * the multi-line text of Entry and of list elements inside this block.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }}
