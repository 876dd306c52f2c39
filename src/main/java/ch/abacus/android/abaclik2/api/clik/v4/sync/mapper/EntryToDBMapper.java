/*
 * Converts entries and trips from the clik v4 API into local database objects. createItem is the
 * main entry point: it puts the account, remote id, status and validation errors on a new Item,
 * then branches on the entry type to fill that kind's fields, using createGeoObject,
 * createAttachments, getEnumerator and convertUnit as helpers. createTrip and createTripDays map a
 * remote trip and its days, resolving tariffs, projects and work packages to local enumerators by
 * remote id. toValidationErrors flattens a nested ConstraintViolation tree into a list of
 * SchemaViolation objects, each tagged with its property path. The DAO session and expenses
 * manager come from Koin when the mapper is constructed; the caller passes in ItemManager,
 * TripManager and the account.
 */
package ch.abacus.android.abaclik2.api.clik.v4.sync.mapper;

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
import ch.abacus.android.abaclik3.api.abacus.v4.mappers.ApiToDbMapper;
import ch.abacus.android.abaclik3.libs.data.ExpensePaymentItem;
import ch.abacus.android.abaclik3.libs.data.MerchantItem;
import ch.abacus.android.abaclik3.libs.data.TaxItem;
import ch.abacus.android.abaclik3.modules.expenses.ExpensesManager;
import ch.abacus.android.abainbox.util.ServerFeature;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Absence;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Activity;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Address;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.ConstraintViolation;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Entry;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EntryCollectionStatus;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EntryCollectionType;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EntryStatus;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EntryType;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Expense;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Extras;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.FormattedString;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.InOut;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Location;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Statement;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.TripEntertainment;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.TripExpense;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Vat;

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
     * Resolved from Koin once per mapper instance; createItem attaches every Item it builds to
     * this session before setting any field.
     */
    public DaoSession daoSession = KoinJavaComponent.get(DaoSession.class);
    public Gson gson = KoinJavaComponent.get(Gson.class);
    /**
     * Used only by the EXPENSE branch of createItem, to turn the mapped extras into the item's
     * payment items.
     */
    private final ExpensesManager expensesManager = KoinJavaComponent.get(ExpensesManager.class);

    /**
     * Builds a new Item from one remote entry. Fields shared by every type are set first. The
     * switch then casts entry to its subclass, so entry.getType() must match the runtime class or
     * the cast throws ClassCastException. A null type makes the switch throw NullPointerException,
     * and a type outside the listed cases reaches the IllegalArgumentException. For INOUT and
     * ABSENCE only the shared fields are set.
     */
    public Item createItem(final ItemManager itemManager, final AbaCliKAccount account, final Entry entry) {
        Item item = new Item();
        item.__setDaoSession(daoSession);

        item.setAccountId(account.getId());
        item.setRemoteId(entry.getId());
        // getItemStatus throws for any status it does not map, so such an entry never produces an
        // Item.
        item.setStatusEnum(getItemStatus(entry.getStatus()));
        itemManager.setValidationError(item, toValidationErrors(entry.getValidationError()));

        // Set only by the EXPENSE branch while it walks the extras, and read afterwards when that
        // branch maps the VAT lines.
        String tipExtraId = null;

        switch (entry.getType()) {
            case ACTIVITY:
                final Activity activity = (Activity) entry;
                item.setTypeEnum(Item.Type.ACTIVITY);
                final Date startDate, endDate;
                // A duration can be derived only when both start and end are present; if either is
                // missing, the item uses the entry's date plus an explicit quantity and unit
                // instead.
                if (activity.getStart() != null && activity.getEnd() != null) {
                    startDate = RFC3339Converter.parse(activity.getStart());
                    endDate = RFC3339Converter.parse(activity.getEnd());
                    item.setDate(startDate);
                    // The quantity is the raw difference in milliseconds: a start at 09:00 and an
                    // end at 10:30 give 5,400,000.
                    item.setQuantity(endDate.getTime() - startDate.getTime()); // no rounding (at least it's not here)

                    item.setQuantityUnitCode(Unit.Type.H.code); // TODO User local setting
                } else {
                    // The date stays null when the activity carries none.
                    item.setDate(activity.getDate() != null ? RFC3339Converter.parse(activity.getDate()) : null);
                    final ch.abacus.api.gen.clik.v4.client.retrofit2.model.Unit originalUnit = activity.getUnit();
                    // A missing unit, or one without a code, defaults to hours, so convertUnit
                    // always receives a unit with a code here.
                    final ch.abacus.api.gen.clik.v4.client.retrofit2.model.Unit unit = (originalUnit != null && originalUnit.getCode() != null) ? originalUnit : new ch.abacus.api.gen.clik.v4.client.retrofit2.model.Unit().code(ch.abacus.api.gen.clik.v4.client.retrofit2.model.Unit.CodeEnum.H);
                    itemManager.setQuantity(item, activity.getQuantity(), convertUnit(unit));
                }
                // Each lookup goes through getEnumerator, which passes the remote id unchanged to
                // ItemManager.getEnumeratorByRemoteId; that method decides what a null or unknown
                // id yields.
                item.setProject(getEnumerator(itemManager, account, Enumerator.Type.PROJECT, activity.getProject()));
                item.setWorkPackage(getEnumerator(itemManager, account, Enumerator.Type.WORK_PACKAGE, activity.getWorkPackage()));
                item.setActivityType(getEnumerator(itemManager, account, Enumerator.Type.ACTIVITY_TYPE, activity.getActivityType()));
                item.setComment(activity.getComment());
                item.setInternalText(activity.getInternalComment());
                item.setExternalText(activity.getExternalComment());
                item.setLocation(createGeoObject(activity.getLocation()));
                // createAttachments returns null only when the remote list is null, so the check
                // leaves the item's attachment list untouched in that case.
                List<Attachment> activityAttachmentList = createAttachments(activity.getAttachments());
                if (activityAttachmentList != null) {
                    item.getAttachments().addAll(activityAttachmentList);
                }
                break;
            // If the expense has a unit, it is stored as a quantity of pieces. If not, it becomes
            // a money amount, converted to an unscaled value by MONEY_AMOUNT_CONVERTER, and its
            // currency is copied.
            case EXPENSE:
                final Expense expense = (Expense) entry;
                final ch.abacus.api.gen.clik.v4.client.retrofit2.model.Unit expenseUnit = expense.getUnit();
                // A unit with a code keeps that code; a missing unit or code marks the item as a
                // currency amount.
                if (expenseUnit != null && expenseUnit.getCode() != null) {
                    item.setQuantityUnitCode(expense.getUnit().getCode().getValue());
                } else {
                    item.setQuantityUnitCode(Unit.Type.CURRENCY.code);
                }
                item.setTypeEnum(Item.Type.EXPENSE);
                item.setDate(expense.getDate() != null ? RFC3339Converter.parse(expense.getDate()) : null);
                if (expense.getUnit() != null) {
                    itemManager.setQuantity(item, expense.getQuantity(), new Unit(Unit.Type._1, "pc")); // FIXME description for unit
                } else {
                    item.setAmount(Convert.getUnscaledValue(Convert.MONEY_AMOUNT_CONVERTER, expense.getAmount()));
                    item.setCurrency(expense.getCurrency());
                    item.setQuantityUnitCode(Unit.Type.CURRENCY.code);
                }
                item.setProject(getEnumerator(itemManager, account, Enumerator.Type.PROJECT, expense.getProject()));
                item.setWorkPackage(getEnumerator(itemManager, account, Enumerator.Type.WORK_PACKAGE, expense.getWorkPackage()));
                item.setComment(expense.getComment());
                item.setInternalText(expense.getInternalComment());
                item.setExternalText(expense.getExternalComment());
                item.setLocation(createGeoObject(expense.getLocation()));
                List<Attachment> expenseAttachmentList = createAttachments(expense.getAttachments());
                if (expenseAttachmentList != null) {
                    item.getAttachments().addAll(expenseAttachmentList);
                }
                List<Statement> statements = expense.getTransactions();
                List statementItems = new ArrayList<>();
                for (Statement statement : statements) {
                    statementItems.add(ApiToDbMapper.INSTANCE.mapStatementToDB(statement, account));
                }
                List<Extras> extras = expense.getExtras();
                List<ExpensePaymentItem> expensePaymentItemList = new ArrayList<ExpensePaymentItem>();
                // Each extra is mapped to a payment item. An extra whose merchant group id equals
                // the tips category id records its identifier; if several extras do, the last one
                // wins.
                for( Extras extra: extras){
                    ExpensePaymentItem dbExtra = ApiToDbMapper.INSTANCE.mapExtrasToExpensePayment(extra);
                    if(MerchantItem.Category.TIPS.id == dbExtra.getMerchantGroupId()){
                        tipExtraId = extra.getIdentifier();
                    }
                    expensePaymentItemList.add(dbExtra);
                }
                item.setExtraPayments(expensesManager.setPaymentItems(expensePaymentItemList));

                // VAT entries that belong to the tip extra are flagged as such
                List<Vat> vats = expense.getVat();
                List<TaxItem> taxItemList = new ArrayList<>();
                for( Vat vat: vats){
                    // A VAT line counts as belonging to the tip only when its identifier equals
                    // the tip extra's identifier. With no tip extra, tipExtraId stays null
                    // and every line gets false.
                    taxItemList.add(ApiToDbMapper.INSTANCE.mapVatToTaxItem(vat, vat.getIdentifier().equals(tipExtraId)));
                }
                item.setTaxes(ExpensesManager.setTaxItems(taxItemList));
                break;
            // Handled like EXPENSE for unit, quantity, amount and currency, but without extras,
            // VAT or internal and external texts; this branch adds an expense type enumerator and
            // entertainment details.
            case TRIP_EXPENSE:
                final TripExpense tripExpense = (TripExpense) entry;
                final ch.abacus.api.gen.clik.v4.client.retrofit2.model.Unit tripExpenseUnit = tripExpense.getUnit();
                if (tripExpenseUnit != null && tripExpenseUnit.getCode() != null) {
                    item.setQuantityUnitCode(tripExpense.getUnit().getCode().getValue());
                } else {
                    item.setQuantityUnitCode(Unit.Type.CURRENCY.code);
                }
                item.setTypeEnum(Item.Type.TRIP_EXPENSE);
                item.setDate(tripExpense.getDate() != null ? RFC3339Converter.parse(tripExpense.getDate()) : null);
                if (tripExpense.getUnit() != null) {
                    itemManager.setQuantity(item, tripExpense.getQuantity(), new Unit(Unit.Type._1, "pc")); // FIXME description for unit
                } else {
                    item.setAmount(Convert.getUnscaledValue(Convert.MONEY_AMOUNT_CONVERTER, tripExpense.getAmount()));
                    item.setCurrency(tripExpense.getCurrency());
                    item.setQuantityUnitCode(Unit.Type.CURRENCY.code);
                }
                item.setProject(getEnumerator(itemManager, account, Enumerator.Type.PROJECT, tripExpense.getProject()));
                item.setWorkPackage(getEnumerator(itemManager, account, Enumerator.Type.WORK_PACKAGE, tripExpense.getWorkPackage()));
                item.setExpenseType(getEnumerator(itemManager, account, Enumerator.Type.TRIP_EXPENSE_TYPE, tripExpense.getExpenseType()));
                item.setComment(tripExpense.getComment());
                item.setLocation(createGeoObject(tripExpense.getLocation()));
                // Attendees and occasion are copied only when an entertainment block is present;
                // otherwise both item fields keep their defaults.
                final TripEntertainment bewirtung = tripExpense.getEntertainment();
                if (bewirtung != null) {
                    item.setBewirtungAttendee(bewirtung.getAttendees());
                    item.setBewirtungReason(bewirtung.getOccasion());
                }
                List<Attachment> tripExpenseAttachmentList = createAttachments(tripExpense.getAttachments());
                if (tripExpenseAttachmentList != null) {
                    item.getAttachments().addAll(tripExpenseAttachmentList);
                }
                break;
            case INOUT:
                final InOut inOut = (InOut) entry;
                // FIXME nyi
                break;
            case ABSENCE:
                final Absence absence = (Absence) entry;
                // FIXME nyi
                break;
            default:
                throw new IllegalArgumentException("unsupported type: " + entry.getType());
        }
        return item;
    }

    /**
     * Maps each remote attachment to a local one that carries only the remote id and the upload
     * URL. Lists.transform returns a lazy view that applies the function whenever an element is
     * read; createItem copies the elements out with addAll, which iterates the view once.
     */
    private List<Attachment> createAttachments(final List<ch.abacus.api.gen.clik.v4.client.retrofit2.model.Attachment> attachments) {
        if (attachments == null) {
            return null;
        }
        return Lists.transform(attachments, new Function<ch.abacus.api.gen.clik.v4.client.retrofit2.model.Attachment, Attachment>() {
            @Override
            public Attachment apply(ch.abacus.api.gen.clik.v4.client.retrofit2.model.Attachment input) {
                Attachment attachment = new Attachment();
                attachment.setRemoteId(input.getId());
                attachment.setUploadUrl(input.getUri());
                return attachment;
            }
        });
    }


    public GeoObject createGeoObject(final Location location) {
        if (location == null) {
            return null;
        }
        GeoObject geoObject = new GeoObject();
        geoObject.setLatitude(toDouble(location.getLatitude()));
        geoObject.setLongitude(toDouble(location.getLongitude()));
        geoObject.setName(location.getName());
        geoObject.setPremise(location.getPremise());
        geoObject.setSubpremise(location.getSubpremise());

        final Address originalAddress = location.getAddress();
        if (originalAddress != null) {
            // When an address is present, its name replaces the location name set above, even if
            // the address name is null.
            geoObject.setName(originalAddress.getName());
            geoObject.setFirstname(originalAddress.getFirstname());
            geoObject.setSurname(originalAddress.getLastname());
            geoObject.setStreet(originalAddress.getStreet());
            geoObject.setCrossStreet(originalAddress.getCrossStreet());
            geoObject.setHouseNumber(originalAddress.getHouseNumber());
            geoObject.setDistrict(originalAddress.getDistrict());
            geoObject.setPostcode(originalAddress.getPostcode());
            geoObject.setCity(originalAddress.getCity());
            geoObject.setState(originalAddress.getState());
            geoObject.setCountry(originalAddress.getCountry());
            geoObject.setCountryCode(originalAddress.getCountryCode());
        }
        return geoObject;
    }

    /**
     * Maps each remote collection status to the local status of the same name; a null status makes
     * the switch throw NullPointerException.
     */
    private Trip.Status convertStatus(final EntryCollectionStatus status) {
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
     * Builds a local Trip from a remote entry collection and rejects anything whose type is not
     * TRIP. Start and end are parsed as RFC 3339 timestamps. A destination is required: if the
     * location is missing or GeoObjectMapper renders it as blank, the method throws instead of
     * returning a trip without one.
     */
    public Trip createTrip(final ItemManager itemManager, final TripManager tripManager, final AbaCliKAccountManager abaCliKAccountManager, final AbaCliKAccount account, final ch.abacus.api.gen.clik.v4.client.retrofit2.model.Trip remoteTrip) {
        if (remoteTrip.getType() != EntryCollectionType.TRIP) {
            throw new IllegalArgumentException("invalid type: " + remoteTrip.getType());
        }
        Trip localTrip = new Trip();
        localTrip.setRemoteId(remoteTrip.getId());
        // The trip's local name is taken from the remote comment field.
        localTrip.setName(remoteTrip.getComment());
        localTrip.setAccount(account);
        localTrip.setStatusEnum(convertStatus(remoteTrip.getStatus()));
        localTrip.setDateFrom(RFC3339Converter.parse(remoteTrip.getStart()));
        localTrip.setDateTo(RFC3339Converter.parse(remoteTrip.getEnd()));
        // set destination
        GeoObject destination = createGeoObject(remoteTrip.getLocation());
        String destinationLocationName = null;
        if (destination != null) {
            destinationLocationName = GeoObjectMapper.toString(destination);
        }
        if (StringUtils.isNullOrBlank(destinationLocationName)) {
            throw new IllegalArgumentException("trip destination information is absent or insufficient");
        } else {
            localTrip.setDestinationLocality(destinationLocationName != null ? destinationLocationName : "");
            // The destination country is looked up among this account's COUNTRY enumerators, using
            // the address country code as the remote id.
            localTrip.setDestinationCountry(itemManager.getEnumeratorByRemoteId(account, Enumerator.Type.COUNTRY, destination.getCountryCode()));
            localTrip.setDestinationZipCode(destination.getPostcode());
        }
        // Each default is looked up only when its remote id is present; a missing id leaves the
        // default null without calling ItemManager.
        localTrip.setDefaultTariff(remoteTrip.getAllowanceId() != null ? itemManager.getEnumeratorByRemoteId(account, Enumerator.Type.TARIFF, remoteTrip.getAllowanceId()) : null);
        localTrip.setDefaultProject(remoteTrip.getProject() != null ? itemManager.getEnumeratorByRemoteId(account, Enumerator.Type.PROJECT, remoteTrip.getProject()) : null);
        localTrip.setDefaultWorkPackage(remoteTrip.getWorkPackage() != null ? itemManager.getEnumeratorByRemoteId(account, Enumerator.Type.WORK_PACKAGE, remoteTrip.getWorkPackage()) : null);
        tripManager.setValidationError(localTrip, toValidationErrors(remoteTrip.getValidationError()));
        // Both flags come from the account's server features, and an unset feature counts as
        // false.
        localTrip.setSupportTariff(abaCliKAccountManager.getFeature(account, ServerFeature.ProjSupportTripTariff, Boolean.FALSE).booleanValue());
        localTrip.setSupportTariffPerMeal(abaCliKAccountManager.getFeature(account, ServerFeature.ProjSupportTripTariffPerMeal, Boolean.FALSE).booleanValue());
        return localTrip;
    }

    /**
     * Returns null, not an empty list, when the remote trip has no day list; otherwise returns one
     * TripDay per remote day, in the same order.
     */
    public List<TripDay> createTripDays(final ItemManager itemManager, AbaCliKAccount account, ch.abacus.api.gen.clik.v4.client.retrofit2.model.Trip remoteTrip) {
        if (remoteTrip.getTripDays() == null) {
            return null;
        }
        List<TripDay> list = new ArrayList<TripDay>();
        for (ch.abacus.api.gen.clik.v4.client.retrofit2.model.TripDay remoteTripDay : remoteTrip.getTripDays()) {
            list.add(createTripDay(itemManager, account, remoteTripDay));
        }
        return list;
    }

    /**
     * The remote date must match the pattern yyyy-MM-dd. If it fails to parse, only the stack
     * trace is printed and the day is returned without setDate having been called.
     */
    private TripDay createTripDay(final ItemManager itemManager, AbaCliKAccount account, ch.abacus.api.gen.clik.v4.client.retrofit2.model.TripDay remoteTripDay) {
        TripDay tripDay = new TripDay();
        try {
            tripDay.setDate(TripDateUtils.getDateFormat("yyyy-MM-dd").parse(remoteTripDay.getDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Each meal and lodging tariff is looked up only when its allowance id is present; the
        // four deduction flags are copied unchanged.
        tripDay.setBreakfastTariff(remoteTripDay.getBreakfastAllowanceId() != null ? itemManager.getEnumeratorByRemoteId(account, Enumerator.Type.TARIFF, remoteTripDay.getBreakfastAllowanceId()) : null);
        tripDay.setLunchTariff(remoteTripDay.getLunchAllowanceId() != null ? itemManager.getEnumeratorByRemoteId(account, Enumerator.Type.TARIFF, remoteTripDay.getLunchAllowanceId()) : null);
        tripDay.setDinnerTariff(remoteTripDay.getDinnerAllowanceId() != null ? itemManager.getEnumeratorByRemoteId(account, Enumerator.Type.TARIFF, remoteTripDay.getDinnerAllowanceId()) : null);
        tripDay.setLodgingTariff(remoteTripDay.getLodgingAllowanceId() != null ? itemManager.getEnumeratorByRemoteId(account, Enumerator.Type.TARIFF, remoteTripDay.getLodgingAllowanceId()) : null);
        tripDay.setBreakfastDeduction(remoteTripDay.isBreakfastDeduction());
        tripDay.setLunchDeduction(remoteTripDay.isLunchDeduction());
        tripDay.setDinnerDeduction(remoteTripDay.isDinnerDeduction());
        tripDay.setLodgingDeduction(remoteTripDay.isLodgingDeduction());
        return tripDay;
    }

    /**
     * Converts through BigDecimal.doubleValue, so digits beyond what a double can hold are rounded
     * away.
     */
    private Double toDouble(BigDecimal bigDecimal) {
        return (bigDecimal != null) ? Double.valueOf(bigDecimal.doubleValue()) : null;
    }

    private Enumerator getEnumerator(final ItemManager itemManager, final AbaCliKAccount account, final Enumerator.Type type, final String id) {
        return itemManager.getEnumeratorByRemoteId(account, type, id);
    }

    /**
     * Searches Unit.Type for the type whose code equals the remote unit's code value, skipping
     * types without a code, and names the new Unit with the remote descriptive name. The remote
     * unit must have a code, or getCode().getValue() throws NullPointerException; createItem
     * ensures this by defaulting to hours. A code that matches no local type throws
     * IllegalArgumentException.
     */
    private Unit convertUnit(ch.abacus.api.gen.clik.v4.client.retrofit2.model.Unit unit) {
        if (unit == null) {
            return null;
        }
        for (Unit.Type type : Unit.Type.values()) {
            if (type.code != null && type.code.equals(unit.getCode().getValue())) {
                Unit expenseUnit = new Unit();
                expenseUnit.setType(type);
                expenseUnit.setName(unit.getDescriptiveName());
                return expenseUnit;
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * DRAFT becomes CREATED, SYNCHRONIZING becomes FLAGGED, and the other three map to their
     * REMOTE_ counterparts. A null status throws NullPointerException; any other unlisted value
     * throws IllegalArgumentException.
     */
    public Item.Status getItemStatus(final EntryStatus status) {
        switch (status) {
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
     * Starts the recursive walk with an empty result list and an empty path; a null violation
     * yields an empty collection, never null.
     */
    public Collection<SchemaViolation> toValidationErrors(final ConstraintViolation constraintViolation) {
        final List<SchemaViolation> result = new ArrayList<SchemaViolation>();
        final
        Stack<String> path = new Stack<String>();
        toValidationErrors(result, path, constraintViolation);
        return result;
    }

    /**
     * Walks the violation tree depth first. A node's property is pushed before its own message and
     * its children are handled, and popped afterwards, so the path holds exactly the chain of
     * named ancestors. For a parent with property expense and a child with property amount, the
     * child's violation is built while the path holds expense, then amount. Nodes without a
     * property add nothing to the path.
     */
    private void toValidationErrors(List<SchemaViolation> result, Stack<String> path, ConstraintViolation input) {
        if (input == null) {
            return;
        }
        boolean pushed = false;
        if (input.getProperty() != null) {
            path.push(input.getProperty().toString());
            pushed = true;
        }

        FormattedString formattedString = input.getMessage();
        // Only nodes with a non-empty default message produce a violation, but nodes without one
        // still have their children visited.
        if (formattedString != null && formattedString.getDefaultFormatString() != null && !formattedString.getDefaultFormatString().isEmpty()) {
            StringBuilder messageBuilder = new StringBuilder();
            // With no arguments, the message is used as it is, so a percent sign in it is not read
            // as a format specifier. With arguments, String.format fills them in: the message "%s
            // is required" with the argument name gives "name is required".
            if (formattedString.getFormatStringArgs() == null || formattedString.getFormatStringArgs().isEmpty()) {
                messageBuilder.append(formattedString.getDefaultFormatString());
            } else {
                // format
                messageBuilder.append(String.format(formattedString.getDefaultFormatString(), formattedString.getFormatStringArgs().toArray()));
            }
            SchemaViolation schemaViolation = new SchemaViolation();
            schemaViolation.propertyPath(path);
            schemaViolation.nonLocalizedMessage(messageBuilder.toString());
            result.add(schemaViolation);
        }

        if (input.getViolations() != null) {
            for (ConstraintViolation childViolation : input.getViolations()) {
                toValidationErrors(result, path, childViolation);
            }
        }

        // Popping only what this call pushed keeps the stack balanced for the sibling violations
        // that follow.
        if (pushed) {
            path.pop();
        }
    }

    /**
     * Covers the same five types as the switch in createItem, with INOUT mapped to IN_OUT. A null
     * type throws NullPointerException, and any other value throws IllegalArgumentException.
     */
    public Item.Type convertType(final EntryType type) {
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
                throw new IllegalArgumentException("unimplemented/unsupported type: " + type);
        }
    }
}
