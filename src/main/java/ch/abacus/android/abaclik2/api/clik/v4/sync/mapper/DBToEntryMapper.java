/*
 * Converts locally stored items and trips into request models of the v4 clik API. createEntry
 * switches on the item type. Activities and trip expenses are assembled here from the item's date,
 * quantity, enumerator links, location and attachments. Expenses and invoices are delegated to
 * DbToApiMapper, and every other type throws. The resulting entry then receives its remote id,
 * type, status and a user-field map built from item properties. createEntryCollection separately
 * maps a trip and its days into an API trip.
 */
package ch.abacus.android.abaclik2.api.clik.v4.sync.mapper;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemProperty;
import ch.abacus.android.abaclik2.data.Trip;
import ch.abacus.android.abaclik2.data.TripDay;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.TripDayManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.abaclik2.util.RFC3339Converter;
import ch.abacus.android.abaclik2.util.TripDateUtils;
import ch.abacus.android.abaclik3.api.abacus.v4.mappers.DbToApiMapper;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Activity;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.ActivityType;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Address;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Entry;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EntryCollectionStatus;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EntryCollectionType;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EntryStatus;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EntryType;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.InputFormat;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Location;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.TripEntertainment;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.TripExpense;
import ch.abacus.api.impl.clik.v4.ApiConstants;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.koin.java.KoinJavaComponent;

public class DBToEntryMapper {

    /**
     * Attachment types sent when a signed attachment is requested. createAttachments chooses
     * between this set and REGULAR_ATTACHMENTS using the isSignedAttachment flag.
     */
    public final static EnumSet<Attachment.Type> SIGNED_ATTACHMENTS = EnumSet.of(Attachment.Type.SIGNED_PDF);
    public final static EnumSet<Attachment.Type> REGULAR_ATTACHMENTS = EnumSet.of(Attachment.Type.GENERIC);

    public DaoSession daoSession;
    /**
     * Used in createEntry to decode an activity type's stored extras into an API enumerator, so
     * that its input format can be read.
     */
    public DBToEnumeratorMapper dbToEnumeratorMapper;
    public Gson gson;

    /**
     * All collaborators are resolved from Koin, so Koin must already be started when an instance
     * is created.
     */
    public DBToEntryMapper() {
        this.daoSession = KoinJavaComponent.get(DaoSession.class);
        this.dbToEnumeratorMapper = KoinJavaComponent.get(DBToEnumeratorMapper.class);
        this.gson = KoinJavaComponent.get(Gson.class);
    }

    /**
     * Passes null properties, so the full overload falls back to the item's own stored properties
     * when the item has a database id.
     */
    public Entry createEntry(final ItemManager itemManager, Item item, final boolean isSignedAttachment) {
        return createEntry(itemManager, item, null, isSignedAttachment);
    }

