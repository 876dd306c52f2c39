/*
 * Records provenance data for one side of an in/out period: two integer source codes, a location
 * string, the creating and modifying user, and the creation and modification times. All are
 * nullable fields that Gson maps by their @SerializedName keys. The class extends nothing, so
 * equals, hashCode and toString cover only these seven fields, and InOut relies on this equals
 * when it compares its infoStart and infoEnd.
 */
package ch.abacus.api.gen.clik.v4.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Who created or changed an in/out time, from which source
 */
public class InOutInfo {
  /**
   * originSource and modifySource are kept as raw Integer codes; this class neither names nor
   * validates their values.
   */
  @SerializedName("originSource")
  private Integer originSource = null;

  @SerializedName("modifySource")
  private Integer modifySource = null;

  @SerializedName("location")
  private String location = null;

  /**
   * creationUser and modifyUser are plain strings; nothing here links them to any user record.
   */
  @SerializedName("creationUser")
  private String creationUser = null;

  @SerializedName("modifyUser")
  private String modifyUser = null;

  /**
   * creationTime and modifyTime stay as strings with no parsing, so equals compares the text: two
   * times written in different formats count as different even when they denote the same instant.
   */
  @SerializedName("creationTime")
  private String creationTime = null;

  @SerializedName("modifyTime")
  private String modifyTime = null;

  /**
   * This is the chaining form of setOriginSource; like every such method in the class, it returns
   * this so several fields can be set in one expression.
   */
  public InOutInfo originSource(Integer originSource) {
    this.originSource = originSource;
    return this;
  }

  /**
   * Get originSource
   * @return originSource
  **/
  public Integer getOriginSource() {
    return originSource;
  }

  public void setOriginSource(Integer originSource) {
    this.originSource = originSource;
  }

  public InOutInfo modifySource(Integer modifySource) {
    this.modifySource = modifySource;
    return this;
  }

  /**
   * Get modifySource
   * @return modifySource
  **/
  public Integer getModifySource() {
    return modifySource;
  }

  public void setModifySource(Integer modifySource) {
    this.modifySource = modifySource;
  }

  public InOutInfo location(String location) {
    this.location = location;
    return this;
  }

  /**
   * Get location
   * @return location
  **/
  public String getLocation() {
    return location;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public InOutInfo creationUser(String creationUser) {
    this.creationUser = creationUser;
    return this;
  }

  /**
   * Get creationUser
   * @return creationUser
  **/
  public String getCreationUser() {
    return creationUser;
  }

  public void setCreationUser(String creationUser) {
    this.creationUser = creationUser;
  }

  public InOutInfo modifyUser(String modifyUser) {
    this.modifyUser = modifyUser;
    return this;
  }

  /**
   * Get modifyUser
   * @return modifyUser
  **/
  public String getModifyUser() {
    return modifyUser;
  }

  public void setModifyUser(String modifyUser) {
    this.modifyUser = modifyUser;
  }

  public InOutInfo creationTime(String creationTime) {
    this.creationTime = creationTime;
    return this;
  }

  /**
   * Get creationTime
   * @return creationTime
  **/
  public String getCreationTime() {
    return creationTime;
  }

  public void setCreationTime(String creationTime) {
    this.creationTime = creationTime;
  }

  public InOutInfo modifyTime(String modifyTime) {
    this.modifyTime = modifyTime;
    return this;
  }

  /**
   * Get modifyTime
   * @return modifyTime
  **/
  public String getModifyTime() {
    return modifyTime;
  }

  public void setModifyTime(String modifyTime) {
    this.modifyTime = modifyTime;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    InOutInfo inOutInfo = (InOutInfo) o;
    // Each field is compared with Objects.equals, so two nulls match and a null against a value
    // does not; the getClass check above keeps subclasses from matching.
    return Objects.equals(this.originSource, inOutInfo.originSource) &&
        Objects.equals(this.modifySource, inOutInfo.modifySource) &&
        Objects.equals(this.location, inOutInfo.location) &&
        Objects.equals(this.creationUser, inOutInfo.creationUser) &&
        Objects.equals(this.modifyUser, inOutInfo.modifyUser) &&
        Objects.equals(this.creationTime, inOutInfo.creationTime) &&
        Objects.equals(this.modifyTime, inOutInfo.modifyTime);
  }

  @Override
  public int hashCode() {
    // Uses the same seven fields as equals so that equal objects produce equal hash codes; null
    // fields contribute 0.
    return Objects.hash(originSource, modifySource, location, creationUser, modifyUser, creationTime, modifyTime);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class InOutInfo {\n");
    sb.append("    originSource: ").append(toIndentedString(originSource)).append("\n");
    sb.append("    modifySource: ").append(toIndentedString(modifySource)).append("\n");
    sb.append("    location: ").append(toIndentedString(location)).append("\n");
    sb.append("    creationUser: ").append(toIndentedString(creationUser)).append("\n");
    sb.append("    modifyUser: ").append(toIndentedString(modifyUser)).append("\n");
    sb.append("    creationTime: ").append(toIndentedString(creationTime)).append("\n");
    sb.append("    modifyTime: ").append(toIndentedString(modifyTime)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Shifts every newline by four spaces so a multi-line field value stays indented within the
   * block; null turns into the text null.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
