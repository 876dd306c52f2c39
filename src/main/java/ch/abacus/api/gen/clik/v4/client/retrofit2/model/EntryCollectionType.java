/*
 * Defines the single collection type, trip, with its JSON spelling, and a Gson adapter wired in by
 * the JsonAdapter annotation that converts between that string and the constant.
 */
package ch.abacus.api.gen.clik.v4.client.retrofit2.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The type of an entry collection
 */
@JsonAdapter(EntryCollectionType.Adapter.class)
public enum EntryCollectionType {
  TRIP("trip");

  private String value;

  EntryCollectionType(String value) {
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
   * With one constant the scan makes a single comparison: "trip" returns TRIP, and anything else,
   * "Trip" included, returns null.
   */
  public static EntryCollectionType fromValue(String text) {
    for (EntryCollectionType b : EntryCollectionType.values()) {
      if (String.valueOf(b.value).equals(text)) {
        return b;
      }
    }
    return null;
  }

  public static class Adapter extends TypeAdapter<EntryCollectionType> {
    @Override
    public void write(final JsonWriter jsonWriter, final EntryCollectionType enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    /**
     * Any unrecognized string becomes null instead of an exception, so callers see a missing type
     * rather than a parse failure.
     */
    @Override
    public EntryCollectionType read(final JsonReader jsonReader) throws IOException {
      String value = jsonReader.nextString();
      return EntryCollectionType.fromValue(String.valueOf(value));
    }
  }
}
