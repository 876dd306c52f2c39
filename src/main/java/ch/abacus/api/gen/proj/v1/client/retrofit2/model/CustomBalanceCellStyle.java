/*
 * Describes how one table cell is drawn: text alignment, font weight, font style, text decoration
 * and two color strings, read from and written to JSON under CSS-like hyphenated keys. Each of the
 * four enum-typed properties uses a nested enum whose Gson adapter writes the enum's lower-case
 * wire text and, on reading, looks the text up with fromValue. Colors stay free-form strings.
 * equals, hashCode and toString cover all six fields.
 */
package ch.abacus.api.gen.proj.v1.client.retrofit2.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Objects;

/**
 * Enthält Style Informationen für die Zelle wie beispielsweise die Textausrichtung.
 */
public class CustomBalanceCellStyle {
  /**
   * A hyphenated JSON key cannot be a Java identifier, so SerializedName maps "text-align" onto
   * the camel-case field; the other style keys follow the same pattern.
   */
  @SerializedName("text-align")
  private TextAlignEnum textAlign = null;

  @SerializedName("font-weight")
  private FontWeightEnum fontWeight = null;

  @SerializedName("font-style")
  private FontStyleEnum fontStyle = null;

  @SerializedName("text-decoration")
  private TextDecorationEnum textDecoration = null;

  /**
   * Color values are stored as given; this class does not parse or validate them.
   */
  @SerializedName("color")
  private String color = null;

  @SerializedName("background-color")
  private String backgroundColor = null;

  /**
   * Fluent setter; returns this so several style properties can be chained on one new instance.
   */
  public CustomBalanceCellStyle textAlign(TextAlignEnum textAlign) {
    this.textAlign = textAlign;
    return this;
  }


  /**
   * Ausrichtung des Textes in der Zelle.
   * @return textAlign
   **/
  public TextAlignEnum getTextAlign() {
    return textAlign;
  }

  public void setTextAlign(TextAlignEnum textAlign) {
    this.textAlign = textAlign;
  }

  public CustomBalanceCellStyle fontWeight(FontWeightEnum fontWeight) {
    this.fontWeight = fontWeight;
    return this;
  }


  /**
   * Dicke der Schriftart.
   * @return fontWeight
   **/
  public FontWeightEnum getFontWeight() {
    return fontWeight;
  }

  public void setFontWeight(FontWeightEnum fontWeight) {
    this.fontWeight = fontWeight;
  }

  public CustomBalanceCellStyle fontStyle(FontStyleEnum fontStyle) {
    this.fontStyle = fontStyle;
    return this;
  }


  /**
   * Stil der Schriftart.
   * @return fontStyle
   **/
  public FontStyleEnum getFontStyle() {
    return fontStyle;
  }

  public void setFontStyle(FontStyleEnum fontStyle) {
    this.fontStyle = fontStyle;
  }

  public CustomBalanceCellStyle textDecoration(TextDecorationEnum textDecoration) {
    this.textDecoration = textDecoration;
    return this;
  }


  /**
   * Textdekoration.
   * @return textDecoration
   **/
  public TextDecorationEnum getTextDecoration() {
    return textDecoration;
  }

  public void setTextDecoration(TextDecorationEnum textDecoration) {
    this.textDecoration = textDecoration;
  }

  public CustomBalanceCellStyle color(String color) {
    this.color = color;
    return this;
  }


  /**
   * Schriftfarbe.
   * @return color
   **/
  public String getColor() {
    return color;
  }

  public void setColor(String color) {
    this.color = color;
  }

  public CustomBalanceCellStyle backgroundColor(String backgroundColor) {
    this.backgroundColor = backgroundColor;
    return this;
  }


  /**
   * Hintergrundfarbe.
   * @return backgroundColor
   **/
  public String getBackgroundColor() {
    return backgroundColor;
  }

  public void setBackgroundColor(String backgroundColor) {
    this.backgroundColor = backgroundColor;
  }


