/*
 * Lists the fourteen kinds of lookup values, each tied to the snake_case string used on the wire.
 * Gson serializes a constant through the nested adapter by writing that string, and parses by
 * matching the string back to a constant.
 */
package ch.abacus.api.gen.clik.v3.client.retrofit2.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The type of enumerator
 */
@JsonAdapter(EnumerationType.Adapter.class)
public enum EnumerationType {
  PROJECT("project"),

  WORK_PACKAGE("work_package"),

  SERVICE_CODE("service_code"),

  ABSENCE_TYPE("absence_type"),

  EXPENSE_TYPE("expense_type"),

  USERFIELD_DEFINITION("userfield_definition"),

  CURRENCY("currency"),

  TRIP_EXPENSE_TYPE("trip_expense_type"),

  ALLOWANCE("allowance"),

  COUNTRY("country"),

  CREDIT_CARD("credit_card"),

  CARD_STATEMENT("card_statement"),

  GEOZONE("geozone"),

  GEOZONE_TRIGGER("geozone_trigger");

  private String value;

  EnumerationType(String value) {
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
   * Walks values() in declaration order and returns the first constant whose string equals text
   * exactly, so "geozone_trigger" gives GEOZONE_TRIGGER and "geozone" gives GEOZONE; any other
   * text, including null, returns null.
   */
  public static EnumerationType fromValue(String text) {
    for (EnumerationType b : EnumerationType.values()) {
      if (String.valueOf(b.value).equals(text)) {
        return b;
      }
    }
    return null;
  }

  public static class Adapter extends TypeAdapter<EnumerationType> {
    @Override
    public void write(final JsonWriter jsonWriter, final EnumerationType enumeration) throws IOException {
      // Emits the wire string such as "credit_card", never the constant name, so the output
      // round-trips through read.
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public EnumerationType read(final JsonReader jsonReader) throws IOException {
      String value = jsonReader.nextString();
      return EnumerationType.fromValue(String.valueOf(value));
    }
  }
}