    /**
     * Besides choosing signed PDF attachments, isSignedAttachment makes the call fail when
     * ItemManager reports a running timer on the item. Throws IllegalArgumentException for
     * unsupported types, a missing activity unit or a trip without a remote id. Throws
     * RuntimeException for property declarations that are missing or have no id.
     */
    public Entry createEntry(final ItemManager itemManager, Item item, List<ItemProperty> itemProperties, final boolean isSignedAttachment) {
        final Date itemDate = item.getDate();
        Entry entry = null;
        // Filled by itemManager.getRawQuantity or getQuantity when they see a running timer. It is
        // checked only at the end, once the entry is fully built.
        final AtomicBoolean hasActiveTimer = new AtomicBoolean();
        switch (item.getTypeEnum()) {
            // IN_OUT and ABSENCE do have an API EntryType (see convertTypeOrNull), but no builder
            // exists here, so they are rejected.
            case IN_OUT:
                throw new IllegalArgumentException("unimplemented entry type: " + item.getTypeEnum());

            case ABSENCE:
                throw new IllegalArgumentException("unimplemented entry type: " + item.getTypeEnum());

            case ACTIVITY:
                Activity activity = new Activity();
                entry = activity;

                // calculate start and end date, or quantity and unit
                final Enumerator serviceCode = dbToEnumeratorMapper.toEnumerator(item.getActivityType());
                // Only an ActivityType enumerator carries an input format. A missing activity
                // type, or any other enumerator kind, leaves this null, which the check below
                // treats as non-scalar.
                final InputFormat inputFormat;
                if (serviceCode instanceof ActivityType) {
                    inputFormat = ((ActivityType) serviceCode).getInputFormat();
                } else {
                    inputFormat = null;
                }
                final ch.abacus.api.gen.clik.v4.client.retrofit2.model.Unit unit = convertUnit(itemManager.getCurrentUnit(item));
                // convertUnit yields null both for an item without a unit and for a currency unit,
                // so an activity must have a non-currency unit.
                if(unit == null) {
                    throw new IllegalArgumentException();
                }
                // A temporal unit without SCALAR input is sent as a time span. The end is the
                // start plus the raw quantity, added to getTime() and therefore taken as
                // milliseconds. For example, a start of 09:00 with a raw quantity of 5400000 gives
                // an end of 10:30. A null raw quantity makes the end equal the start.
                if (ApiConstants.TEMPORAL_UNITS.contains(unit.getCode()) && inputFormat != InputFormat.SCALAR) {
                    final Long rawQuantity = itemManager.getRawQuantity(item, hasActiveTimer);
                    activity
                            .start(itemDate != null ? RFC3339Converter.format(itemDate, false) : null)
                            .end(itemDate != null ? RFC3339Converter.format(new Date(itemDate.getTime() + (rawQuantity != null ? rawQuantity : 0)), false) : null);
                } else {
                    // All other activities carry a date, a quantity and a unit instead of a span.
                    // Here the date is formatted with the flag true, whereas the start and end
                    // above use false.
                    final BigDecimal quantity = itemManager.getQuantity(item, hasActiveTimer);
                    activity
                            .date(itemDate != null ? RFC3339Converter.format(itemDate, true) : null)
                            .quantity(quantity)
                            .unit(unit);
                }
                // These fields are common to both activity forms. Each enumerator link goes
                // through resolveLinks for the item's account, so the sent id may belong to a
                // linked enumerator rather than the stored one.
                activity
                        .comment(item.getComment())
                        .internalComment(item.getInternalText())
                        .externalComment(item.getExternalText())

                        .project(getEnumeratorId(itemManager, item.getAccount(), item.getProject()))
                        .workPackage(getEnumeratorId(itemManager, item.getAccount(), item.getWorkPackage()))
                        .activityType(getEnumeratorId(itemManager, item.getAccount(), item.getActivityType()))

                        .location(createLocation(item))
                        .attachments(createAttachments(item, isSignedAttachment));
                break;

            case EXPENSE:
                // The shared fields set after the switch are applied to whatever object this
                // mapper returns.
                entry = DbToApiMapper.INSTANCE.mapExpenseToApi(item);
                break;

            case INVOICE:
                entry = DbToApiMapper.INSTANCE.mapInvoiceToApi(item);
                break;

            case TRIP_EXPENSE:
                TripExpense tripExpense = new TripExpense();
                entry = tripExpense;

                // The trip expense date is formatted with the same flag as activity start and end,
                // not the date-only form.
                tripExpense
                        .date(itemDate != null ? RFC3339Converter.format(itemDate, false) : null)
                        .comment(item.getComment())

                        .creditCard(getEnumeratorId(itemManager, item.getAccount(), item.getPaymentMedium()))
                        .project(getEnumeratorId(itemManager, item.getAccount(), item.getProject()))
                        .workPackage(getEnumeratorId(itemManager, item.getAccount(), item.getWorkPackage()))
                        .expenseType(getEnumeratorId(itemManager, item.getAccount(), item.getExpenseType()))

                        .location(createLocation(item))
                        .attachments(createAttachments(item, isSignedAttachment));
                // The unit comes only from the expense type. It stays null when there is no
                // expense type or when the expense type's unit is a currency.
                if (item.getExpenseType() != null) {
                    tripExpense.unit(convertUnit(itemManager.getUnit(item.getExpenseType())));
                }
                // A trip expense inside a trip is linked to it by the trip's remote id. The trip
                // must therefore have been synced first, otherwise the whole entry fails.
                if (item.getTrip() != null) {
                    if (item.getTrip().getRemoteId() == null)
                        throw new IllegalArgumentException("trip does not have a remote id");
                    entry.collectionId(item.getTrip().getRemoteId());
                }
                // An item whose quantity unit code is the currency code sends a scaled money
                // amount plus currency. Any other item sends a quantity from ItemManager, which
                // may also flag an active timer.
                if (Unit.Type.CURRENCY.code.equals(item.getQuantityUnitCode())) {
                    tripExpense.amount(Convert.getScaledValue(Convert.MONEY_AMOUNT_CONVERTER, item.getAmount()));
                    tripExpense.currency(item.getCurrency());
                } else {
                    tripExpense.quantity(itemManager.getQuantity(item, hasActiveTimer));
                }

                // An entertainment block is sent only when both reason and attendees are present.
                // Either one alone is silently dropped.
                if(item.getBewirtungReason() != null && item.getBewirtungAttendee() != null) {
                    TripEntertainment tripEntertainment = new TripEntertainment();
                    tripEntertainment.setOccasion(item.getBewirtungReason());
                    tripEntertainment.setAttendees(item.getBewirtungAttendee());
                    tripExpense.entertainment(tripEntertainment);
                }
                break;

            default:
                throw new IllegalArgumentException("unimplemented entry type: " + item.getTypeEnum());
        }
        // Applied to the entry from whichever branch built it. Modification and creation dates are
        // always sent as null.
        entry.id(item.getRemoteId())
                .type(convertType(item.getTypeEnum()))
                .status(getEntryStatus(item))
                .modificationDate(null)
                .creationDate(null);
        // A new TreeMap keeps user-field keys sorted. It also means an item without properties
        // sends an empty map rather than no map.
        entry.userFields(new TreeMap<String, Object>());

        // set user fields
        List<ItemProperty> properties;
        // An explicit property list takes precedence. Without one, stored properties are loaded
        // only for an item that has a database id. An unsaved item with no list therefore sends no
        // user fields.
        if (itemProperties == null && item.getId() != null) {
            properties = item.getProperties();
        } else {
            properties = itemProperties;
        }
        if (properties != null) {
            for (ItemProperty property : properties) {
                final ch.abacus.android.abaclik2.data.Enumerator propertyDeclaration = property.getProperty();
                // Each property's declaration remote id becomes its user-field key. A property
                // without a declaration, or with an empty id, aborts the whole entry.
                if (propertyDeclaration == null) {
                    throw new RuntimeException("missing property declaration");
                }
                if (StringUtils.isNullOrEmpty(propertyDeclaration.getRemoteId())) {
                    throw new RuntimeException("missing property declaration id");
                }

                final Object value;
                // Values are stored as strings and converted by the property type. DECIMAL uses
                // the BigDecimal constructor, so "12.50" becomes 12.50 and malformed text throws
                // NumberFormatException. BOOLEAN is true only for "true" in any case, and any
                // other text becomes false. Any other type throws.
                if (property.getValue() != null) {
                    switch (property.getTypeEnum()) {
                        case STRING:
                            value = property.getValue();
                            break;

                        case DECIMAL:
                            value = new BigDecimal(property.getValue());
                            break;

                        case BOOLEAN:
                            value = Boolean.parseBoolean(property.getValue());
                            break;

                        default:
                            throw new IllegalArgumentException();
                    }
                } else {
                    // A null stored value is still sent, as an explicit null under its key.
                    value = null;
                }

                // When two properties share a declaration id, the later one overwrites the earlier
                // value.
                entry.putUserFieldsItem(propertyDeclaration.getRemoteId(), value);
            }
        }

        // A signed request for an item with a running timer is refused, because its quantity or
        // end time is still changing.
        if (isSignedAttachment && hasActiveTimer.get()) {
            throw new IllegalStateException("item has an active timer");
        }
        return entry;
    }

