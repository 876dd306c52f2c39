/*
 * Describes one trigger of a geozone as a Gson-mapped record: the zone id, the trigger kind,
 * whether it records an entry or an exit, an enabled flag, and barcode, coordinate-with-radius and
 * NFC values. The nested ActionEnum and its Adapter convert the action in both directions between
 * the JSON strings "entry" and "exit" and enum constants. Properties follow the same pattern of a
 * fluent method returning this plus a getter and setter on one field. equals, hashCode and
 * toString cover all nine own fields and then the Enumerator parent's part.
 */
package ch.abacus.api.gen.clik.v3.client.retrofit2.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Objects;

/**
 * What enters or leaves a geozone: a geofence, an NFC tag, a barcode or a manual action
 */
public class GeozoneTrigger extends Enumerator {
  /**
   * Gets or Sets action
   */
  @JsonAdapter(ActionEnum.Adapter.class)
  public enum ActionEnum {
    /**
     * Each constant carries its exact wire string, and Adapter writes that string rather than the
     * constant name, so the JSON holds lowercase "entry", not "ENTRY".
     */
    ENTRY("entry"),

    EXIT("exit");

    private String value;

    ActionEnum(String value) {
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
     * Matches the wire strings one by one, case-sensitively; text with no match, such as "Entry"
     * or null, yields null instead of an exception, so an unknown action read from JSON leaves the
     * field null.
     */
    public static ActionEnum fromValue(String text) {
      for (ActionEnum b : ActionEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<ActionEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final ActionEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public ActionEnum read(final JsonReader jsonReader) throws IOException {
        // Reads the token as a string and maps it through fromValue, so an unrecognised value
        // becomes null.
        String value = jsonReader.nextString();
        return ActionEnum.fromValue(String.valueOf(value));
      }
    }
  }

  @SerializedName("zoneId")
  private String zoneId = null;

  @SerializedName("triggerType")
  private TriggerType triggerType = null;

  @SerializedName("action")
  private ActionEnum action = null;

  @SerializedName("enabled")
  private Boolean enabled = null;

  /**
   * The barcode, coordinate and NFC values are independent nullable fields; this class does not
   * check that the ones filled in fit the triggerType.
   */
  @SerializedName("barcodeId")
  private String barcodeId = null;

  /**
   * Latitude and longitude are BigDecimal, whose equals also compares scale, so 47.5 and 47.50
   * make two triggers unequal even though the coordinate is the same.
   */
  @SerializedName("latitude")
  private BigDecimal latitude = null;

  @SerializedName("longitude")
  private BigDecimal longitude = null;

  /**
   * The radius is compared with Float.equals, which treats NaN as equal to NaN but 0.0f and -0.0f
   * as different.
   */
  @SerializedName("radius")
  private Float radius = null;

  @SerializedName("nfcId")
  private String nfcId = null;

  public GeozoneTrigger zoneId(String zoneId) {
    this.zoneId = zoneId;
    return this;
  }

  /**
   * Get zoneId
   * @return zoneId
  **/
  public String getZoneId() {
    return zoneId;
  }

  public void setZoneId(String zoneId) {
    this.zoneId = zoneId;
  }

  public GeozoneTrigger triggerType(TriggerType triggerType) {
    this.triggerType = triggerType;
    return this;
  }

  /**
   * Get triggerType
   * @return triggerType
  **/
  public TriggerType getTriggerType() {
    return triggerType;
  }

  public void setTriggerType(TriggerType triggerType) {
    this.triggerType = triggerType;
  }

  public GeozoneTrigger action(ActionEnum action) {
    this.action = action;
    return this;
  }

  /**
   * Get action
   * @return action
  **/
  public ActionEnum getAction() {
    return action;
  }

  public void setAction(ActionEnum action) {
    this.action = action;
  }

  /**
   * The flag is a nullable Boolean, so isEnabled returns null when the key was absent, and
   * unboxing that null directly throws NullPointerException.
   */
  public GeozoneTrigger enabled(Boolean enabled) {
    this.enabled = enabled;
    return this;
  }

  /**
   * Get enabled
   * @return enabled
  **/
  public Boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(Boolean enabled) {
    this.enabled = enabled;
  }

  public GeozoneTrigger barcodeId(String barcodeId) {
    this.barcodeId = barcodeId;
    return this;
  }

  /**
   * Get barcodeId
   * @return barcodeId
  **/
  public String getBarcodeId() {
    return barcodeId;
  }

  public void setBarcodeId(String barcodeId) {
    this.barcodeId = barcodeId;
  }

  public GeozoneTrigger latitude(BigDecimal latitude) {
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

  public GeozoneTrigger longitude(BigDecimal longitude) {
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

  public GeozoneTrigger radius(Float radius) {
    this.radius = radius;
    return this;
  }

  /**
   * Get radius
   * @return radius
  **/
  public Float getRadius() {
    return radius;
  }

  public void setRadius(Float radius) {
    this.radius = radius;
  }

  public GeozoneTrigger nfcId(String nfcId) {
    this.nfcId = nfcId;
    return this;
  }

  /**
   * Get nfcId
   * @return nfcId
  **/
  public String getNfcId() {
    return nfcId;
  }

  public void setNfcId(String nfcId) {
    this.nfcId = nfcId;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Requires an exact class match, so subclasses never compare equal. The && chain stops at the
    // first differing field and consults super.equals only after all nine own fields match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GeozoneTrigger geozoneTrigger = (GeozoneTrigger) o;
    return Objects.equals(this.zoneId, geozoneTrigger.zoneId) &&
        Objects.equals(this.triggerType, geozoneTrigger.triggerType) &&
        Objects.equals(this.action, geozoneTrigger.action) &&
        Objects.equals(this.enabled, geozoneTrigger.enabled) &&
        Objects.equals(this.barcodeId, geozoneTrigger.barcodeId) &&
        Objects.equals(this.latitude, geozoneTrigger.latitude) &&
        Objects.equals(this.longitude, geozoneTrigger.longitude) &&
        Objects.equals(this.radius, geozoneTrigger.radius) &&
        Objects.equals(this.nfcId, geozoneTrigger.nfcId) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // Hashes the same nine fields, in the same order as equals, plus super.hashCode, which keeps
    // hashCode consistent with equals.
    return Objects.hash(zoneId, triggerType, action, enabled, barcodeId, latitude, longitude, radius, nfcId, super.hashCode());
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GeozoneTrigger {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    zoneId: ").append(toIndentedString(zoneId)).append("\n");
    // triggerType and action print through their own toString; for action that is the wire string,
    // for example "exit".
    sb.append("    triggerType: ").append(toIndentedString(triggerType)).append("\n");
    sb.append("    action: ").append(toIndentedString(action)).append("\n");
    sb.append("    enabled: ").append(toIndentedString(enabled)).append("\n");
    sb.append("    barcodeId: ").append(toIndentedString(barcodeId)).append("\n");
    sb.append("    latitude: ").append(toIndentedString(latitude)).append("\n");
    sb.append("    longitude: ").append(toIndentedString(longitude)).append("\n");
    sb.append("    radius: ").append(toIndentedString(radius)).append("\n");
    sb.append("    nfcId: ").append(toIndentedString(nfcId)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Works like the indenting helper in the other models: null prints as "null", and each embedded
   * newline gains four spaces so nested output lines up.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
