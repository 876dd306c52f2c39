/*
 * Maps each of the five processing states of an entry to its lowercase wire string. The nested
 * Gson adapter writes getValue() and reads back through fromValue, so JSON carries "draft",
 * "failed" and the like rather than the constant names.
 */
package ch.abacus.api.gen.clik.v3.client.retrofit2.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The processing status of an entry
 */
@JsonAdapter(EntryStatus.Adapter.class)
public enum EntryStatus {
  DRAFT("draft"),

  SYNCHRONIZING("synchronizing"),

  PROCESSING("processing"),

  FAILED("failed"),

  PROCESSED("processed");

  private String value;

  EntryStatus(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  @Override
  public String toString() {
    // Returns the wire string, not the constant name, so FAILED prints as "failed"; Enum.valueOf
    // still expects the upper-case name.
    return String.valueOf(value);
  }

  /**
   * A linear, case-sensitive scan: "processing" gives PROCESSING, while "Processing", an unknown
   * string or null all return null instead of throwing.
   */
  public static EntryStatus fromValue(String text) {
    for (EntryStatus b : EntryStatus.values()) {
      if (String.valueOf(b.value).equals(text)) {
        return b;
      }
    }
    return null;
  }

  public static class Adapter extends TypeAdapter<EntryStatus> {
    @Override
    public void write(final JsonWriter jsonWriter, final EntryStatus enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public EntryStatus read(final JsonReader jsonReader) throws IOException {
      String value = jsonReader.nextString();
      return EntryStatus.fromValue(String.valueOf(value));
    }
  }
}
