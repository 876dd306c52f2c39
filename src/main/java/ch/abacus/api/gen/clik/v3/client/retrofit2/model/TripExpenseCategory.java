/*
 * Lists the five categories a trip expense type can belong to, each paired with the lower-case
 * string used in JSON. The Adapter is attached through @JsonAdapter so that Gson reads and writes
 * those strings instead of the constant names.
 */
package ch.abacus.api.gen.clik.v3.client.retrofit2.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The category a trip expense type belongs to
 */
@JsonAdapter(TripExpenseCategory.Adapter.class)
public enum TripExpenseCategory {
  BREAKFAST("breakfast"),

  LUNCH("lunch"),

  DINNER("dinner"),

  LODGING("lodging"),

  ENTERTAINMENT("entertainment");

  private String value;

  TripExpenseCategory(String value) {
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
   * Searches the constants one by one for an exact, case-sensitive match. An unknown text such as
   * "Lunch" returns null instead of throwing.
   */
  public static TripExpenseCategory fromValue(String text) {
    for (TripExpenseCategory b : TripExpenseCategory.values()) {
      if (String.valueOf(b.value).equals(text)) {
        return b;
      }
    }
    return null;
  }

  public static class Adapter extends TypeAdapter<TripExpenseCategory> {
    @Override
    public void write(final JsonWriter jsonWriter, final TripExpenseCategory enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public TripExpenseCategory read(final JsonReader jsonReader) throws IOException {
      // Reads the token as a string and maps it back through fromValue, so an unknown value
      // becomes a null category.
      String value = jsonReader.nextString();
      return TripExpenseCategory.fromValue(String.valueOf(value));
    }
  }
}
