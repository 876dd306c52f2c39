/*
 * Converts the sync API's DTOs (entries, trips, trip days and nested constraint violations) into
 * local database entities: Item, Trip, TripDay, GeoObject, Attachment and SchemaViolation.
 * createItem fills the fields every entry has, then switches on the entry type to copy the
 * type-specific fields. Unit, amount, enumerator and validation-error handling is delegated to the
 * ItemManager and TripManager passed in. createTrip and createTripDays are separate calls on the
 * same trip DTO, and the days they return are not linked to the trip here. The Koin-provided
 * session and ExpensesManager are shared by every call on an instance.
 */
package ch.abacus.android.abaclik2.api.clik.v3.sync.mapper;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.Trip;
import ch.abacus.android.abaclik2.data.TripDay;
import ch.abacus.android.abaclik2.geo.mapping.GeoObjectMapper;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.abaclik2.util.RFC3339Converter;
import ch.abacus.android.abaclik2.util.TripDateUtils;
import ch.abacus.android.abaclik3.api.abacus.v3.mappers.ApiToDbMapper;
import ch.abacus.android.abaclik3.libs.data.ExpensePaymentItem;
import ch.abacus.android.abaclik3.libs.data.MerchantItem;
import ch.abacus.android.abaclik3.libs.data.TaxItem;
import ch.abacus.android.abaclik3.modules.expenses.ExpensesManager;
import ch.abacus.android.abainbox.util.ServerFeature;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Absence;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Activity;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Address;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.ConstraintViolation;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Entry;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EntryCollectionStatus;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EntryCollectionType;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EntryStatus;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EntryType;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Expense;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Extras;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.FormattedString;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.InOut;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Location;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Statement;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.TripEntertainment;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.TripExpense;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Vat;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.gson.Gson;

import io.zerocopy.json.validator.SchemaViolation;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import org.koin.java.KoinJavaComponent;

public class EntryToDBMapper {

    private static final String TAG = EntryToDBMapper.class.getName();

    /**
     * Resolved from the Koin container when the mapper is constructed, so Koin must already be
     * started before any instance is created. The session is attached to every Item that
     * createItem builds.
     */
    public DaoSession daoSession = KoinJavaComponent.get(DaoSession.class);
    public Gson gson = KoinJavaComponent.get(Gson.class);
    /**
     * Used only in the EXPENSE branch of createItem, to turn the mapped payment items into the
     * form stored on the Item.
     */
    private final ExpensesManager expensesManager = KoinJavaComponent.get(ExpensesManager.class);

