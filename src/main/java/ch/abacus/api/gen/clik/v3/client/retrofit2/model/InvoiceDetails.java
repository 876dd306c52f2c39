/*
 * Groups an invoice's payment data as a standalone Gson-mapped object: its source, account and
 * reference strings, an invoice date, two free-text fields, three addresses and a list of
 * discounts. The nested SourceEnum and its Adapter convert the source between its three lowercase
 * wire strings and enum constants. Properties follow the fluent-plus-getter/setter pattern, and
 * discounts also has an add method that creates the list on first use. Unlike the entry models,
 * the class has no parent, so equals, hashCode and toString use only its own ten fields.
 */
package ch.abacus.api.gen.clik.v3.client.retrofit2.model;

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
 * Payment details of an invoice
 */
public class InvoiceDetails {
  /**
   * Gets or Sets source
   */
  @JsonAdapter(SourceEnum.Adapter.class)
  public enum SourceEnum {
    /**
     * Each constant holds the exact lowercase string used in JSON; the Adapter writes and matches
     * that string, not a constant name such as QRSWISS.
     */
    QRSWISS("qrswiss"),

    QREURO("qreuro"),

    ESRSWISS("esrswiss");

    private String value;

    SourceEnum(String value) {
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
     * Searches the wire strings one by one, case-sensitively. "QRSWISS" or any unlisted source
     * returns null, so an unknown source value in the JSON deserialises to a null field instead of
     * an error.
     */
    public static SourceEnum fromValue(String text) {
      for (SourceEnum b : SourceEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<SourceEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final SourceEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public SourceEnum read(final JsonReader jsonReader) throws IOException {
        // nextString reads the token as text, and fromValue then maps it, yielding null when
        // nothing matches.
        String value = jsonReader.nextString();
        return SourceEnum.fromValue(String.valueOf(value));
      }
    }
  }

  @SerializedName("source")
  private SourceEnum source = null;

  /**
   * iban and reference are stored exactly as given, with no format, checksum or whitespace
   * handling here, so equals treats differently spaced forms of the same number as different.
   */
  @SerializedName("iban")
  private String iban = null;

  @SerializedName("reference")
  private String reference = null;

  /**
   * invoiceDate is a string separate from Invoice.date, and nothing here keeps the two in step.
   */
  @SerializedName("invoiceDate")
  private String invoiceDate = null;

  @SerializedName("unstructuredInformation")
  private String unstructuredInformation = null;

  @SerializedName("additionalComment")
  private String additionalComment = null;

  /**
   * The three addresses are separate Address objects; equals compares each through Objects.equals,
   * which delegates to Address.equals when both sides are non-null.
   */
  @SerializedName("creditorAddress")
  private Address creditorAddress = null;

  @SerializedName("debitorAddress")
  private Address debitorAddress = null;

  @SerializedName("bankAddress")
  private Address bankAddress = null;

  /**
   * discounts starts null. A null list and an empty one make objects unequal, and order matters
   * because List.equals compares position by position.
   */
  @SerializedName("discounts")
  private List<InvoiceDiscount> discounts = null;

  public InvoiceDetails source(SourceEnum source) {
    this.source = source;
    return this;
  }

  /**
   * Get source
   * @return source
  **/
  public SourceEnum getSource() {
    return source;
  }

  public void setSource(SourceEnum source) {
    this.source = source;
  }

  public InvoiceDetails iban(String iban) {
    this.iban = iban;
    return this;
  }

  /**
   * Get iban
   * @return iban
  **/
  public String getIban() {
    return iban;
  }

  public void setIban(String iban) {
    this.iban = iban;
  }

  public InvoiceDetails reference(String reference) {
    this.reference = reference;
    return this;
  }

  /**
   * Get reference
   * @return reference
  **/
  public String getReference() {
    return reference;
  }

  public void setReference(String reference) {
    this.reference = reference;
  }

  public InvoiceDetails invoiceDate(String invoiceDate) {
    this.invoiceDate = invoiceDate;
    return this;
  }

  /**
   * Get invoiceDate
   * @return invoiceDate
  **/
  public String getInvoiceDate() {
    return invoiceDate;
  }

  public void setInvoiceDate(String invoiceDate) {
    this.invoiceDate = invoiceDate;
  }

  public InvoiceDetails unstructuredInformation(String unstructuredInformation) {
    this.unstructuredInformation = unstructuredInformation;
    return this;
  }

  /**
   * Get unstructuredInformation
   * @return unstructuredInformation
  **/
  public String getUnstructuredInformation() {
    return unstructuredInformation;
  }

  public void setUnstructuredInformation(String unstructuredInformation) {
    this.unstructuredInformation = unstructuredInformation;
  }

  public InvoiceDetails additionalComment(String additionalComment) {
    this.additionalComment = additionalComment;
    return this;
  }

  /**
   * Get additionalComment
   * @return additionalComment
  **/
  public String getAdditionalComment() {
    return additionalComment;
  }

  public void setAdditionalComment(String additionalComment) {
    this.additionalComment = additionalComment;
  }

  public InvoiceDetails creditorAddress(Address creditorAddress) {
    this.creditorAddress = creditorAddress;
    return this;
  }

  /**
   * Get creditorAddress
   * @return creditorAddress
  **/
  public Address getCreditorAddress() {
    return creditorAddress;
  }

  public void setCreditorAddress(Address creditorAddress) {
    this.creditorAddress = creditorAddress;
  }

  public InvoiceDetails debitorAddress(Address debitorAddress) {
    this.debitorAddress = debitorAddress;
    return this;
  }

  /**
   * Get debitorAddress
   * @return debitorAddress
  **/
  public Address getDebitorAddress() {
    return debitorAddress;
  }

  public void setDebitorAddress(Address debitorAddress) {
    this.debitorAddress = debitorAddress;
  }

  public InvoiceDetails bankAddress(Address bankAddress) {
    this.bankAddress = bankAddress;
    return this;
  }

  /**
   * Get bankAddress
   * @return bankAddress
  **/
  public Address getBankAddress() {
    return bankAddress;
  }

  public void setBankAddress(Address bankAddress) {
    this.bankAddress = bankAddress;
  }

  /**
   * Keeps the given list reference, so passing an unmodifiable list here makes a later
   * addDiscountsItem throw UnsupportedOperationException.
   */
  public InvoiceDetails discounts(List<InvoiceDiscount> discounts) {
    this.discounts = discounts;
    return this;
  }

  /**
   * Creates an ArrayList while the list is still null, so callers can add without setting the
   * field first; a later discounts(null) discards everything added.
   */
  public InvoiceDetails addDiscountsItem(InvoiceDiscount discountsItem) {
    if (this.discounts == null) {
      this.discounts = new ArrayList<>();
    }
    this.discounts.add(discountsItem);
    return this;
  }

  /**
   * Get discounts
   * @return discounts
  **/
  public List<InvoiceDiscount> getDiscounts() {
    return discounts;
  }

  public void setDiscounts(List<InvoiceDiscount> discounts) {
    this.discounts = discounts;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // The getClass check means a subclass instance never equals an InvoiceDetails, even with
    // identical fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    InvoiceDetails invoiceDetails = (InvoiceDetails) o;
    // There is no super.equals here because the class extends Object directly, and Object.equals
    // would reduce the comparison to identity.
    return Objects.equals(this.source, invoiceDetails.source) &&
        Objects.equals(this.iban, invoiceDetails.iban) &&
        Objects.equals(this.reference, invoiceDetails.reference) &&
        Objects.equals(this.invoiceDate, invoiceDetails.invoiceDate) &&
        Objects.equals(this.unstructuredInformation, invoiceDetails.unstructuredInformation) &&
        Objects.equals(this.additionalComment, invoiceDetails.additionalComment) &&
        Objects.equals(this.creditorAddress, invoiceDetails.creditorAddress) &&
        Objects.equals(this.debitorAddress, invoiceDetails.debitorAddress) &&
        Objects.equals(this.bankAddress, invoiceDetails.bankAddress) &&
        Objects.equals(this.discounts, invoiceDetails.discounts);
  }

  @Override
  public int hashCode() {
    // Hashes the same ten fields as equals, with no super.hashCode, which keeps the two
    // consistent.
    return Objects.hash(source, iban, reference, invoiceDate, unstructuredInformation, additionalComment, creditorAddress, debitorAddress, bankAddress, discounts);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class InvoiceDetails {\n");
    // Starts straight with source because there is no parent part to print; source prints its wire
    // string, for example "qreuro".
    sb.append("    source: ").append(toIndentedString(source)).append("\n");
    sb.append("    iban: ").append(toIndentedString(iban)).append("\n");
    sb.append("    reference: ").append(toIndentedString(reference)).append("\n");
    sb.append("    invoiceDate: ").append(toIndentedString(invoiceDate)).append("\n");
    sb.append("    unstructuredInformation: ").append(toIndentedString(unstructuredInformation)).append("\n");
    sb.append("    additionalComment: ").append(toIndentedString(additionalComment)).append("\n");
    sb.append("    creditorAddress: ").append(toIndentedString(creditorAddress)).append("\n");
    sb.append("    debitorAddress: ").append(toIndentedString(debitorAddress)).append("\n");
    sb.append("    bankAddress: ").append(toIndentedString(bankAddress)).append("\n");
    sb.append("    discounts: ").append(toIndentedString(discounts)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Indents nested multi-line output by four spaces after each newline, which keeps Address and
   * discount blocks inside this one; null prints as "null".
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
