/*
 * Carries the merchant side of a transaction: ten nullable strings plus a nested
 * StatementMerchantLocation, each bound by Gson to the JSON key of the same name. Every field has
 * a chaining setter returning this, a getter and a void setter that do the same assignment. equals
 * and hashCode span all eleven fields and reach into the location through its own equals and
 * hashCode. toString prints the fields in declaration order, with the location indented beneath
 * its label.
 */
package ch.abacus.api.gen.clik.v4.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * The merchant of a transaction
 */
public class StatementMerchant {
  /**
   * Kept as a string, so identifiers compare by exact text in equals; no trimming or case folding
   * is done.
   */
  @SerializedName("id")
  private String id = null;

  @SerializedName("category")
  private String category = null;

  /**
   * Stored independently of category; nothing here keeps the code and its text consistent with
   * each other.
   */
  @SerializedName("categoryCode")
  private String categoryCode = null;

  @SerializedName("firstLine")
  private String firstLine = null;

  @SerializedName("city")
  private String city = null;

  @SerializedName("country")
  private String country = null;

  @SerializedName("name")
  private String name = null;

  /**
   * Held as a string rather than a number, so leading zeros and letters in the code survive a
   * round trip.
   */
  @SerializedName("postCode")
  private String postCode = null;

  @SerializedName("state")
  private String state = null;

  @SerializedName("user")
  private String user = null;

  /**
   * Nested object holding two BigDecimal values. A missing JSON key leaves it null, and the
   * setters store the caller's object itself rather than a copy.
   */
  @SerializedName("location")
  private StatementMerchantLocation location = null;

  public StatementMerchant id(String id) {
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

  public StatementMerchant category(String category) {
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

  public StatementMerchant categoryCode(String categoryCode) {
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

  public StatementMerchant firstLine(String firstLine) {
    this.firstLine = firstLine;
    return this;
  }

  /**
   * Get firstLine
   * @return firstLine
  **/
  public String getFirstLine() {
    return firstLine;
  }

  public void setFirstLine(String firstLine) {
    this.firstLine = firstLine;
  }

  public StatementMerchant city(String city) {
    this.city = city;
    return this;
  }

  /**
   * Get city
   * @return city
  **/
  public String getCity() {
    return city;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public StatementMerchant country(String country) {
    this.country = country;
    return this;
  }

  /**
   * Get country
   * @return country
  **/
  public String getCountry() {
    return country;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public StatementMerchant name(String name) {
    this.name = name;
    return this;
  }

  /**
   * Get name
   * @return name
  **/
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public StatementMerchant postCode(String postCode) {
    this.postCode = postCode;
    return this;
  }

  /**
   * Get postCode
   * @return postCode
  **/
  public String getPostCode() {
    return postCode;
  }

  public void setPostCode(String postCode) {
    this.postCode = postCode;
  }

  public StatementMerchant state(String state) {
    this.state = state;
    return this;
  }

  /**
   * Get state
   * @return state
  **/
  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

  public StatementMerchant user(String user) {
    this.user = user;
    return this;
  }

  /**
   * Get user
   * @return user
  **/
  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  /**
   * Chaining setter for the nested object; for example, merchant.location(new
   * StatementMerchantLocation().lan(a).lon(b)) builds both levels in one expression.
   */
  public StatementMerchant location(StatementMerchantLocation location) {
    this.location = location;
    return this;
  }

  /**
   * Get location
   * @return location
  **/
  public StatementMerchantLocation getLocation() {
    return location;
  }

  public void setLocation(StatementMerchantLocation location) {
    this.location = location;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    StatementMerchant statementMerchant = (StatementMerchant) o;
    // Compares all eleven fields with Objects.equals, so two null fields count as equal, while a
    // null against a value counts as unequal.
    return Objects.equals(this.id, statementMerchant.id) &&
        Objects.equals(this.category, statementMerchant.category) &&
        Objects.equals(this.categoryCode, statementMerchant.categoryCode) &&
        Objects.equals(this.firstLine, statementMerchant.firstLine) &&
        Objects.equals(this.city, statementMerchant.city) &&
        Objects.equals(this.country, statementMerchant.country) &&
        Objects.equals(this.name, statementMerchant.name) &&
        Objects.equals(this.postCode, statementMerchant.postCode) &&
        Objects.equals(this.state, statementMerchant.state) &&
        Objects.equals(this.user, statementMerchant.user) &&
        Objects.equals(this.location, statementMerchant.location);
  }

  @Override
  public int hashCode() {
    // Uses the same eleven fields as equals, so equal merchants get equal hashes. Mutating any
    // field, including one inside the location, changes the hash of an object already stored in a
    // hash-based collection.
    return Objects.hash(id, category, categoryCode, firstLine, city, country, name, postCode, state, user, location);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class StatementMerchant {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    category: ").append(toIndentedString(category)).append("\n");
    sb.append("    categoryCode: ").append(toIndentedString(categoryCode)).append("\n");
    sb.append("    firstLine: ").append(toIndentedString(firstLine)).append("\n");
    sb.append("    city: ").append(toIndentedString(city)).append("\n");
    sb.append("    country: ").append(toIndentedString(country)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    postCode: ").append(toIndentedString(postCode)).append("\n");
    sb.append("    state: ").append(toIndentedString(state)).append("\n");
    sb.append("    user: ").append(toIndentedString(user)).append("\n");
    // toIndentedString re-indents the location's own multi-line toString so its lan and lon lines
    // sit eight spaces in under this label.
    sb.append("    location: ").append(toIndentedString(location)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Prefixes four spaces to each line after the first; null fields print as the word null rather
   * than being skipped.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