    /**
     * Builds a new Item for the account from one server entry. Remote id, status and validation
     * errors are set for every type. Any type outside the five handled cases throws
     * IllegalArgumentException, and so does a status that getItemStatus does not map.
     */
    public Item createItem(ItemManager manager, AbaCliKAccount account, Entry entry) {
        final Item item = new Item();

        // The session is set before anything else because the branches below call getAttachments
        // on this new entity and append to the returned list.
        item.__setDaoSession(daoSession);

        item.setAccountId(account.getId());
        item.setRemoteId(entry.getId());
        item.setStatusEnum(getItemStatus(entry.getStatus()));

        // The violation tree is flattened into SchemaViolation records by toValidationErrors; a
        // null error yields an empty collection.
        manager.setValidationError(item, toValidationErrors(entry.getValidationError()));

        // Holds the identifier of an extra in the TIPS merchant group, if any, so the matching VAT
        // line can be flagged further down. Only the EXPENSE branch sets it.
        String codeTip = null;

        // Each branch casts the entry to the DTO subclass that matches its type, so getType must
        // agree with the runtime class or the cast fails.
        switch(entry.getType()) {
            case ACTIVITY:
                final Activity activity = (Activity) entry;
                item.setTypeEnum(Item.Type.ACTIVITY);

                // With both timestamps present, the date is the start and the quantity is the raw
                // millisecond span, stored with the hours unit code. For example, a start of 08:00
                // and an end of 09:30 give 5,400,000.
                if(activity.getStart() != null && activity.getEnd() != null) {
                    final Date start = RFC3339Converter.parse(activity.getStart());
                    final Date end = RFC3339Converter.parse(activity.getEnd());

                    item.setDate(start);
                    item.setQuantity(end.getTime() - start.getTime());
                    item.setQuantityUnitCode(Unit.Type.H.code);
                } else {
                    // Without a start/end pair, the date comes from the activity date, or stays
                    // null, and the quantity goes through ItemManager.setQuantity with the
                    // converted unit.
                    item.setDate((activity.getDate() != null) ? RFC3339Converter.parse(activity.getDate()) : null);

                    final ch.abacus.api.gen.clik.v3.client.retrofit2.model.Unit unit;

                    if(activity.getUnit() != null && activity.getUnit().getCode() != null) {
                        unit = activity.getUnit();
                    } else {
                        // An activity without a unit, or with a unit without code, is read as hours.
                        unit = new ch.abacus.api.gen.clik.v3.client.retrofit2.model.Unit().code(ch.abacus.api.gen.clik.v3.client.retrofit2.model.Unit.CodeEnum.H);
                    }

                    // convertUnit throws IllegalArgumentException if the code matches no local
                    // Unit.Type; the default above guarantees that the code is non-null.
                    manager.setQuantity(item, activity.getQuantity(), convertUnit(unit));
                }

                // Each enumerator is looked up by its remote id for this account; what a null or
                // unknown id returns is up to ItemManager.getEnumeratorByRemoteId.
                item.setProject(getEnumerator(manager, account, Enumerator.Type.PROJECT, activity.getProject()));
                item.setWorkPackage(getEnumerator(manager, account, Enumerator.Type.WORK_PACKAGE, activity.getWorkPackage()));
                item.setActivityType(getEnumerator(manager, account, Enumerator.Type.ACTIVITY_TYPE, activity.getActivityType()));

                item.setComment(activity.getComment());
                item.setInternalText(activity.getInternalComment());
                item.setExternalText(activity.getExternalComment());

                item.setLocation(createGeoObject(activity.getLocation()));

                // Null when the DTO has no attachment list; otherwise one new Attachment per DTO
                // attachment, which addAll then copies into the item's list.
                final List<Attachment> attachments = createAttachments(activity.getAttachments());

                if(attachments != null) {
                    item.getAttachments().addAll(attachments);
                }

                break;
            case EXPENSE:
                final Expense expense = (Expense) entry;

                // The unit code falls back to the currency code when the DTO has no unit or the
                // unit has no code.
                item.setQuantityUnitCode(expense.getUnit() != null && expense.getUnit().getCode() != null ? expense.getUnit().getCode().getValue() : Unit.Type.CURRENCY.code);
                item.setTypeEnum(Item.Type.EXPENSE);
                item.setDate((expense.getDate() != null) ? RFC3339Converter.parse(expense.getDate()) : null);

                // With a unit, the quantity is set as pieces ("pc") whatever code the DTO unit
                // carries. Without one, the decimal amount is stored unscaled through the money
                // converter, together with the currency, and the unit code is forced back to
                // currency.
                if(expense.getUnit() != null) {
                    manager.setQuantity(item, expense.getQuantity(), new Unit(Unit.Type._1, "pc"));
                } else {
                    item.setAmount(Convert.getUnscaledValue(Convert.MONEY_AMOUNT_CONVERTER, expense.getAmount()));
                    item.setCurrency(expense.getCurrency());
                    item.setQuantityUnitCode(Unit.Type.CURRENCY.code);
                }

                item.setProject(getEnumerator(manager, account, Enumerator.Type.PROJECT, expense.getProject()));
                item.setWorkPackage(getEnumerator(manager, account, Enumerator.Type.WORK_PACKAGE, expense.getWorkPackage()));

                item.setComment(expense.getComment());
                item.setInternalText(expense.getInternalComment());
                item.setExternalText(expense.getExternalComment());

                item.setLocation(createGeoObject(expense.getLocation()));

                final List<Attachment> expenseAttachments = createAttachments(expense.getAttachments());

                if(expenseAttachments != null) {
                    item.getAttachments().addAll(expenseAttachments);
                }

                List<Statement> statements = expense.getTransactions();
                List<Object> statementItems = new ArrayList<>();
                statements.forEach(statement -> statementItems.add(ApiToDbMapper.INSTANCE.mapStatementToDB(statement,account)));

                List<Extras> extras = expense.getExtras();
                List<ExpensePaymentItem> expensePaymentItems = new ArrayList<>();

                // Each extra is mapped to a payment item. When several extras fall in the TIPS
                // group, the identifier of the last one wins in codeTip.
                for(Extras extra : extras) {

                    ExpensePaymentItem ep = ApiToDbMapper.INSTANCE.mapExtrasToExpensePayment(extra);

                    if(MerchantItem.Category.TIPS.id == ep.getMerchantGroupId()){
                        codeTip = extra.getIdentifier();
                    }

                    expensePaymentItems.add(ep);
                }

                // The whole list is handed to ExpensesManager in one call, and its result replaces
                // the item's extra payments.
                item.setExtraPayments(expensesManager.setPaymentItems(expensePaymentItems));


                List<Vat> vats = expense.getVat();
                List<TaxItem> taxItems = new ArrayList<>();

                // A VAT line is flagged as tip tax only when its identifier equals codeTip. If no
                // extra was in the TIPS group, codeTip is null, equals returns false and no line
                // is flagged.
                for(Vat vat : vats) {
                    taxItems.add(ApiToDbMapper.INSTANCE.mapVatToTaxItem(vat, vat.getIdentifier().equals(codeTip)));
                }
                item.setTaxes(ExpensesManager.setTaxItems(taxItems));

                break;
            case TRIP_EXPENSE:
                final TripExpense tripExpense = (TripExpense) entry;

                // Same unit and amount rules as EXPENSE. This type also resolves an expense-type
                // enumerator and entertainment details, but copies no internal or external text,
                // statements, extras or VAT.
                item.setQuantityUnitCode(tripExpense.getUnit() != null && tripExpense.getUnit().getCode() != null ? tripExpense.getUnit().getCode().getValue() : Unit.Type.CURRENCY.code);
                item.setTypeEnum(Item.Type.TRIP_EXPENSE);
                item.setDate((tripExpense.getDate() != null) ? RFC3339Converter.parse(tripExpense.getDate()) : null);

                if(tripExpense.getUnit() != null) {
                    manager.setQuantity(item, tripExpense.getQuantity(), new Unit(Unit.Type._1, "pc"));
                } else {
                    item.setAmount(Convert.getUnscaledValue(Convert.MONEY_AMOUNT_CONVERTER, tripExpense.getAmount()));
                    item.setCurrency(tripExpense.getCurrency());
                    item.setQuantityUnitCode(Unit.Type.CURRENCY.code);
                }

                item.setProject(getEnumerator(manager, account, Enumerator.Type.PROJECT, tripExpense.getProject()));
                item.setWorkPackage(getEnumerator(manager, account, Enumerator.Type.WORK_PACKAGE, tripExpense.getWorkPackage()));
                item.setExpenseType(getEnumerator(manager, account, Enumerator.Type.TRIP_EXPENSE_TYPE, tripExpense.getExpenseType()));

                item.setComment(tripExpense.getComment());

                item.setLocation(createGeoObject(tripExpense.getLocation()));
                final TripEntertainment entertainment = tripExpense.getEntertainment();
                // Attendees and occasion are copied only when the DTO carries an entertainment
                // block; otherwise those item fields keep their defaults.
                if(entertainment != null) {
                    item.setBewirtungAttendee(entertainment.getAttendees());
                    item.setBewirtungReason(entertainment.getOccasion());
                }

                final List<Attachment> tripExpenseAttachments = createAttachments(tripExpense.getAttachments());

                if(tripExpenseAttachments != null) {
                    item.getAttachments().addAll(tripExpenseAttachments);
                }

                break;
            case INOUT:
                final InOut inOut = (InOut) entry;

                break;
            case ABSENCE:
                final Absence absence = (Absence) entry;

                break;
            default:
                // Any entry type without a branch above ends the mapping here, so the caller gets
                // an exception rather than a partially filled Item.
                throw new IllegalArgumentException("unsupported type: " + entry.getType());
        }

        return item;
    }

