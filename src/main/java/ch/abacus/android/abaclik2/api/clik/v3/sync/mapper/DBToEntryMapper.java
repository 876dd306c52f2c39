/*
 * Converts locally stored items and trips into the v3 API request models. createEntry switches on
 * the item type: invoices and expenses are handed to DbToApiMapper, while activities and trip
 * expenses are built here from item fields, resolved enumerator ids, a location and a filtered
 * attachment list. After the switch it sets the fields shared by all entries, then the user
 * fields, and only then checks the timer flag that the quantity lookups filled in.
 * createEntryCollection maps a trip and its days to the API trip model in the same way. The
 * signing flag selects which attachment types are sent and makes an item with an active timer
 * fail.
 */
package ch.abacus.android.abaclik2.api.clik.v3.sync.mapper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import ch.abacus.android.abaclik3.api.abacus.v3.mappers.DbToApiMapper;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Activity;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.ActivityType;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Address;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Entry;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EntryCollectionStatus;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EntryCollectionType;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EntryStatus;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EntryType;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.InputFormat;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Location;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.TripEntertainment;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.TripExpense;
import ch.abacus.api.impl.clik.v3.ApiConstants;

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
     * Attachment types sent when an entry is mapped for signing; createAttachments picks this set
     * or REGULAR_ATTACHMENTS, never both.
     */
    public static final EnumSet<Attachment.Type> SIGNED_ATTACHMENTS = EnumSet.of(
            Attachment.Type.SIGNED_PDF
    );

    /**
     * Attachment types sent for normal synchronisation, when signing is false.
     */
    public static final EnumSet<Attachment.Type> REGULAR_ATTACHMENTS = EnumSet.of(
            Attachment.Type.GENERIC
    );

    public DaoSession daoSession;
    public DBToEnumeratorMapper dbToEnumeratorMapper;
    public Gson gson;

    /**
     * Each collaborator is taken from the global Koin container, so Koin must be started and must
     * provide all three types before this mapper is created.
     */
    @SuppressWarnings("WeakerAccess")
    public DBToEntryMapper() {
        daoSession = KoinJavaComponent.get(DaoSession.class);
        dbToEnumeratorMapper = KoinJavaComponent.get(DBToEnumeratorMapper.class);
        gson = KoinJavaComponent.get(Gson.class);
    }

    /**
     * Passes null user fields, so for an item that has a database id the stored properties are
     * loaded inside the full overload.
     */
    public Entry createEntry(
            @NonNull ItemManager itemManager,
            @NonNull Item item,
            boolean signing
    ) {
        return createEntry(itemManager, item, null, signing);
    }

    /**
     * Builds the type-specific entry first, then applies id, type, status and user fields to it,
     * and checks the timer last because only the quantity lookups inside the switch set that flag.
     */
    public Entry createEntry(
            @NonNull ItemManager itemManager,
            @NonNull Item item,
            @Nullable List<ItemProperty> userFields,
            boolean signing
    ) {
        final Entry entry;
        final Date date = item.getDate();
        // Handed to the ItemManager quantity lookups and read at the end, so that signing can be
        // refused while the item's timer is running.
        final AtomicBoolean activeTimer = new AtomicBoolean();

        switch (item.getTypeEnum()) {
            case INVOICE: {
                entry = DbToApiMapper.INSTANCE.mapInvoiceToApi(item);
                break;
            }
            case ACTIVITY: {
                final Activity activity = new Activity();
                entry = activity;

                final Enumerator serviceCodeEnumerator = dbToEnumeratorMapper.toEnumerator(item.getActivityType());
                // Only an ActivityType enumerator carries an input format; for a null or other
                // enumerator the format stays null, and the temporal test below then treats it as
                // not scalar.
                final InputFormat inputFormat = serviceCodeEnumerator instanceof ActivityType ? ((ActivityType) serviceCodeEnumerator).getInputFormat() : null;

                final ch.abacus.api.gen.clik.v3.client.retrofit2.model.Unit apiUnit = convertUnit(itemManager.getCurrentUnit(item));
                // An activity needs a unit the API knows; convertUnit returns null for a missing
                // or currency unit, and that aborts the mapping here.
                if(apiUnit == null) {
                    throw new IllegalArgumentException();
                }

                // A time-based unit is sent as a start/end interval unless the service code asks
                // for scalar input. The raw quantity is added to the date in milliseconds: a date
                // of 09:00 with a raw quantity of 5,400,000 gives an end of 10:30, and a null
                // quantity makes the end equal the start.
                if(ApiConstants.TEMPORAL_UNITS.contains(apiUnit.getCode()) && inputFormat != InputFormat.SCALAR) {
                    // temporal
                    final Long quantity = itemManager.getRawQuantity(item, activeTimer);
                    activity.start(date != null ? RFC3339Converter.format(date, false) : null)
                            .end(date != null ? RFC3339Converter.format(new Date(date.getTime() + (quantity != null ? quantity : 0)), false) : null);
                } else {
                    // normal
                        final BigDecimal quantity = itemManager.getQuantity(item, activeTimer);
                        // Non-temporal activities are sent as a date with a decimal quantity and
                        // its unit instead of an interval.
                        activity.date(date != null ? RFC3339Converter.format(date, true): null)
                                .quantity(quantity)
                                .unit(apiUnit);
                }
                // Each enumerator reference is first resolved against the item's account by
                // getEnumeratorId, so the remote id of the resolved enumerator is sent, or null
                // when nothing resolves.
                activity.comment(item.getComment())
                        .internalComment(item.getInternalText())
                        .externalComment(item.getExternalText())
                        .project(getEnumeratorId(itemManager, item.getAccount(), item.getProject()))
                        .workPackage(getEnumeratorId(itemManager, item.getAccount(), item.getWorkPackage()))
                        .activityType(getEnumeratorId(itemManager, item.getAccount(), item.getActivityType()))
                        .location(createLocation(item))
                        .attachments(createAttachments(item, signing));
                break;
            }
            case EXPENSE: {
                entry = DbToApiMapper.INSTANCE.mapExpenseToApi(item);
                break;
            }
            case TRIP_EXPENSE: {
                final TripExpense tripExpense = new TripExpense();
                entry = tripExpense;

                tripExpense.date(date != null ? RFC3339Converter.format(date, false) : null)
                        .comment(item.getComment())
                        .creditCard(getEnumeratorId(itemManager, item.getAccount(), item.getPaymentMedium()))
                        .project(getEnumeratorId(itemManager, item.getAccount(), item.getProject()))
                        .workPackage(getEnumeratorId(itemManager, item.getAccount(), item.getWorkPackage()))
                        .expenseType(getEnumeratorId(itemManager, item.getAccount(), item.getExpenseType()))
                        .location(createLocation(item))
                        .attachments(createAttachments(item, signing));
                // The unit comes from the expense type; an expense type whose unit is a currency
                // results in a null unit, because convertUnit returns null for currencies.
                if (item.getExpenseType() != null) {
                    final Unit expenseUnit = itemManager.getUnit(item.getExpenseType());
                    tripExpense.unit(convertUnit(expenseUnit));
                }


                // A trip expense may only point to a trip that already has a remote id, because
                // the collection id sent is that remote id.
                if(item.getTrip() != null) {
                    if(item.getTrip().getRemoteId() == null) {
                        throw new IllegalArgumentException("trip does not have a remote id");
                    }
                    entry.collectionId(item.getTrip().getRemoteId());
                }


                // Currency-based expenses send a scaled money amount together with its currency;
                // all others send a quantity and no amount.
                if (Unit.Type.CURRENCY.code.equals(item.getQuantityUnitCode())) {
                    tripExpense.amount(Convert.getScaledValue(Convert.MONEY_AMOUNT_CONVERTER, item.getAmount()));
                    tripExpense.currency(item.getCurrency());
                } else {
                    tripExpense.quantity(itemManager.getQuantity(item, activeTimer));
                }

                // Entertainment details are sent only when both the occasion and the attendees are
                // present; if either is missing, the block is left out entirely.
                if (item.getBewirtungReason() != null && item.getBewirtungAttendee() != null) {
                    final TripEntertainment tripEntertainment = new TripEntertainment();
                    tripEntertainment.setOccasion(item.getBewirtungReason());
                    tripEntertainment.setAttendees(item.getBewirtungAttendee());
                    tripExpense.entertainment(tripEntertainment);
                }
                break;
            }
            case ABSENCE: {
                entry = null;
                break;
            }
            case IN_OUT: {
                entry = null;
                break;
            }
            default: {
                throw new IllegalArgumentException("unimplemented entry type: " + item.getTypeEnum());
            }
        }

        // Modification and creation dates are sent as null here, whatever type of entry the switch
        // produced.
        entry.id(item.getRemoteId())
                .type(convertType(item.getTypeEnum()))
                .status(getEntryStatus(item))
                .modificationDate(null)
                .creationDate(null);

        // Starts from an empty, key-sorted map, so an item without properties still sends an empty
        // user-field map, and fields are ordered by their declaration remote id.
        entry.userFields(new TreeMap<>());

        // A list passed in by the caller takes precedence, even when it is empty; stored
        // properties are read only for an item that has a database id.
        if (userFields == null && item.getId() != null) {
            // get user fields from database
            userFields = item.getProperties();
        }

        if (userFields != null) {
            // Each property is keyed by its declaration's remote id; a property without a
            // declaration, or with a null or empty declaration id, stops the whole mapping.
            for (ItemProperty itemProperty : userFields) {
                final ch.abacus.android.abaclik2.data.Enumerator propertyDeclaration = itemProperty.getProperty();
                if (propertyDeclaration == null) {
                    throw new RuntimeException("missing property declaration");
                }
                if(StringUtils.isNullOrEmpty(propertyDeclaration.getRemoteId())) {
                    throw new RuntimeException("missing property declaration id");
                }
                final Object value;
                // The stored string is converted by property type: "12.50" for DECIMAL becomes
                // BigDecimal 12.50, and for BOOLEAN any text other than a case-insensitive "true"
                // becomes false. A null value is still put into the map as an explicit null.
                if (itemProperty.getValue() != null) {
                    switch (itemProperty.getTypeEnum()) {
                        case STRING: {
                            value = itemProperty.getValue();
                            break;
                        }
                        case DECIMAL: {
                            value = new BigDecimal(itemProperty.getValue());
                            break;
                        }
                        case BOOLEAN: {
                            value = Boolean.parseBoolean(itemProperty.getValue());
                            break;
                        }
                        default: {
                            throw new IllegalArgumentException();
                        }
                    }
                } else {
                    value = null;
                }
                entry.putUserFieldsItem(propertyDeclaration.getRemoteId(), value);
            }
        }

        // The flag reflects the quantity lookups made in the switch; an active timer blocks only
        // signing, and normal synchronisation still returns the entry.
        if (signing && activeTimer.get()) {
            throw new IllegalStateException("item has an active timer");
        }

        return entry;
    }

    /**
     * Maps each local trip status one-to-one onto the API collection status; a status without a
     * case throws, and a null status fails in the switch itself.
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
            default:
                throw new IllegalArgumentException("Unimplemented status: " + status.toString());
        }
    }

    /**
     * Copies the trip header to an API trip: the destination locality is used both as the location
     * name and as the city, the country code is the country enumerator's remote id, and unset
     * default tariff, project or work package become null ids. Trip days are appended in the order
     * getTripDays returns them.
     */
    public ch.abacus.api.gen.clik.v3.client.retrofit2.model.Trip createEntryCollection(@NonNull TripManager tripManager, @NonNull TripDayManager tripDayManager, @NonNull Trip trip) {
        final ch.abacus.api.gen.clik.v3.client.retrofit2.model.Trip apiTrip = new ch.abacus.api.gen.clik.v3.client.retrofit2.model.Trip();

        apiTrip.id(trip.getRemoteId())
                .type(EntryCollectionType.TRIP)
                .status(convertStatus(trip.getStatusEnum()));
        apiTrip.comment(trip.getName())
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

        for (TripDay tripDay : trip.getTripDays()) {
            apiTrip.addTripDaysItem(createTripDay(tripDay));
        }
        return apiTrip;
    }

    /**
     * Formats the day as a yyyy-MM-dd date string and turns each meal or lodging tariff into its
     * remote allowance id, or null when no tariff is set; the deductions are copied unchanged.
     */
    private ch.abacus.api.gen.clik.v3.client.retrofit2.model.TripDay createTripDay(@NonNull TripDay tripDay) {
        final ch.abacus.api.gen.clik.v3.client.retrofit2.model.TripDay apiTripDay = new ch.abacus.api.gen.clik.v3.client.retrofit2.model.TripDay();

        apiTripDay.setDate(TripDateUtils.getDateFormat("yyyy-MM-dd").format(tripDay.getDate()));
        apiTripDay.breakfastAllowanceId(tripDay.getBreakfastTariff() != null ? tripDay.getBreakfastTariff().getRemoteId() : null)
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
     * Returns null for item types that have no API counterpart, so a caller can skip them instead
     * of failing.
     */
    @Nullable
    public EntryType convertTypeOrNull(Item.Type type) {
        switch (type) {
            case ACTIVITY:
                return EntryType.ACTIVITY;
            case ABSENCE:
                return EntryType.ABSENCE;
            case IN_OUT:
                return EntryType.INOUT;
            case EXPENSE:
                return EntryType.EXPENSE;
            case INVOICE:
                return EntryType.INVOICE;
            case TRIP_EXPENSE:
                return EntryType.TRIP_EXPENSE;
            default:
                return null;
        }
    }

    /**
     * Strict variant of convertTypeOrNull; used by createEntry, where an item type with no API
     * counterpart must abort the mapping.
     */
    @NonNull
    public EntryType convertType(Item.Type type) {
        final EntryType entryType = convertTypeOrNull(type);
        if (entryType == null) {
            throw new IllegalArgumentException();
        }
        return entryType;
    }

    @Nullable
    private ch.abacus.api.gen.clik.v3.client.retrofit2.model.Unit convertUnit(@Nullable ch.abacus.android.data.Unit unit) {
        if (unit == null) {
            return null;
        }
        if (unit.getType() == ch.abacus.android.data.Unit.Type.CURRENCY) {
            return null;
        }
        for (ch.abacus.api.gen.clik.v3.client.retrofit2.model.Unit.CodeEnum value : ch.abacus.api.gen.clik.v3.client.retrofit2.model.Unit.CodeEnum.values()) {
            if (value.getValue().equals(unit.getType().code)) {
                return new ch.abacus.api.gen.clik.v3.client.retrofit2.model.Unit()
                        .code(value)
                        .descriptiveName(unit.getName());
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Collapses the local sync lifecycle into API statuses: INVALID and CREATED are both drafts,
     * and the three in-flight remote states all report PROCESSING.
     */
    public static EntryStatus getEntryStatus(Item item) {
        switch (item.getStatusEnum()) {
            case INVALID:
            case CREATED: {
                return EntryStatus.DRAFT;
            }
            case FLAGGED: {
                return EntryStatus.SYNCHRONIZING;
            }
            case REMOTE_PENDING:
            case REMOTE_UPLOADING:
            case REMOTE_PROCESSING: {
                return EntryStatus.PROCESSING;
            }
            case REMOTE_FAILED: {
                return EntryStatus.FAILED;
            }
            case REMOTE_PROCESSED: {
                return EntryStatus.PROCESSED;
            }
            default: {
                throw new IllegalArgumentException("Unimplemented status: " + item.getStatusEnum());
            }
        }
    }

    /**
     * Resolves links through the ItemManager for the given account before reading the remote id,
     * so the id of the resolved target is sent, or null when the enumerator or its resolution is
     * null.
     */
    private String getEnumeratorId(@NonNull ItemManager itemManager, @NonNull AbaCliKAccount account, @Nullable ch.abacus.android.abaclik2.data.Enumerator enumerator) {
        final ch.abacus.android.abaclik2.data.Enumerator resolved = itemManager.resolveLinks(enumerator, account);
        return resolved != null ? resolved.getRemoteId() : null;
    }

    /**
     * Builds the location lazily and returns null when the item has no usable data. Coordinates
     * from the geo object take precedence, and the item's own position fills in only missing
     * coordinates. For example, a geo object with just a name plus an item position of 47.1/8.5
     * yields a location with that name and those coordinates.
     */
    private Location createLocation(@NonNull Item item) {
        Location location = null;

        GeoObject geoObject = item.getLocation();
        if(geoObject != null) {
            if(geoObject.getLatitude() != null && geoObject.getLongitude() != null) {
                location = new Location();
                location.latitude(new BigDecimal(geoObject.getLatitude()))
                        .longitude(new BigDecimal(geoObject.getLongitude()));
            }


            // Name, premise and subpremise are copied together once any one of them is set, so the
            // others may be null.
            if(geoObject.getName() != null || geoObject.getPremise() != null || geoObject.getSubpremise() != null) {
                if (location == null) {
                    location = new Location();
                }
                location.setName(geoObject.getName());
                location.setPremise(geoObject.getPremise());
                location.setSubpremise(geoObject.getSubpremise());
            }

            // The address is always built, but it is attached only if containsInformation finds at
            // least one non-blank field.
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

        // The item's recorded position is used only when the geo object gave no complete
        // coordinate pair.
        if (item.getPosLat() != null && item.getPosLon() != null) {
            if (location == null) {
                location = new Location();
            }
            if (location.getLatitude() == null || location.getLongitude() == null) {
                location.latitude(new BigDecimal(item.getPosLat()))
                        .longitude(new BigDecimal(item.getPosLon()));
            }
        }

        return location;
    }

    /**
     * Counts blank text as absent: an address whose only content is a city of " " has no
     * information and is not sent.
     */
    private boolean containsInformation(Address address) {
        return !(StringUtils.isNullOrBlank(address.getName()) &&
                StringUtils.isNullOrBlank(address.getFirstname()) &&
                StringUtils.isNullOrBlank(address.getLastname()) &&
                StringUtils.isNullOrBlank(address.getStreet()) &&
                StringUtils.isNullOrBlank(address.getCrossStreet()) &&
                StringUtils.isNullOrBlank(address.getHouseNumber()) &&
                StringUtils.isNullOrBlank(address.getDistrict()) &&
                StringUtils.isNullOrBlank(address.getPostcode()) &&
                StringUtils.isNullOrBlank(address.getCity()) &&
                StringUtils.isNullOrBlank(address.getState()) &&
                StringUtils.isNullOrBlank(address.getCountry()) &&
                StringUtils.isNullOrBlank(address.getCountryCode())
        );
    }

    /**
     * Returns null when the item has no attachment list at all, and otherwise a list, possibly
     * empty, of the attachments that are not deleted and whose type is in the set chosen by
     * signing, each sent as its remote id and upload URL.
     */
    private List<ch.abacus.api.gen.clik.v3.client.retrofit2.model.Attachment> createAttachments(@NonNull Item item, boolean signing) {
        if (item.getAttachments() != null) {
            final List<ch.abacus.api.gen.clik.v3.client.retrofit2.model.Attachment> result = new ArrayList<>(item.getAttachments().size());
            for (ch.abacus.android.abaclik2.data.Attachment attachment : item.getAttachments()) {
                if (!attachment.getDeleted() && (signing ? SIGNED_ATTACHMENTS : REGULAR_ATTACHMENTS).contains(attachment.getTypeEnum())) {
                    result.add(new ch.abacus.api.gen.clik.v3.client.retrofit2.model.Attachment()
                            .id(attachment.getRemoteId())
                            .uri(attachment.getUploadUrl()));
                }
            }
            return result;
        } else {
            return null;
        }
    }
}