    /**
     * Maps each local trip status to the collection status of the same name. A status without a
     * case throws IllegalArgumentException, and a null status makes the switch throw
     * NullPointerException.
     */
    public EntryCollectionStatus convertStatus(Trip.Status status) {
        switch (status) {
            case NONE:
                return EntryCollectionStatus.NONE;
            case APPROVAL_PENDING:
                return EntryCollectionStatus.APPROVAL_PENDING;
            case APPROVED:
                return EntryCollectionStatus.APPROVED;
            case REJECTED:
                return EntryCollectionStatus.REJECTED;
            case CLOSING:
                return EntryCollectionStatus.CLOSING;
            case CLOSED:
                return EntryCollectionStatus.CLOSED;
            case FAILED:
                return EntryCollectionStatus.FAILED;
        }
        throw new IllegalArgumentException("Unimplemented status: " + status.toString());
    }

    /**
     * The destination locality serves as both the location name and the address city. The country
     * is sent by the remote id of its enumerator. Default tariff, project and work package are
     * sent by remote id, or null when unset.
     */
    public ch.abacus.api.gen.clik.v4.client.retrofit2.model.Trip createEntryCollection(final TripManager tripManager, final TripDayManager tripDayManager, final Trip trip) {
        final ch.abacus.api.gen.clik.v4.client.retrofit2.model.Trip apiTrip = new ch.abacus.api.gen.clik.v4.client.retrofit2.model.Trip();
        apiTrip
                .id(trip.getRemoteId())
                .type(EntryCollectionType.TRIP)
                .status(convertStatus(trip.getStatusEnum()));

        apiTrip
                .comment(trip.getName())
                .location(new Location()
                        .name(trip.getDestinationLocality())
                        .address(new Address()
                                .city(trip.getDestinationLocality())
                                .postcode(trip.getDestinationZipCode())
                                .countryCode(trip.getDestinationCountry() != null ? trip.getDestinationCountry().getRemoteId() : null)))
                .start(RFC3339Converter.format(trip.getDateFrom(), false))
                .end(RFC3339Converter.format(trip.getDateTo(), false))
                .allowanceId(trip.getDefaultTariff() != null ? trip.getDefaultTariff().getRemoteId() : null)
                .project(trip.getDefaultProject() != null ? trip.getDefaultProject().getRemoteId() : null)
                .workPackage(trip.getDefaultWorkPackage() != null ? trip.getDefaultWorkPackage().getRemoteId() : null);

        // Trip days are appended in the order returned by getTripDays, which must not be null.
        for (TripDay tripDay : trip.getTripDays()) {
            apiTrip.addTripDaysItem(createTripDay(tripDay));
        }

        return apiTrip;
    }

