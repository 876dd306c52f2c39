/*
 * Bundles a list of KeyValue settings, a list of division addresses and one mandant address for
 * Gson mapping. Both lists start null and their add methods create them lazily, while the
 * list-taking methods store the caller's list by reference. equals, hashCode and toString cover
 * the three fields in the same order.
 */
package ch.abacus.api.gen.clik.v4.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The settings of a mandant with its addresses
 */
public class Settings {
  /**
   * Keeps entries in the order received; duplicate keys are neither merged nor rejected here.
   */
  @SerializedName("settings")
  private List<KeyValue> settings = null;

  @SerializedName("divisionAddresses")
  private List<Address> divisionAddresses = null;

  @SerializedName("mandantAddress")
  private Address mandantAddress = null;

  public Settings settings(List<KeyValue> settings) {
    this.settings = settings;
    return this;
  }

  /**
   * The first call replaces null with a new ArrayList; after settings(list), the item goes into
   * the caller's list, which must then allow add.
   */
  public Settings addSettingsItem(KeyValue settingsItem) {
    if (this.settings == null) {
      this.settings = new ArrayList<>();
    }
    this.settings.add(settingsItem);
    return this;
  }

  /**
   * Get settings
   * @return settings
  **/
  public List<KeyValue> getSettings() {
    return settings;
  }

  public void setSettings(List<KeyValue> settings) {
    this.settings = settings;
  }

  public Settings divisionAddresses(List<Address> divisionAddresses) {
    this.divisionAddresses = divisionAddresses;
    return this;
  }

  /**
   * Uses the same lazy creation as addSettingsItem; a null argument is appended as a null element
   * rather than rejected.
   */
  public Settings addDivisionAddressesItem(Address divisionAddressesItem) {
    if (this.divisionAddresses == null) {
      this.divisionAddresses = new ArrayList<>();
    }
    this.divisionAddresses.add(divisionAddressesItem);
    return this;
  }

  /**
   * Get divisionAddresses
   * @return divisionAddresses
  **/
  public List<Address> getDivisionAddresses() {
    return divisionAddresses;
  }

  public void setDivisionAddresses(List<Address> divisionAddresses) {
    this.divisionAddresses = divisionAddresses;
  }

  public Settings mandantAddress(Address mandantAddress) {
    this.mandantAddress = mandantAddress;
    return this;
  }

  /**
   * Get mandantAddress
   * @return mandantAddress
  **/
  public Address getMandantAddress() {
    return mandantAddress;
  }

  public void setMandantAddress(Address mandantAddress) {
    this.mandantAddress = mandantAddress;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // The local name settings shadows the field here, so settings.settings is the other object's
    // list and this.settings is this one's; a null list and an empty list compare unequal.
    Settings settings = (Settings) o;
    return Objects.equals(this.settings, settings.settings) &&
        Objects.equals(this.divisionAddresses, settings.divisionAddresses) &&
        Objects.equals(this.mandantAddress, settings.mandantAddress);
  }

  @Override
  public int hashCode() {
    return Objects.hash(settings, divisionAddresses, mandantAddress);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Settings {\n");
    sb.append("    settings: ").append(toIndentedString(settings)).append("\n");
    sb.append("    divisionAddresses: ").append(toIndentedString(divisionAddresses)).append("\n");
    sb.append("    mandantAddress: ").append(toIndentedString(mandantAddress)).append("\n");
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