    /**
     * Returns a Guava Lists.transform view, not a copied list. Every read of an element runs apply
     * again and creates a fresh Attachment, which is why callers copy it once with addAll. Only
     * the remote id and the URI, as the upload URL, are carried over.
     */
    private List<Attachment> createAttachments(List<ch.abacus.api.gen.clik.v3.client.retrofit2.model.Attachment> attachments) {
        if(attachments == null) {
            return null;
        } else {
            return Lists.transform(attachments, new Function<ch.abacus.api.gen.clik.v3.client.retrofit2.model.Attachment, Attachment>() {
                @Override
                public Attachment apply(ch.abacus.api.gen.clik.v3.client.retrofit2.model.Attachment input) {
                    final Attachment attachment = new Attachment();

                    attachment.setRemoteId(input.getId());
                    attachment.setUploadUrl(input.getUri());

                    return attachment;
                }
            });
        }
    }

    public GeoObject createGeoObject(Location location) {
        if(location == null) {
            return null;
        }

        final GeoObject geoObject = new GeoObject();

        geoObject.setLatitude(toDouble(location.getLatitude()));
        geoObject.setLongitude(toDouble(location.getLongitude()));
        geoObject.setName(location.getName());

        geoObject.setPremise(location.getPremise());

        geoObject.setSubpremise(location.getSubpremise());

        final Address address = location.getAddress();

        if(address != null) {
            // When an address is present, its name overwrites the location name set above, even
            // when the address name is null.
            geoObject.setName(address.getName());
            geoObject.setFirstname(address.getFirstname());
            geoObject.setSurname(address.getLastname());
            geoObject.setStreet(address.getStreet());
            geoObject.setCrossStreet(address.getCrossStreet());
            geoObject.setHouseNumber(address.getHouseNumber());
            geoObject.setDistrict(address.getDistrict());
            geoObject.setPostcode(address.getPostcode());
            geoObject.setCity(address.getCity());
            geoObject.setState(address.getState());
            geoObject.setCountry(address.getCountry());
            geoObject.setCountryCode(address.getCountryCode());
        }

        return geoObject;
    }

