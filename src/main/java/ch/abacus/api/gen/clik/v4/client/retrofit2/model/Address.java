/*
 * Holds a postal address as thirteen independent strings, from a single name and first and last
 * names through street details to city, state, country and country code. Gson reads and writes
 * each field under its @SerializedName key, and every field starts null. Each field has a chaining
 * method that returns this and a plain setter. No field is validated or derived from another.
 * equals, hashCode and toString all cover the full set of thirteen fields.
 */
package ch.abacus.api.gen.clik.v4.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A postal address
 */
public class Address {
  /**
   * name sits alongside firstname and lastname, and nothing here builds one from the others, so
   * each of the three is set separately.
   */
  @SerializedName("name")
  private String name = null;

  @SerializedName("firstname")
  private String firstname = null;

  @SerializedName("lastname")
  private String lastname = null;

  /**
   * Street, cross street, house number and floor are all strings, so values pass through exactly
   * as received, with no numeric parsing.
   */
  @SerializedName("street")
  private String street = null;

  @SerializedName("crossStreet")
  private String crossStreet = null;

  @SerializedName("houseNumber")
  private String houseNumber = null;

  @SerializedName("floor")
  private String floor = null;

  @SerializedName("district")
  private String district = null;

  /**
   * postcode is a string, so a code with leading zeros keeps them through serialization.
   */
  @SerializedName("postcode")
  private String postcode = null;

  @SerializedName("city")
  private String city = null;

  @SerializedName("state")
  private String state = null;

  /**
   * country and countryCode are stored separately, and nothing here keeps them consistent with
   * each other.
   */
  @SerializedName("country")
  private String country = null;

  @SerializedName("countryCode")
  private String countryCode = null;

  /**
   * Chaining example: new Address().street(s).houseNumber(n).city(c) sets three fields and leaves
   * the other ten null.
   */
  public Address name(String name) {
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

  public Address firstname(String firstname) {
    this.firstname = firstname;
    return this;
  }

  /**
   * Get firstname
   * @return firstname
  **/
  public String getFirstname() {
    return firstname;
  }

  public void setFirstname(String firstname) {
    this.firstname = firstname;
  }

  public Address lastname(String lastname) {
    this.lastname = lastname;
    return this;
  }

  /**
   * Get lastname
   * @return lastname
  **/
  public String getLastname() {
    return lastname;
  }

  public void setLastname(String lastname) {
    this.lastname = lastname;
  }

  public Address street(String street) {
    this.street = street;
    return this;
  }

  /**
   * Get street
   * @return street
  **/
  public String getStreet() {
    return street;
  }

  public void setStreet(String street) {
    this.street = street;
  }

  public Address crossStreet(String crossStreet) {
    this.crossStreet = crossStreet;
    return this;
  }

  /**
   * Get crossStreet
   * @return crossStreet
  **/
  public String getCrossStreet() {
    return crossStreet;
  }

  public void setCrossStreet(String crossStreet) {
    this.crossStreet = crossStreet;
  }

  public Address houseNumber(String houseNumber) {
    this.houseNumber = houseNumber;
    return this;
  }

  /**
   * Get houseNumber
   * @return houseNumber
  **/
  public String getHouseNumber() {
    return houseNumber;
  }

  public void setHouseNumber(String houseNumber) {
    this.houseNumber = houseNumber;
  }

  public Address floor(String floor) {
    this.floor = floor;
    return this;
  }

  /**
   * Get floor
   * @return floor
  **/
  public String getFloor() {
    return floor;
  }

  public void setFloor(String floor) {
    this.floor = floor;
  }

  public Address district(String district) {
    this.district = district;
    return this;
  }

  /**
   * Get district
   * @return district
  **/
  public String getDistrict() {
    return district;
  }

  public void setDistrict(String district) {
    this.district = district;
  }

  public Address postcode(String postcode) {
    this.postcode = postcode;
    return this;
  }

  /**
   * Get postcode
   * @return postcode
  **/
  public String getPostcode() {
    return postcode;
  }

  public void setPostcode(String postcode) {
    this.postcode = postcode;
  }

  public Address city(String city) {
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

  public Address state(String state) {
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

  public Address country(String country) {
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

  public Address countryCode(String countryCode) {
    this.countryCode = countryCode;
    return this;
  }

  /**
   * Get countryCode
   * @return countryCode
  **/
  public String getCountryCode() {
    return countryCode;
  }

  public void setCountryCode(String countryCode) {
    this.countryCode = countryCode;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Address address = (Address) o;
    // Equality needs all thirteen strings to match pairwise, with two nulls counted as equal.
    // String comparison is case-sensitive, so two city values that differ only in case make the
    // addresses unequal.
    return Objects.equals(this.name, address.name) &&
        Objects.equals(this.firstname, address.firstname) &&
        Objects.equals(this.lastname, address.lastname) &&
        Objects.equals(this.street, address.street) &&
        Objects.equals(this.crossStreet, address.crossStreet) &&
        Objects.equals(this.houseNumber, address.houseNumber) &&
        Objects.equals(this.floor, address.floor) &&
        Objects.equals(this.district, address.district) &&
        Objects.equals(this.postcode, address.postcode) &&
        Objects.equals(this.city, address.city) &&
        Objects.equals(this.state, address.state) &&
        Objects.equals(this.country, address.country) &&
        Objects.equals(this.countryCode, address.countryCode);
  }

  @Override
  public int hashCode() {
    // Hashes the same thirteen fields that equals compares, so equal addresses share a hash code.
    return Objects.hash(name, firstname, lastname, street, crossStreet, houseNumber, floor, district, postcode, city, state, country, countryCode);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Address {\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    firstname: ").append(toIndentedString(firstname)).append("\n");
    sb.append("    lastname: ").append(toIndentedString(lastname)).append("\n");
    sb.append("    street: ").append(toIndentedString(street)).append("\n");
    sb.append("    crossStreet: ").append(toIndentedString(crossStreet)).append("\n");
    sb.append("    houseNumber: ").append(toIndentedString(houseNumber)).append("\n");
    sb.append("    floor: ").append(toIndentedString(floor)).append("\n");
    sb.append("    district: ").append(toIndentedString(district)).append("\n");
    sb.append("    postcode: ").append(toIndentedString(postcode)).append("\n");
    sb.append("    city: ").append(toIndentedString(city)).append("\n");
    sb.append("    state: ").append(toIndentedString(state)).append("\n");
    sb.append("    country: ").append(toIndentedString(country)).append("\n");
    sb.append("    countryCode: ").append(toIndentedString(countryCode)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Any line break inside a field value gets four spaces after it, which keeps the toString block
   * aligned. Null fields print as the text null.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
