package ch.abacus.api.gen.clik.v3.client.retrofit2.model;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * A JSON schema (draft 7) document, kept as the map of its keywords as received. The getters read
 * the keywords of a scalar schema.
 */
public class JSONSchema extends HashMap<String, Object> {

  /**
   * The value of the "type" keyword
   */
  public enum TypeEnum {
    NULL, BOOLEAN, OBJECT, ARRAY, NUMBER, INTEGER, STRING
  }

  /**
   * The type; of a list of types (e.g. ["string", "null"]) the first that is not "null".
   * @return type
  **/
  public TypeEnum getType() {
    Object type = get("type");
    if (type instanceof List) {
      for (Object t : (List<?>) type) {
        if (!"null".equals(t)) {
          type = t;
          break;
        }
      }
    }
    if (!(type instanceof String)) {
      return null;
    }
    try {
      return TypeEnum.valueOf(((String) type).toUpperCase(Locale.ROOT));
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  public Integer getMaxLength() {
    BigDecimal maxLength = getDecimal("maxLength");
    return maxLength == null ? null : maxLength.intValue();
  }

  public BigDecimal getMinimum() {
    return getDecimal("minimum");
  }

  public BigDecimal getMaximum() {
    return getDecimal("maximum");
  }

  public BigDecimal getMultipleOf() {
    return getDecimal("multipleOf");
  }

  public Object getDefault() {
    return get("default");
  }

  @SuppressWarnings("unchecked")
  public List<Object> getEnum() {
    Object values = get("enum");
    return values instanceof List ? (List<Object>) values : null;
  }

  /**
   * A number read as a double keeps no trace of its written scale: 100 comes back as 100.0, so a
   * whole double is read with scale 0.
   */
  private BigDecimal getDecimal(String keyword) {
    Object value = get(keyword);
    if (!(value instanceof Number)) {
      return null;
    }
    if (value instanceof Double || value instanceof Float) {
      BigDecimal decimal = BigDecimal.valueOf(((Number) value).doubleValue());
      return decimal.signum() == 0 || decimal.stripTrailingZeros().scale() <= 0 ? decimal.setScale(0, RoundingMode.UNNECESSARY) : decimal;
    }
    return new BigDecimal(value.toString());
  }
}