    /**
     * Maps each collection status one-to-one onto Trip.Status; any other value throws
     * IllegalArgumentException.
     */
    private Trip.Status convertStatus(EntryCollectionStatus status) {
        switch (status) {
            case NONE:
                return Trip.Status.NONE;
            case APPROVAL_PENDING:
                return Trip.Status.APPROVAL_PENDING;
            case APPROVED:
                return Trip.Status.APPROVED;
            case REJECTED:
                return Trip.Status.REJECTED;
            case CLOSING:
                return Trip.Status.CLOSING;
            case CLOSED:
                return Trip.Status.CLOSED;
            case FAILED:
                return Trip.Status.FAILED;
            default:
                throw new IllegalArgumentException("Unimplemented status: " + status.toString());
        }
    }

    /**
     * Builds a Trip from a trip DTO. It throws IllegalArgumentException when the DTO is not of
     * type TRIP, when the status is unmapped, or when the location yields no non-blank address
     * string.
     */
    public Trip createTrip(ItemManager manager, TripManager tripManager, AbaCliKAccountManager accountManager, final AbaCliKAccount account, final ch.abacus.api.gen.clik.v3.client.retrofit2.model.Trip tripDTO) {
        if(tripDTO.getType() != EntryCollectionType.TRIP) {
            throw new IllegalArgumentException("invalid type: "+tripDTO.getType());
        }

        final Trip trip = new Trip();

        trip.setRemoteId(tripDTO.getId());
        trip.setName(tripDTO.getComment());
        trip.setAccount(account);

        trip.setStatusEnum(convertStatus(tripDTO.getStatus()));

        // Both dates are parsed with the RFC 3339 converter; the start becomes dateFrom and the
        // end becomes dateTo.
        trip.setDateFrom(RFC3339Converter.parse(tripDTO.getStart()));
        trip.setDateTo(RFC3339Converter.parse(tripDTO.getEnd()));

        final GeoObject destination = createGeoObject(tripDTO.getLocation());

        String destinationAddress = null;

        if(destination != null) {
            // The destination text is built from the whole GeoObject, so a location with only
            // coordinates may still produce a blank string and fail the check below.
            destinationAddress = GeoObjectMapper.toString(destination);
        }

        // no destination address
        if(StringUtils.isNullOrBlank(destinationAddress)) {
            throw new IllegalArgumentException("trip destination information is absent or insufficient");
        }

        // Past the check, the address is non-blank and the destination non-null, which the country
        // and postcode lines below rely on.
        trip.setDestinationLocality(destinationAddress != null?destinationAddress:"");
        // The country enumerator is looked up by the destination's country code used as a remote
        // id.
        trip.setDestinationCountry(manager.getEnumeratorByRemoteId(account, Enumerator.Type.COUNTRY, destination.getCountryCode()));
        trip.setDestinationZipCode(destination.getPostcode());

        // Tariff, project and work package are each optional; a missing id gives null without
        // calling the lookup.
        trip.setDefaultTariff(tripDTO.getAllowanceId() != null? manager.getEnumeratorByRemoteId(account, Enumerator.Type.TARIFF, tripDTO.getAllowanceId()):null);
        trip.setDefaultProject(tripDTO.getProject() != null?manager.getEnumeratorByRemoteId(account, Enumerator.Type.PROJECT, tripDTO.getProject()):null);
        trip.setDefaultWorkPackage(tripDTO.getWorkPackage() != null?manager.getEnumeratorByRemoteId(account, Enumerator.Type.WORK_PACKAGE, tripDTO.getWorkPackage()):null);

        tripManager.setValidationError(trip, toValidationErrors(tripDTO.getValidationError()));
        // Both tariff flags come from the account's server features and default to false when the
        // feature is not reported.
        trip.setSupportTariff(accountManager.getFeature(account, ServerFeature.ProjSupportTripTariff, Boolean.FALSE).booleanValue());
        trip.setSupportTariffPerMeal(accountManager.getFeature(account, ServerFeature.ProjSupportTripTariffPerMeal, Boolean.FALSE).booleanValue());

        return trip;
    }

