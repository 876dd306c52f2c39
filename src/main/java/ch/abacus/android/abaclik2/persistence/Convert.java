/*
 * Static conversions between the decimal values users see and the fixed-point longs stored for
 * them, plus small mappings for currencies and geocoding results. getDefaultUnitConverter picks
 * one of the shared converters by unit type. getScaledValue and getUnscaledValue then turn that
 * converter's stored long into a BigDecimal and back, dividing or multiplying by the milliseconds
 * of a time unit when the converter is a DurationConverter. Money amounts are shifted by three
 * decimal places, and durations in milliseconds become hours. convert rescales decimal times
 * between days, hours and minutes through convertDecimalTime. No state is kept beyond static
 * constants and the shared converter instances.
 */
package ch.abacus.android.abaclik2.persistence;

import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.geo.geocoding.dto.GeoObjectDto;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.numeric.FixedPointConverter;
import ch.abacus.android.lib.viewmodel.conversion.numeric.LongFixedPointConverter;
import ch.abacus.android.lib.viewmodel.conversion.temporal.DurationConverter;
import ch.abacus.android.lib.viewmodel.validation.DomainError;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.concurrent.TimeUnit;

/**
 * Couple of useful conversions
 */
public class Convert {

    /**
     * Two decimal places for quantities, passed to QUANTITY_CONVERTER for both of its scale
     * arguments.
     */
    public static final int QUANTITY_SCALE = 2;
    /**
     * Money amounts are stored as longs with three implied decimals, so 12.345 is kept as 12345;
     * moneyAmountToFixed and moneyAmountFromFixed both shift the decimal point by this many
     * places.
     */
    public static final int CURRENCY_AMOUNT_SCALE = 3;
    public static final int CURRENCY_AMOUNT_PRECISION = 21;
    public static final long CURRENCY_AMOUNT_UNSCALED_MIN = 0;
    public static final long CURRENCY_AMOUNT_UNSCALED_MAX = 999999999;
    /**
     * Evaluates to 1000, the factor between a money amount and its fixed-point long.
     */
    public static final BigDecimal CURRENCY_AMOUNT_SCALE_FACTOR = BigDecimal.TEN.pow(CURRENCY_AMOUNT_SCALE);

    public static final MathContext CURRENCY_MATH_CONTEXT = new MathContext(CURRENCY_AMOUNT_PRECISION, RoundingMode.HALF_UP);
    /**
     * 32 significant digits with half-up rounding; millisToHours builds its dividend with this
     * context.
     */
    public static final MathContext TIME_MATH_CONTEXT = new MathContext(32, RoundingMode.HALF_UP);

    private static final String TAG = Convert.class.getName();

    /**
     * Shared converter instances; getDefaultUnitConverter returns these same objects rather than
     * creating new ones.
     */
    public static final FixedPointConverter<CharSequence, Long> DURATION_CONVERTER_HH_MM_SS =
        new DurationConverter(DurationConverter.Format.HH_MM_SS);

    public static final FixedPointConverter<CharSequence, Long> DURATION_CONVERTER_HH_MM =
        new DurationConverter(DurationConverter.Format.HH_MM);

    public static final FixedPointConverter<CharSequence, Long> DURATION_CONVERTER_DEC_D_02 =
        new DurationConverter(DurationConverter.Format.DEC, 2, TimeUnit.DAYS);

    public static final FixedPointConverter<CharSequence, Long> DURATION_CONVERTER_DEC_H_02 =
        new DurationConverter(DurationConverter.Format.DEC, 2, TimeUnit.HOURS);

    public static final FixedPointConverter<CharSequence, Long> DURATION_CONVERTER_DEC_M_0 =
        new DurationConverter(DurationConverter.Format.DEC, 0, TimeUnit.MINUTES);

    public static final FixedPointConverter<CharSequence, Long> QUANTITY_CONVERTER =
        new LongFixedPointConverter(true, 0L, 99999999L, QUANTITY_SCALE, QUANTITY_SCALE);

    public static final FixedPointConverter<CharSequence, Long> MONEY_AMOUNT_CONVERTER =
        new LongFixedPointConverter(true, 0L, 99999999L, CURRENCY_AMOUNT_SCALE, CURRENCY_AMOUNT_SCALE - 1);

