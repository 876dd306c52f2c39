/*
 * Carries a place as coordinates, a name, a premise and subpremise, and a nested Address, all
 * optional and null until set. Gson maps each field by its JSON name. Fluent methods set one field
 * and return this for chaining, and the plain setters do the same without returning. equals and
 * hashCode both use all six fields, and toString nests the address's own text indented under its
 * label.
 */
package ch.abacus.api.gen.clik.v3.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * Geo-location and address of a place
 */
public class Location {
  /**
   * BigDecimal keeps the received digits exactly instead of rounding them through a double.
   */
  @SerializedName("latitude")
  private BigDecimal latitude = null;

  @SerializedName("longitude")
  private BigDecimal longitude = null;

  @SerializedName("name")
  private String name = null;

  @SerializedName("premise")
  private String premise = null;

  @SerializedName("subpremise")
  private String subpremise = null;

  @SerializedName("address")
  private Address address = null;

  /**
   * Returns this so a place can be built in one expression, e.g. new
   * Location().latitude(lat).longitude(lon).name(n).
   */
  public Location latitude(BigDecimal latitude) {
    this.latitude = latitude;
    return this;
  }

  /**
   * Get latitude
   * @return latitude
  **/
  public BigDecimal getLatitude() {
    return latitude;
  }

  public void setLatitude(BigDecimal latitude) {
    this.latitude = latitude;
  }

  public Location longitude(BigDecimal longitude) {
    this.longitude = longitude;
    return this;
  }

  /**
   * Get longitude
   * @return longitude
  **/
  public BigDecimal getLongitude() {
    return longitude;
  }

  public void setLongitude(BigDecimal longitude) {
    this.longitude = longitude;
  }

  public Location name(String name) {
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

  public Location premise(String premise) {
    this.premise = premise;
    return this;
  }

  /**
   * Get premise
   * @return premise
  **/
  public String getPremise() {
    return premise;
  }

  public void setPremise(String premise) {
    this.premise = premise;
  }

  public Location subpremise(String subpremise) {
    this.subpremise = subpremise;
    return this;
  }

  /**
   * Get subpremise
   * @return subpremise
  **/
  public String getSubpremise() {
    return subpremise;
  }

  public void setSubpremise(String subpremise) {
    this.subpremise = subpremise;
  }

  public Location address(Address address) {
    this.address = address;
    return this;
  }

  /**
   * Get address
   * @return address
  **/
  public Address getAddress() {
    return address;
  }

  public void setAddress(Address address) {
    this.address = address;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Location location = (Location) o;
    // BigDecimal.equals also compares scale, so a latitude of 46.5 and one of 46.50 make two
    // otherwise identical locations unequal; address is compared through Address's own equals.
    return Objects.equals(this.latitude, location.latitude) &&
        Objects.equals(this.longitude, location.longitude) &&
        Objects.equals(this.name, location.name) &&
        Objects.equals(this.premise, location.premise) &&
        Objects.equals(this.subpremise, location.subpremise) &&
        Objects.equals(this.address, location.address);
  }

  @Override
  public int hashCode() {
    // Hashes the same six fields that equals compares, and BigDecimal's hash also depends on
    // scale, so the hash agrees with equals.
    return Objects.hash(latitude, longitude, name, premise, subpremise, address);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Location {\n");
    sb.append("    latitude: ").append(toIndentedString(latitude)).append("\n");
    sb.append("    longitude: ").append(toIndentedString(longitude)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    premise: ").append(toIndentedString(premise)).append("\n");
    sb.append("    subpremise: ").append(toIndentedString(subpremise)).append("\n");
    // The address prints through its own toString, and toIndentedString shifts its inner lines so
    // the block sits under this label.
    sb.append("    address: ").append(toIndentedString(address)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Indents each line after the first of a nested value by four spaces; null prints as the word
   * "null".
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