  /**
   * Enum fields compare by identity through Objects.equals and strings by content; an unknown enum
   * text that was read as null therefore equals a style where that property was never set.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CustomBalanceCellStyle customBalanceCellStyle = (CustomBalanceCellStyle) o;
    return Objects.equals(this.textAlign, customBalanceCellStyle.textAlign) &&
        Objects.equals(this.fontWeight, customBalanceCellStyle.fontWeight) &&
        Objects.equals(this.fontStyle, customBalanceCellStyle.fontStyle) &&
        Objects.equals(this.textDecoration, customBalanceCellStyle.textDecoration) &&
        Objects.equals(this.color, customBalanceCellStyle.color) &&
        Objects.equals(this.backgroundColor, customBalanceCellStyle.backgroundColor);
  }

  @Override
  public int hashCode() {
    return Objects.hash(textAlign, fontWeight, fontStyle, textDecoration, color, backgroundColor);
  }


  /**
   * Prints each enum through its own toString, which yields the wire text, so the dump shows left
   * rather than LEFT.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class CustomBalanceCellStyle {\n");
    
    sb.append("    textAlign: ").append(toIndentedString(textAlign)).append("\n");
    sb.append("    fontWeight: ").append(toIndentedString(fontWeight)).append("\n");
    sb.append("    fontStyle: ").append(toIndentedString(fontStyle)).append("\n");
    sb.append("    textDecoration: ").append(toIndentedString(textDecoration)).append("\n");
    sb.append("    color: ").append(toIndentedString(color)).append("\n");
    sb.append("    backgroundColor: ").append(toIndentedString(backgroundColor)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Null prints as null; enum values print their wire text.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * Ausrichtung des Textes in der Zelle.
   */
  @JsonAdapter(TextAlignEnum.Adapter.class)
  public enum TextAlignEnum {
    
    /**
     * Each constant carries the exact lower-case string used on the wire; getValue and toString
     * both return that string.
     */
    LEFT("left"),
    
    CENTER("center"),
    
    RIGHT("right");

    private String value;

    TextAlignEnum(String value) {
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
     * Compares with String.equals, so matching is exact and case-sensitive: "center" gives CENTER,
     * while "Center", "justify" or null give null instead of an error.
     */
    public static TextAlignEnum fromValue(String text) {
      for (TextAlignEnum b : TextAlignEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    /**
     * Registered on the enum through JsonAdapter, so Gson uses it wherever a TextAlignEnum is read
     * or written, including the textAlign field.
     */
    public static class Adapter extends TypeAdapter<TextAlignEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final TextAlignEnum enumeration) throws IOException {
        // Writes the wire string, for example RIGHT becomes "right".
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public TextAlignEnum read(final JsonReader jsonReader) throws IOException {
        // Reads the token as a string and maps it through fromValue, so an unrecognised value
        // leaves the property null rather than failing the whole parse.
        String value = String.valueOf(jsonReader.nextString());
        return TextAlignEnum.fromValue(String.valueOf(value));
      }
    }
  }

  /**
   * Dicke der Schriftart.
   */
  @JsonAdapter(FontWeightEnum.Adapter.class)
  public enum FontWeightEnum {
    
    /**
     * Same value-string pattern as TextAlignEnum, with the two weights normal and bold.
     */
    NORMAL("normal"),
    
    BOLD("bold");

    private String value;

    FontWeightEnum(String value) {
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
     * Case-sensitive lookup as in TextAlignEnum.fromValue: "bold" gives BOLD, "BOLD" gives null.
     */
    public static FontWeightEnum fromValue(String text) {
      for (FontWeightEnum b : FontWeightEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<FontWeightEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final FontWeightEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public FontWeightEnum read(final JsonReader jsonReader) throws IOException {
        // An unrecognised weight such as "heavy" is read as null rather than rejected.
        String value = String.valueOf(jsonReader.nextString());
        return FontWeightEnum.fromValue(String.valueOf(value));
      }
    }
  }

  /**
   * Stil der Schriftart.
   */
  @JsonAdapter(FontStyleEnum.Adapter.class)
  public enum FontStyleEnum {
    
    /**
     * Only normal and italic are defined; fromValue returns null for any other text, including
     * "oblique".
     */
    NORMAL("normal"),
    
    ITALIC("italic");

    private String value;

    FontStyleEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    public static FontStyleEnum fromValue(String text) {
      for (FontStyleEnum b : FontStyleEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<FontStyleEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final FontStyleEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public FontStyleEnum read(final JsonReader jsonReader) throws IOException {
        String value = String.valueOf(jsonReader.nextString());
        return FontStyleEnum.fromValue(String.valueOf(value));
      }
    }
  }

  /**
   * Textdekoration.
   */
  @JsonAdapter(TextDecorationEnum.Adapter.class)
  public enum TextDecorationEnum {
    
    /**
     * Only none and underline are defined; the same case-sensitive lookup applies, so
     * "line-through" is read as null.
     */
    NONE("none"),
    
    UNDERLINE("underline");

    private String value;

    TextDecorationEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    public static TextDecorationEnum fromValue(String text) {
      for (TextDecorationEnum b : TextDecorationEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    /**
     * Same adapter shape as the other three enums: write emits getValue, read maps the string
     * through fromValue.
     */
    public static class Adapter extends TypeAdapter<TextDecorationEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final TextDecorationEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public TextDecorationEnum read(final JsonReader jsonReader) throws IOException {
        String value = String.valueOf(jsonReader.nextString());
        return TextDecorationEnum.fromValue(String.valueOf(value));
      }
    }
  }

}