    /**
     * Maps a unit type to a shared converter: D gives two-decimal days, H the hours-and-minutes
     * format, MIN whole minutes, KM and _1 the quantity converter and CURRENCY the money
     * converter, while any other type throws. A null type fails with a NullPointerException, since
     * a switch on a null enum does.
     */
    private static FixedPointConverter<CharSequence,Long> getDefaultUnitConverter(Unit.Type type) {
        switch (type) {
            case D:
                return DURATION_CONVERTER_DEC_D_02;
            case H:
                //TODO: is this right? consider different Unit.Type#H, consider step unit
                return DURATION_CONVERTER_HH_MM;
            case MIN:
                return DURATION_CONVERTER_DEC_M_0;
            case KM:
            case _1:
                //TODO: is this right?
                return QUANTITY_CONVERTER;
            case CURRENCY:
                //TODO: is this right?
                return MONEY_AMOUNT_CONVERTER;
            default:
                throw new IllegalStateException("Unimplemented unit type: " + type);
        }
    }

    /**
     * The unit must not be null; only its type decides which converter is returned.
     */
    public static FixedPointConverter<CharSequence,Long> getDefaultUnitConverter(Unit unit) {
        return getDefaultUnitConverter(unit.getType());
    }

    /**
     * Moves the point three places right, so 12.345 becomes 12345. Digits past the third decimal
     * are dropped by longValue, so 1.2345 becomes 1234. A result outside the long range throws
     * DomainError, and null maps to null.
     */
    public static Long moneyAmountToFixed(BigDecimal value) throws DomainError {
        if (value != null) {
            //currency_amount to fixed
            final BigDecimal fixedVal = value.movePointRight(CURRENCY_AMOUNT_SCALE);
            if (fixedVal.compareTo(new BigDecimal(Long.MAX_VALUE)) > 0
                || fixedVal.compareTo(new BigDecimal(Long.MIN_VALUE)) < 0) {
                throw new DomainError("value is out of fixed point range");
            }
            return fixedVal.longValue();
        } else {
            return null;
        }
    }

    /**
     * Inverse of moneyAmountToFixed: 12345 becomes 12.345 with scale 3, and null maps to null.
     */
    public static BigDecimal moneyAmountFromFixed(Long value) {
        if (value != null) {
            //fixed to currency_amount
            return new BigDecimal(value).movePointLeft(CURRENCY_AMOUNT_SCALE);
        } else {
            return null;
        }
    }

    /**
     * Looks up an ISO 4217 currency by its code. A null code gives null, and so does a code that
     * Currency.getInstance rejects, which is also logged.
     */
    public static Currency currencyFromCode(CharSequence value) {
        Currency currency = null;
        if (value != null) {
            try {
                currency = Currency.getInstance(value.toString());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                AbaLog.Companion.e(TAG, "Unknown currency code: " + value);
            }
        }
        return currency;
    }

    public static String currencyToCode(Currency value) {
        return value != null ? value.getCurrencyCode() : null;
    }

    /**
     * Returns null for a null or empty DTO. Latitude and longitude are copied only when a
     * coordinate is present. The other fields are copied under new names, for example streetNumber
     * to house number, zipCode to postcode and locality to city.
     */
    public static GeoObject geoObjectFromDto(GeoObjectDto dto) {
        if (dto != null && !dto.isEmpty()) {
            GeoObject geoObject = new GeoObject();
            if (dto.coordinate != null) {
                geoObject.setLatitude(dto.coordinate.latitude);
                geoObject.setLongitude(dto.coordinate.longitude);
            }
            geoObject.setAuthority(dto.authority);
            geoObject.setUid(dto.id);
            geoObject.setName(dto.name);
            geoObject.setStreet(dto.street);
            geoObject.setHouseNumber(dto.streetNumber);
            geoObject.setPostcode(dto.zipCode);
            geoObject.setCity(dto.locality);
            geoObject.setCountry(dto.country);
            geoObject.setCountryCode(dto.countryCode);
            return geoObject;
        } else {
            return null;
        }
    }

    /**
     * Divides at scale 32, rounding away from zero, so 5400000 ms gives 1.5 followed by zeros;
     * null gives null.
     */
    public static BigDecimal millisToHours(Long value) {
        BigDecimal result = null;
        if (value != null) {
            // one hour in milliseconds
            result = new BigDecimal(value, TIME_MATH_CONTEXT)
                .divide(new BigDecimal(3600000L), 32, RoundingMode.UP);
        }
        return result;
    }

