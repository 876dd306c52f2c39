/*
 * Lists the ways an entry's time can be triggered and maps each to the lowercase string used for
 * it in JSON; the nested Adapter, attached through JsonAdapter, makes Gson write and read that
 * string instead of the constant name.
 */
package ch.abacus.api.gen.clik.v4.client.retrofit2.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * What started or ended an in/out entry
 */
@JsonAdapter(TriggerType.Adapter.class)
public enum TriggerType {
  MANUALLY("manually"),

  NFC("nfc"),

  GEOFENCE("geofence"),

  BARCODE("barcode");

  private String value;

  TriggerType(String value) {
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
   * Scans the constants for one whose string equals text exactly, case included; unknown text or
   * null yields null rather than an exception, so "NFC" gives null while "nfc" gives NFC.
   */
  public static TriggerType fromValue(String text) {
    for (TriggerType b : TriggerType.values()) {
      if (String.valueOf(b.value).equals(text)) {
        return b;
      }
    }
    return null;
  }

  public static class Adapter extends TypeAdapter<TriggerType> {
    @Override
    public void write(final JsonWriter jsonWriter, final TriggerType enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public TriggerType read(final JsonReader jsonReader) throws IOException {
      String value = jsonReader.nextString();
      return TriggerType.fromValue(String.valueOf(value));
    }
  }
}