    /**
     * Returns null when the DTO has no day list; otherwise one TripDay per DTO day, in the DTO's
     * order.
     */
    public List<TripDay> createTripDays(ItemManager manager, AbaCliKAccount account, ch.abacus.api.gen.clik.v3.client.retrofit2.model.Trip tripDTO){
        if(tripDTO.getTripDays() == null) {
            return null;
        }

        List<TripDay> days = new ArrayList<>();

        for (ch.abacus.api.gen.clik.v3.client.retrofit2.model.TripDay dayDTO : tripDTO.getTripDays()) {
            days.add(createTripDay(manager, account, dayDTO));
        }

        return days;
    }

    private TripDay createTripDay(ItemManager manager, AbaCliKAccount account, ch.abacus.api.gen.clik.v3.client.retrofit2.model.TripDay dayDTO){
        final TripDay day = new TripDay();

        try {
            // The date must be in yyyy-MM-dd form. On a ParseException the stack trace is printed,
            // the date stays unset and the day is still returned.
            day.setDate(TripDateUtils.getDateFormat("yyyy-MM-dd").parse(dayDTO.getDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Each meal and lodging tariff is resolved only when its allowance id is present;
        // otherwise it stays null.
        day.setBreakfastTariff(dayDTO.getBreakfastAllowanceId() != null? manager.getEnumeratorByRemoteId(account, Enumerator.Type.TARIFF, dayDTO.getBreakfastAllowanceId()):null);
        day.setLunchTariff(dayDTO.getLunchAllowanceId() != null?manager.getEnumeratorByRemoteId(account, Enumerator.Type.TARIFF, dayDTO.getLunchAllowanceId()):null);
        day.setDinnerTariff(dayDTO.getDinnerAllowanceId() != null?manager.getEnumeratorByRemoteId(account, Enumerator.Type.TARIFF, dayDTO.getDinnerAllowanceId()):null);
        day.setLodgingTariff(dayDTO.getLodgingAllowanceId() != null?manager.getEnumeratorByRemoteId(account, Enumerator.Type.TARIFF, dayDTO.getLodgingAllowanceId()):null);

        // The four deduction flags are copied unchanged from the DTO.
        day.setBreakfastDeduction(dayDTO.isBreakfastDeduction());
        day.setLunchDeduction(dayDTO.isLunchDeduction());
        day.setDinnerDeduction(dayDTO.isDinnerDeduction());
        day.setLodgingDeduction(dayDTO.isLodgingDeduction());

        return day;
    }

    /**
     * Keeps null as null, so an absent BigDecimal does not become 0.0.
     */
    private Double toDouble(BigDecimal val) {
        return val != null ? val.doubleValue() : null;
    }

    private Enumerator getEnumerator(ItemManager manager, AbaCliKAccount account, Enumerator.Type type, String remoteId) {
        return manager.getEnumeratorByRemoteId(account, type, remoteId);
    }

    /**
     * Does a linear search over Unit.Type values and returns the first whose non-null code equals
     * the REST code's string value, using the REST descriptive name as the unit name. Null input
     * gives null. No match throws IllegalArgumentException without a message. A unit whose code is
     * null throws NullPointerException, so callers substitute a default first.
     */
    private Unit convertUnit(ch.abacus.api.gen.clik.v3.client.retrofit2.model.Unit restUnit) {
        if(restUnit == null) {
            return null;
        }

        for(Unit.Type type : Unit.Type.values()) {
            if(type.code != null && type.code.equals(restUnit.getCode().getValue())) {
                final Unit unit = new Unit();

                unit.setType(type);
                unit.setName(restUnit.getDescriptiveName());

                return unit;
            }
        }

        throw new IllegalArgumentException();
    }

    /**
     * Maps server entry states onto local item states: DRAFT to CREATED, SYNCHRONIZING to FLAGGED,
     * and the three server-side states to their REMOTE_ counterparts. Anything else throws.
     */
    public Item.Status getItemStatus(EntryStatus status) {
        switch(status) {
            case DRAFT:
                return Item.Status.CREATED;
            case SYNCHRONIZING:
                return Item.Status.FLAGGED;
            case PROCESSING:
                return Item.Status.REMOTE_PROCESSING;
            case FAILED:
                return Item.Status.REMOTE_FAILED;
            case PROCESSED:
                return Item.Status.REMOTE_PROCESSED;
            default:
                throw new IllegalArgumentException("Unimplemented status: " + status);
        }
    }

    /**
     * Flattens a tree of constraint violations depth-first, parent before children, into a new
     * list. A null error gives an empty list.
     */
    public Collection<SchemaViolation> toValidationErrors(ConstraintViolation error) {
        final ArrayList<SchemaViolation> violations = new ArrayList<>();

        toValidationErrors(violations, new Stack<String>(), error);

        return violations;
    }

    /**
     * One stack of property names is shared by the whole recursion. Each level pushes its property
     * before handling its message and children, and pops it afterwards. For example, a root
     * violation on "trip" with a child on "end" that has a message produces one violation whose
     * path is trip, end.
     */
    private void toValidationErrors(List<SchemaViolation> violations, Stack<String> path, ConstraintViolation error) {
        if(error == null) {
            return;
        }

        boolean hasPath = error.getProperty() != null;

        if(hasPath) {
            path.push(error.getProperty().toString());
        }

        final FormattedString message = error.getMessage();

        if(message != null) {
            final String defaultMessage = message.getDefaultFormatString();
            final StringBuilder nonLocalized = new StringBuilder();

            // A violation is recorded only when the default format string is non-empty. Arguments,
            // if any, are applied with String.format; for example, "%s is required" with the
            // argument "name" gives "name is required".
            if(defaultMessage != null && !defaultMessage.isEmpty()) {
                if(message.getFormatStringArgs() != null && !message.getFormatStringArgs().isEmpty()) {
                    nonLocalized.append(String.format(defaultMessage, message.getFormatStringArgs().toArray()));
                } else {
                    nonLocalized.append(defaultMessage);
                }

                final SchemaViolation violation = new SchemaViolation();
                violation.propertyPath(path);
                violation.nonLocalizedMessage(nonLocalized.toString());

                violations.add(violation);
            }
        }

        // Children are visited in list order with the same stack, so each nested path extends the
        // current one.
        if(error.getViolations() != null) {
            for(ConstraintViolation nestedError : error.getViolations()) {
                toValidationErrors(violations, path, nestedError);
            }
        }

        // Pops only when this level pushed, so the stack is left as this call found it and sibling
        // violations do not inherit this property.
        if(hasPath) {
            path.pop();
        }
    }

    /**
     * Maps each entry type one-to-one onto Item.Type, with INOUT becoming IN_OUT; any other value
     * throws IllegalArgumentException.
     */
    public Item.Type convertType(EntryType type) {
        switch (type) {
            case ACTIVITY:
                return Item.Type.ACTIVITY;
            case EXPENSE:
                return Item.Type.EXPENSE;
            case TRIP_EXPENSE:
                return Item.Type.TRIP_EXPENSE;
            case INOUT:
                return Item.Type.IN_OUT;
            case ABSENCE:
                return Item.Type.ABSENCE;
            default:
                throw new IllegalArgumentException("unimplemented/unsupported type: "+type);
        }
    }

}
