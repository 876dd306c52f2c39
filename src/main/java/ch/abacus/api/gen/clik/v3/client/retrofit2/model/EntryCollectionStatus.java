/*
 * Names the seven processing states of an entry collection, each tied to the lowercase string used
 * in JSON. The nested Adapter, registered through JsonAdapter, writes that string. It reads text
 * back through fromValue, which scans the constants in declaration order and returns null when
 * none matches exactly.
 */
package ch.abacus.api.gen.clik.v3.client.retrofit2.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The processing status of an entry collection
 */
@JsonAdapter(EntryCollectionStatus.Adapter.class)
public enum EntryCollectionStatus {
  NONE("none"),

  APPROVAL_PENDING("approval_pending"),

  APPROVED("approved"),

  REJECTED("rejected"),

  CLOSING("closing"),

  CLOSED("closed"),

  FAILED("failed");

  private String value;

  EntryCollectionStatus(String value) {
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
   * Example: "approved" returns APPROVED, but "Approved" or "pending" returns null, since matching
   * is exact and case-sensitive.
   */
  public static EntryCollectionStatus fromValue(String text) {
    for (EntryCollectionStatus b : EntryCollectionStatus.values()) {
      if (String.valueOf(b.value).equals(text)) {
        return b;
      }
    }
    return null;
  }

  public static class Adapter extends TypeAdapter<EntryCollectionStatus> {
    @Override
    public void write(final JsonWriter jsonWriter, final EntryCollectionStatus enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public EntryCollectionStatus read(final JsonReader jsonReader) throws IOException {
      String value = jsonReader.nextString();
      return EntryCollectionStatus.fromValue(String.valueOf(value));
    }
  }
}
