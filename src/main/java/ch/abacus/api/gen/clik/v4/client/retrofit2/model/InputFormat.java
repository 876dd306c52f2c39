/*
 * Maps the two input formats to the lowercase strings used in JSON, and the @JsonAdapter
 * annotation makes Gson read and write them through the nested Adapter.
 */
package ch.abacus.api.gen.clik.v4.client.retrofit2.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * How the quantity of an activity is entered: as a start and end time or as a single value
 */
@JsonAdapter(InputFormat.Adapter.class)
public enum InputFormat {
  RANGE("range"),

  SCALAR("scalar");

  private String value;

  InputFormat(String value) {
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
   * Runs a case-sensitive linear search: "range" gives RANGE, while "Range" or any unknown text
   * gives null instead of an exception.
   */
  public static InputFormat fromValue(String text) {
    for (InputFormat b : InputFormat.values()) {
      if (String.valueOf(b.value).equals(text)) {
        return b;
      }
    }
    return null;
  }

  public static class Adapter extends TypeAdapter<InputFormat> {
    @Override
    public void write(final JsonWriter jsonWriter, final InputFormat enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public InputFormat read(final JsonReader jsonReader) throws IOException {
      // An unknown JSON string therefore becomes null, not a parse error.
      String value = jsonReader.nextString();
      return InputFormat.fromValue(String.valueOf(value));
    }
  }
}