    /**
     * Reads the stored long with the converter's scale. For a DurationConverter it then divides by
     * the milliseconds in the converter's time unit, keeping seven decimals and rounding up. With
     * the two-decimal hours converter, 540000000 reads as 5400000.00, and dividing by 3600000
     * gives 1.5000000. A converter of neither kind throws IllegalStateException.
     */
    public static BigDecimal getScaledValue(Converter<CharSequence, Long> converter, Long unscaledValue) {
        if (unscaledValue == null) {
            //TODO: is this right? consider different converter implementations
            return null;
        }
        final BigDecimal scaleFactor;
        final int scale;
        // DurationConverter must be tested first: the shared duration fields show it is itself a
        // FixedPointConverter, so the second branch would otherwise take it and skip the time-unit
        // division.
        if (converter instanceof DurationConverter) {
            //FIXME: implement this in DurationConverter
            final DurationConverter converterImpl = (DurationConverter)converter;
            final TimeUnit timeUnit = converterImpl.getTimeUnit();
            scale = converterImpl.getScale();
            scaleFactor = BigDecimal.valueOf(timeUnit.toMillis(1));
        } else if (converter instanceof FixedPointConverter) {
            scaleFactor = null;
            //FIXME: implement this in FixedPointConverter
            final FixedPointConverter converterImpl = (FixedPointConverter)converter;
            scale = converterImpl.getScale();
        } else {
            throw new IllegalStateException("Workaround does not hold anymore");
        }

        BigDecimal result = BigDecimal.valueOf(unscaledValue, scale);
        if (scaleFactor != null) {
            result = result.divide(scaleFactor, 7, RoundingMode.UP);
        }
        return result;
    }

    /**
     * Inverse of getScaledValue: the point moves right by the converter's scale and, for
     * durations, the result is multiplied by the milliseconds in the time unit. So 1.5 with the
     * two-decimal hours converter gives 150, then 540000000. Leftover fraction digits are dropped
     * by longValue, and null gives null.
     */
    public static Long getUnscaledValue(Converter<CharSequence, Long> converter, BigDecimal scaledValue) {
        if (scaledValue == null) {
            //TODO: is this right? consider different converter implementations
            return null;
        }
        final BigDecimal scaleFactor;
        final int scale;
        if (converter instanceof DurationConverter) {
            //FIXME: implement this in DurationConverter
            final DurationConverter converterImpl = (DurationConverter)converter;
            final TimeUnit timeUnit = converterImpl.getTimeUnit();
            scale = ((FixedPointConverter)converter).getScale();
            scaleFactor = BigDecimal.valueOf(timeUnit.toMillis(1));
        } else if (converter instanceof FixedPointConverter) {
            scaleFactor = null;
            //FIXME: implement this in FixedPointConverter
            scale = ((FixedPointConverter)converter).getScale();
        } else {
            throw new IllegalStateException("Workaround does not hold anymore");
        }

        BigDecimal result = scaledValue.movePointRight(scale);
        if (scaleFactor != null) {
            result = result.multiply(scaleFactor);
        }
        return result.longValue();
    }

    /**
     * Rescales a decimal between the time units D, H and MIN. If either type is KM, _1 or CURRENCY
     * the value comes back unchanged, and any other type throws. The input's scale is kept, so 1.5
     * hours becomes 90.0 minutes, and finer digits are cut off.
     */
    public static BigDecimal convert(BigDecimal value, Unit.Type fromType, Unit.Type toType) {
        if (value == null) {
            return null;
        }
        final TimeUnit fromTimeUnit;
        switch (fromType) {
            case D:
                fromTimeUnit = TimeUnit.DAYS;
                break;
            case H:
                fromTimeUnit = TimeUnit.HOURS;
                break;
            case MIN:
                fromTimeUnit = TimeUnit.MINUTES;
                break;
            case KM:
            case _1:
            case CURRENCY:
                return value;
            default:
                throw new IllegalStateException();
        }
        final TimeUnit toTimeUnit;
        switch (toType) {
            case D:
                toTimeUnit = TimeUnit.DAYS;
                break;
            case H:
                toTimeUnit = TimeUnit.HOURS;
                break;
            case MIN:
                toTimeUnit = TimeUnit.MINUTES;
                break;
            case KM:
            case _1:
            case CURRENCY:
                return value;
            default:
                throw new IllegalStateException();
        }
        int scale = value.scale();
        return convertDecimalTime(value, fromTimeUnit, toTimeUnit, scale);
    }

    /**
     * Truncates to the scale, converts to milliseconds, then divides by the target unit's
     * milliseconds, rounding down at that same scale. For example, 1.5 H is 5400000.0 ms, and
     * 5400000.0 / 60000 gives 90.0.
     */
    private static BigDecimal convertDecimalTime(BigDecimal duration, TimeUnit from, TimeUnit to, int scale) {
        return duration.setScale(scale, RoundingMode.DOWN)
            .multiply(BigDecimal.valueOf(from.toMillis(1)))
            .divide(BigDecimal.valueOf(to.toMillis(1)), RoundingMode.DOWN);
    }


}
