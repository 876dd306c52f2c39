/*
 * Pairs each of six entry kinds with its snake_case wire string, and the nested Gson adapter
 * converts those strings to and from the constants.
 */
package ch.abacus.api.gen.clik.v3.client.retrofit2.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The type of an entry
 */
@JsonAdapter(EntryType.Adapter.class)
public enum EntryType {
  EXPENSE("expense"),

  INVOICE("invoice"),

  ACTIVITY("activity"),

  TRIP_EXPENSE("trip_expense"),

  INOUT("inout"),

  ABSENCE("absence");

  private String value;

  EntryType(String value) {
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
   * Matches exactly only: "trip_expense" yields TRIP_EXPENSE, but "TRIP_EXPENSE" or an unlisted
   * kind returns null, so code reading unknown kinds gets a null type.
   */
  public static EntryType fromValue(String text) {
    for (EntryType b : EntryType.values()) {
      if (String.valueOf(b.value).equals(text)) {
        return b;
      }
    }
    return null;
  }

  public static class Adapter extends TypeAdapter<EntryType> {
    @Override
    public void write(final JsonWriter jsonWriter, final EntryType enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public EntryType read(final JsonReader jsonReader) throws IOException {
      // nextString also accepts a JSON number token as text, which then matches no constant; a
      // JSON null token makes it throw IllegalStateException.
      String value = jsonReader.nextString();
      return EntryType.fromValue(String.valueOf(value));
    }
  }
}