    private ch.abacus.api.gen.clik.v4.client.retrofit2.model.TripDay createTripDay(final TripDay tripDay) {
        final ch.abacus.api.gen.clik.v4.client.retrofit2.model.TripDay apiTripDay = new ch.abacus.api.gen.clik.v4.client.retrofit2.model.TripDay();
        // The day is sent as a date-only string, for example 2024-03-05 in the yyyy-MM-dd pattern.
        // Deductions are passed through unchanged.
        apiTripDay.setDate(TripDateUtils.getDateFormat("yyyy-MM-dd").format(tripDay.getDate()));
        apiTripDay
                .breakfastAllowanceId(tripDay.getBreakfastTariff() != null ? tripDay.getBreakfastTariff().getRemoteId() : null)
                .lunchAllowanceId(tripDay.getLunchTariff() != null ? tripDay.getLunchTariff().getRemoteId() : null)
                .dinnerAllowanceId(tripDay.getDinnerTariff() != null ? tripDay.getDinnerTariff().getRemoteId() : null)
                .lodgingAllowanceId(tripDay.getLodgingTariff() != null ? tripDay.getLodgingTariff().getRemoteId() : null)
                .breakfastDeduction(tripDay.getBreakfastDeduction())
                .lunchDeduction(tripDay.getLunchDeduction())
                .dinnerDeduction(tripDay.getDinnerDeduction())
                .lodgingDeduction(tripDay.getLodgingDeduction());

        return apiTripDay;
    }

    /**
     * Returns null for any type without a case, so a caller can test support without catching an
     * exception.
     */
    public EntryType convertTypeOrNull(final Item.Type type) {
        switch (type) {
            case EXPENSE:
                return EntryType.EXPENSE;
            case INVOICE:
                return EntryType.INVOICE;
            case TRIP_EXPENSE:
                return EntryType.TRIP_EXPENSE;
            case ACTIVITY:
                return EntryType.ACTIVITY;
            case IN_OUT:
                return EntryType.INOUT;
            case ABSENCE:
                return EntryType.ABSENCE;
        }
        return null;
    }

    /**
     * Strict variant used by createEntry: an unsupported type throws instead of returning null.
     */
    public EntryType convertType(final Item.Type type) {
        final EntryType entryType = convertTypeOrNull(type);
        if (entryType == null) {
            throw new IllegalArgumentException();
        }
        return entryType;
    }

    /**
     * Searches the API unit codes for one whose value equals the local unit type's code and
     * returns the first match, carrying the local unit's name. A missing unit or a currency unit
     * returns null. A non-currency unit without a matching code throws.
     */
    private ch.abacus.api.gen.clik.v4.client.retrofit2.model.Unit convertUnit(final Unit unit) {
        if (unit == null)
            return null;
        if (unit.getType() == Unit.Type.CURRENCY) // currency is not sent as a unit
            return null;
        for (ch.abacus.api.gen.clik.v4.client.retrofit2.model.Unit.CodeEnum code : ch.abacus.api.gen.clik.v4.client.retrofit2.model.Unit.CodeEnum.values()) {
            if (code.getValue().equals(unit.getType().code)) {
                return new ch.abacus.api.gen.clik.v4.client.retrofit2.model.Unit().code(code).descriptiveName(unit.getName());
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Several local states collapse into one API state. INVALID and CREATED both become DRAFT, and
     * the three in-flight remote states become PROCESSING. Any other status throws.
     */
    public static EntryStatus getEntryStatus(final Item item) {
        final EntryStatus entryStatus;
        switch (item.getStatusEnum()) {
            case FLAGGED:
                entryStatus = EntryStatus.SYNCHRONIZING;
                break;

            case INVALID:
            case CREATED:
                entryStatus = EntryStatus.DRAFT;
                break;

            case REMOTE_PENDING:
            case REMOTE_UPLOADING:
            case REMOTE_PROCESSING:
                entryStatus = EntryStatus.PROCESSING;
                break;

            case REMOTE_FAILED:
                entryStatus = EntryStatus.FAILED;
                break;

            case REMOTE_PROCESSED:
                entryStatus = EntryStatus.PROCESSED;
                break;

            default:
                throw new IllegalArgumentException("Unimplemented status: " + item.getStatusEnum());
        }
        return entryStatus;
    }

    /**
     * resolveLinks may replace the enumerator with a linked one for the account. A null result
     * yields a null id, so an unset link is simply omitted.
     */
    private String getEnumeratorId(final ItemManager itemManager, final AbaCliKAccount account, final ch.abacus.android.abaclik2.data.Enumerator enumerator) {
        final ch.abacus.android.abaclik2.data.Enumerator resolved = itemManager.resolveLinks(enumerator, account);
        return resolved != null ? resolved.getRemoteId() : null;
    }

    /**
     * Returns null when neither the geo object nor the item position supplies anything. A Location
     * is created lazily by whichever part first contributes data.
     */
    private Location createLocation(final Item item) {
        Location location = null;
        final GeoObject geoObject = item.getLocation();
        if (geoObject != null) {
            // Coordinates are taken from the geo object only as a complete pair. A lone latitude
            // or longitude is ignored.
            if (geoObject.getLatitude() != null && geoObject.getLongitude() != null) {
                location = new Location();
                location
                        .latitude(new BigDecimal(geoObject.getLatitude()))
                        .longitude(new BigDecimal(geoObject.getLongitude()));
            }
            // Name, premise and subpremise are copied together. Any one being non-null copies all
            // three, including the null ones.
            if (geoObject.getName() != null || geoObject.getPremise() != null || geoObject.getSubpremise() != null) {
                if (location == null) {
                    location = new Location();
                }
                location.setName(geoObject.getName());
                location.setPremise(geoObject.getPremise());
                location.setSubpremise(geoObject.getSubpremise());
            }
            // The address is always built but attached only if containsInformation finds at least
            // one non-blank field.
            final Address address = new Address()
                    .name(geoObject.getName())
                    .firstname(geoObject.getFirstname())
                    .lastname(geoObject.getSurname())
                    .street(geoObject.getStreet())
                    .crossStreet(geoObject.getCrossStreet())
                    .houseNumber(geoObject.getHouseNumber())
                    .district(geoObject.getDistrict())
                    .postcode(geoObject.getPostcode())
                    .city(geoObject.getCity())
                    .state(geoObject.getState())
                    .country(geoObject.getCountry())
                    .countryCode(geoObject.getCountryCode());
            if (containsInformation(address)) {
                if (location == null) {
                    location = new Location();
                }
                location.address(address);
            }
        }
        // The item's own position is only a fallback. For example, a geo object with both
        // coordinates keeps them, while one with only a latitude lets posLat and posLon replace
        // the pair.
        if (item.getPosLat() != null && item.getPosLon() != null) {
            if (location == null) {
                location = new Location();
            }
            if (location.getLatitude() == null || location.getLongitude() == null) { // do not set coordinates of item if they have already been set by the geoObject
                location
                        .latitude(new BigDecimal(item.getPosLat()))
                        .longitude(new BigDecimal(item.getPosLon()));
            }
        }
        return location;
    }

    /**
     * Returns true as soon as any address field is neither null nor blank. Whitespace-only values
     * count as empty.
     */
    private boolean containsInformation(final Address address) {
        return !StringUtils.isNullOrBlank(address.getName())
                || !StringUtils.isNullOrBlank(address.getFirstname())
                || !StringUtils.isNullOrBlank(address.getLastname())
                || !StringUtils.isNullOrBlank(address.getStreet())
                || !StringUtils.isNullOrBlank(address.getCrossStreet())
                || !StringUtils.isNullOrBlank(address.getHouseNumber())
                || !StringUtils.isNullOrBlank(address.getDistrict())
                || !StringUtils.isNullOrBlank(address.getPostcode())
                || !StringUtils.isNullOrBlank(address.getCity())
                || !StringUtils.isNullOrBlank(address.getState())
                || !StringUtils.isNullOrBlank(address.getCountry())
                || !StringUtils.isNullOrBlank(address.getCountryCode());
    }

    /**
     * A null attachment list yields null, meaning no attachments are sent. Otherwise the result is
     * a list, possibly empty, holding non-deleted attachments of the chosen type set: SIGNED_PDF
     * only for signed requests, GENERIC only otherwise. Each attachment is identified by its
     * remote id and upload URL.
     */
    private List<ch.abacus.api.gen.clik.v4.client.retrofit2.model.Attachment> createAttachments(final Item item, final boolean isSignedRequest) {
        if (item.getAttachments() != null) {
            List<ch.abacus.api.gen.clik.v4.client.retrofit2.model.Attachment> list = new ArrayList<>(item.getAttachments().size());
            for (Attachment attachment : item.getAttachments()) {
                if (!attachment.getDeleted()) {
                    if ((isSignedRequest ? SIGNED_ATTACHMENTS : REGULAR_ATTACHMENTS).contains(attachment.getTypeEnum())) {
                        list.add(new ch.abacus.api.gen.clik.v4.client.retrofit2.model.Attachment().id(attachment.getRemoteId()).uri(attachment.getUploadUrl()));
                    }
                }
            }
            return list;
        } else {
            return null;
        }
    }
}
