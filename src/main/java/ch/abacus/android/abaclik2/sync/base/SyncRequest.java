/*
 * Builds a per-account batch of sync operations, turns it into JSON with Gson and back, and merges
 * batches into one request per account. Each builder method creates an Operation, made of a Type
 * and a sorted map of string params, and adds it to an insertion-ordered set in which equal
 * operations collapse into one. Global extras sit in a Bundle that belongs to the whole request
 * rather than to any one operation. toJSON and fromJSON round-trip a request through the shared
 * GSON instance, whose adapters write classes as names and Parcelables, which include the Account
 * and the Bundle, as hex strings. The merge methods deep-copy each incoming request and fold it
 * into a map keyed by account, and report whether the map changed.
 */
package ch.abacus.android.abaclik2.sync.base;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Parcelable;

import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.sync.AbacusAccountSync;
import ch.abacus.android.lib.util.android.BundleUtils;
import ch.abacus.android.lib.util.android.ParcelableUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Future;

/**
 * <em>This data object is designed to serialize uniquely in JSON, as opposed to Serializable/Parcelable</em>
 */
public class SyncRequest {

    /**
     * Shared Gson used by toJSON, fromJSON and addInvocation. Because the adapters are registered
     * as type-hierarchy adapters, they also apply to every subclass of Class and every Parcelable
     * implementation, so the Account and Bundle fields are written as single JSON strings instead
     * of being walked field by field.
     */
    public static final Gson GSON =
            new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                    .registerTypeHierarchyAdapter(Class.class, new TypeAdapter<Class>() {
                        @Override
                        public void write(JsonWriter out, Class value) throws IOException {
                            // A null class is written as JSON null so that read can hand it back
                            // as null.
                            if (value != null) {
                                out.value(value.getName());
                            } else {
                                out.nullValue();
                            }
                        }

                        @Override
                        public Class read(JsonReader in) throws IOException {
                            // The NULL token must be consumed with nextNull before returning, or
                            // the reader is left positioned on it and the next read fails.
                            if (in.peek() == JsonToken.NULL) {
                                in.nextNull();
                                return null;
                            }
                            String className = in.nextString();
                            try {
                                // Resolves the name written by write through Class.forName, which
                                // loads the class by its binary name with the calling class's
                                // loader.
                                return Class.forName(className);
                            } catch (ClassNotFoundException cnf) {
                                // Wrapped because TypeAdapter.read may only throw IOException; an
                                // unknown class name therefore fails the whole fromJSON call.
                                throw new IOException(cnf);
                            }
                        }
                    })
                    .registerTypeHierarchyAdapter(Parcelable.class, new TypeAdapter<Parcelable>() {
                        @Override
                        public void write(JsonWriter out, Parcelable value) throws IOException {
                            if (value != null) {
                                // The Parcelable is flattened to one hex string by
                                // ParcelableUtils, and read passes that string back through
                                // parcelableFromHexString.
                                out.value(ParcelableUtils.parcelableToHexString(value));
                            } else {
                                out.nullValue();
                            }
                        }

                        @Override
                        public Parcelable read(JsonReader in) throws IOException {
                            if (in.peek() == JsonToken.NULL) {
                                in.nextNull();
                                return null;
                            }
                            return ParcelableUtils.parcelableFromHexString(in.nextString(), null);
                        }
                    }).create();

    /**
     * LinkedHashSet keeps operations in the order they were added and drops any operation equal to
     * one already present, comparing by type and params. For example, calling fetchCurrencies
     * twice leaves a single FETCH_ENUMERATION with enumeration=CURRENCY.
     */
    private final Set<Operation> operations = new LinkedHashSet<>();
    /**
     * Not final, because deepCopy assigns a fresh copy to it; can be null on a copy only if the
     * source's bundle was null.
     */
    private Bundle globalExtras = new Bundle();

    /**
     * Key for merging; deepCopy rebuilds it from its name and type.
     */
    private final Account systemAccount;

    // transient, so it is not serialized to JSON and is kept local only
    public transient Future<Boolean> future;

    public SyncRequest(Account account) {
        this.systemAccount = account;
    }

    /**
     * Looks only at operations, so a request that carries global extras but no operations still
     * counts as empty.
     */
    public boolean isEmpty() {
        return operations.isEmpty();
    }

    public Account getSystemAccount() {
        return systemAccount;
    }

    /**
     * Returns the live set; changes made through it reach this request and its JSON form.
     */
    public Set<Operation> getOperations() {
        return operations;
    }

    public Bundle getGlobalExtras() {
        return globalExtras;
    }

    /**
     * Unlike the other builders, returns the new Operation rather than the request.
     */
    public Operation addOperation(Operation.Type type) {
        Operation operation = new Operation(type);
        addOperation(operation);
        return operation;
    }

    /**
     * If an equal operation is already in the set, the set is left unchanged; the request is
     * returned either way so calls can be chained.
     */
    public SyncRequest addOperation(Operation operation) {
        this.operations.add(operation);
        return this;
    }

    public SyncRequest syncEntries(ItemFilter itemFilter) {
        // The item filter is stored as a hex-encoded Parcelable string, because params only hold
        // strings.
        addOperation(new Operation(Operation.Type.SYNC_ENTRIES).putParam(Operation.EXTRA_ITEM_FILTER, ParcelableUtils.parcelableToHexString(itemFilter)));
        return this;
    }

    public SyncRequest syncTrips() {
        // Stores the collection type as its enum constant name, here TRIP.
        addOperation(new Operation(Operation.Type.SYNC_ENTRY_COLLECTIONS).putParam(Operation.EXTRA_ENTRY_COLLECTION_TYPE, Operation.EntryCollectionType.TRIP.name()));
        return this;
    }

    /**
     * The parent's remote id is added only when a parent is given, so a parentless fetch and a
     * fetch under a parent count as different operations.
     */
    public Operation fetchEnumerationOfParent(Enumerator.Type type, Enumerator parent) {
        Operation operation = new Operation(Operation.Type.FETCH_ENUMERATION);
        operation.putParam(Operation.EXTRA_ENUMERATION, type.name());
        if (parent != null) {
            operation.putParam(Operation.EXTRA_PARENT_ID, parent.getRemoteId());
        }
        addOperation(operation);
        return operation;
    }

    public Operation fetchEnumeration(Enumerator.Type type) {
        return fetchEnumerationOfParent(type, null);
    }

    /**
     * @param type        the enumeration type of the enumerator
     * @param enumeratorId the remote identifier of the enumerator
     */
    public SyncRequest fetchConstraintsOf(Enumerator.Type type, String enumeratorId) {
        // Carries both the enumeration name and the enumerator id, so constraint fetches for
        // different enumerators stay separate in the set.
        Operation op = new Operation(Operation.Type.FETCH_ENUMERATOR_CONSTRAINTS);
        op.putParam(Operation.EXTRA_ENUMERATION, type.name());
        op.putParam(Operation.EXTRA_ENUMERATOR_ID, enumeratorId);
        return addOperation(op);
    }

    /**
     * Uses the enumerator's type and remote id; the result of the delegated call is ignored and
     * this request is returned.
     */
    public SyncRequest fetchConstraintsOf(Enumerator enumerator) {
        fetchConstraintsOf(enumerator.getTypeEnum(), enumerator.getRemoteId());
        return this;
    }

    /**
     * This method adds an invocation for the handler class with the provided extras
     * @param handlerClass the class of the handler
     * @param extras the extras for invocation of the handler
     */
    public SyncRequest addInvocation(Class<? extends SyncHandler> handlerClass, Map<String, String> extras) {
        // The handler is stored by class name, not as a Class object, so the params map stays all
        // strings.
        Operation operation = new Operation(Operation.Type.INVOKE_HANDLER_DIRECTLY);
        operation.putParam(Operation.EXTRA_HANDLER_CLASS, handlerClass.getName());
        // GSON turns a null map into the text "null", so calls without extras store that string
        // under handlerExtras.
        operation.putParam(Operation.EXTRA_HANDLER_EXTRAS, GSON.toJson(extras));
        return addOperation(operation);
    }

    /**
     * This method adds an invocation for the handler class with blank extras
     * @param handlerClass the class of the handler
     */
    public SyncRequest addInvocation(Class<? extends SyncHandler> handlerClass) {
        // Equal to calling the two-argument form with null extras.
        return addInvocation(handlerClass, null);
    }

    /**
     * This method adds multiple invocations for zero or many blank handler operations
     * @param handlerClasses the classes of the handlers
     */
    public SyncRequest addInvocations(Iterable<Class<? extends SyncHandler>> handlerClasses) {
        // Two equal handler classes in the iterable add only one operation, since their operations
        // compare equal.
        for (Class<? extends SyncHandler> handlerClass : handlerClasses) {
            addInvocation(handlerClass, null);
        }
        return this;
    }

    public SyncRequest fetchAbacusCreditCards() {
        fetchEnumeration(Enumerator.Type.CREDIT_CARD);
        return this;
    }

    public SyncRequest fetchAbacusProjects(Enumerator parent) {
        fetchEnumerationOfParent(Enumerator.Type.PROJECT, parent);
        return this;
    }

    public SyncRequest fetchAbacusActivityTypes(Enumerator parent) {
        fetchEnumerationOfParent(Enumerator.Type.ACTIVITY_TYPE, parent);
        return this;
    }

    public SyncRequest fetchAbacusFolders(Enumerator parent) {
        fetchEnumerationOfParent(Enumerator.Type.FOLDER, parent);
        return this;
    }

    public SyncRequest fetchAbacusExpenseTypes(Enumerator parent) {
        fetchEnumerationOfParent(Enumerator.Type.EXPENSE_TYPE, parent);
        return this;
    }

    public SyncRequest fetchAbacusTripExpenseTypes(Enumerator parent) {
        fetchEnumerationOfParent(Enumerator.Type.TRIP_EXPENSE_TYPE, parent);
        return this;
    }

    public SyncRequest fetchAbacusWorkPackages(Enumerator parent) {
        fetchEnumerationOfParent(Enumerator.Type.WORK_PACKAGE, parent);
        return this;
    }

    public SyncRequest fetchAbacusMerchantCodeGroups(Enumerator parent) {
        fetchEnumerationOfParent(Enumerator.Type.MCG, parent);
        return this;
    }

    public SyncRequest fetchAbacusCountries(Enumerator parent) {
        fetchEnumerationOfParent(Enumerator.Type.COUNTRY, parent);
        return this;
    }

    public SyncRequest fetchAbacusTariffs(Enumerator parent) {
        fetchEnumerationOfParent(Enumerator.Type.TARIFF, parent);
        return this;
    }

    public SyncRequest fetchAbacusAbsenceTypes(Enumerator parent) {
        fetchEnumerationOfParent(Enumerator.Type.ABSENCE_TYPE, parent);
        return this;
    }

    public SyncRequest fetchAbacusGeozones() {
        fetchEnumeration(Enumerator.Type.GEOZONE);
        return this;
    }

    public SyncRequest fetchAbacusGeozoneTriggers() {
        fetchEnumeration(Enumerator.Type.GEOZONE);
        return this;
    }

    public SyncRequest fetchAbacusSettings() {
        // Sync-data operations are told apart by the abacusType param, here set to
        // DOWNLOAD_SETTINGS.
        Operation downloadSettings = new Operation(Operation.Type.SYNC_ABACUS_DATA);
        downloadSettings.putParam(Operation.EXTRA_ABACUS_TYPE, Operation.AbacusCollection.DOWNLOAD_SETTINGS.name());
        return addOperation(downloadSettings);
    }

    /**
     * @param parent the card statement enumerator to which the statement is related to (use <code>null</code> to fetch ALL statements/receipts)
     * @param dateFrom the date from which the statements should be considered
     * @param dateTo the date to which the statements should be considered
     */
    public SyncRequest fetchAbacusCardStatements(Enumerator parent, String dateFrom, String dateTo) {
        // Builds the FETCH_ENUMERATION operation directly instead of calling
        // fetchEnumerationOfParent, so it can attach a date range as well.
        Operation operation = new Operation(Operation.Type.FETCH_ENUMERATION);
        operation.putParam(Operation.EXTRA_ENUMERATION, Enumerator.Type.CARD_STATEMENT.name());
        if (parent != null) {
            // The parent is identified here by getId, not by getRemoteId as in
            // fetchEnumerationOfParent.
            operation.putParam(Operation.EXTRA_PARENT_ID, parent.getId().toString());
        }
        // The date range is added only when both ends are given; if either is null, neither bound
        // is stored.
        if (dateFrom != null && dateTo != null) {
            operation.putParam(Operation.EXTRA_DATE_FROM, dateFrom);
            operation.putParam(Operation.EXTRA_DATE_TO, dateTo);
        }
        addOperation(operation);
        return this;
    }

    public SyncRequest syncAbacusExpenses(Long withItemId) {
        Operation operation = new Operation(Operation.Type.SYNC_ABACUS_DATA);
        // A null item id is stored as a key mapped to null, which TreeMap allows because the key
        // is not null.
        operation.putParam(Operation.EXTRA_ITEM_ID, withItemId != null ? withItemId.toString() : null);
        operation.putParam(Operation.EXTRA_ABACUS_TYPE, Operation.AbacusCollection.SYNC_EXPENSES.name());
        return addOperation(operation);
    }

    public SyncRequest syncAbacusActivities(Long withItemId) {
        Operation operation = new Operation(Operation.Type.SYNC_ABACUS_DATA);
        operation.putParam(Operation.EXTRA_ITEM_ID, withItemId != null ? withItemId.toString() : null);
        operation.putParam(Operation.EXTRA_ABACUS_TYPE, Operation.AbacusCollection.SYNC_ACTIVITIES.name());
        return addOperation(operation);
    }

    public SyncRequest syncAbacusInOut(Long withItemId) {
        Operation operation = new Operation(Operation.Type.SYNC_ABACUS_DATA);
        operation.putParam(Operation.EXTRA_ITEM_ID, withItemId != null ? withItemId.toString() : null);
        operation.putParam(Operation.EXTRA_ABACUS_TYPE, Operation.AbacusCollection.SYNC_INOUT.name());
        return addOperation(operation);
    }

    public SyncRequest syncAbacusAbsences(Long withItemId) {
        Operation operation = new Operation(Operation.Type.SYNC_ABACUS_DATA);
        operation.putParam(Operation.EXTRA_ITEM_ID, withItemId != null ? withItemId.toString() : null);
        operation.putParam(Operation.EXTRA_ABACUS_TYPE, Operation.AbacusCollection.SYNC_ABSENCES.name());
        return addOperation(operation);
    }

    public SyncRequest fetchCurrencies() {
        fetchEnumeration(Enumerator.Type.CURRENCY);
        return this;
    }

    public SyncRequest syncAddressList() {
        // Each operation of this kind is marked by its ninjaType param; the builders below differ
        // only in that value and a few extra params.
        Operation downloadAddresses = new Operation(Operation.Type.SYNC_NINJA_DATA);
        downloadAddresses.putParam(Operation.EXTRA_NINJA_TYPE, Operation.NinjaCollection.DOWNLOAD_ADDRESSES.name());
        return addOperation(downloadAddresses);
    }

    public SyncRequest syncCreditCardList() {
        Operation downloadCreditCards = new Operation(Operation.Type.SYNC_NINJA_DATA);
        downloadCreditCards.putParam(Operation.EXTRA_NINJA_TYPE, Operation.NinjaCollection.DOWNLOAD_CREDIT_CARDS.name());
        return addOperation(downloadCreditCards);
    }

    public SyncRequest syncBaseInfo() {
        Operation downloadBaseInfo = new Operation(Operation.Type.SYNC_NINJA_DATA);
        downloadBaseInfo.putParam(Operation.EXTRA_NINJA_TYPE, Operation.NinjaCollection.DOWNLOAD_BASE_INFO.name());
        return addOperation(downloadBaseInfo);
    }

    public SyncRequest syncProductServices() {
        Operation downloadProductServices = new Operation(Operation.Type.SYNC_NINJA_DATA);
        downloadProductServices.putParam(Operation.EXTRA_NINJA_TYPE, Operation.NinjaCollection.DOWNLOAD_PRODUCT_SERVICES.name());
        return addOperation(downloadProductServices);
    }

    /**
     * @param parent the parent to which the statement is related to (use <code>null</code> to fetch ALL statements/receipts)
     */
    public SyncRequest syncTransactions(Enumerator parent, String dateFrom, String dateTo) {
        Operation downloadTransactions = new Operation(Operation.Type.SYNC_NINJA_DATA);
        // Same parent and date-range rules as fetchAbacusCardStatements, but under the
        // SYNC_NINJA_DATA type.
        if (parent != null) {
            downloadTransactions.putParam(Operation.EXTRA_PARENT_ID, parent.getId().toString());
        }
        if (dateFrom != null && dateTo != null) {
            downloadTransactions.putParam(Operation.EXTRA_DATE_FROM, dateFrom);
            downloadTransactions.putParam(Operation.EXTRA_DATE_TO, dateTo);
        }

        downloadTransactions.putParam(Operation.EXTRA_NINJA_TYPE, Operation.NinjaCollection.DOWNLOAD_TRANSACTIONS.name());
        return addOperation(downloadTransactions);
    }

    public SyncRequest syncActivityTypesNinja() {
        Operation downloadActivityTypes = new Operation(Operation.Type.SYNC_NINJA_DATA);
        downloadActivityTypes.putParam(Operation.EXTRA_NINJA_TYPE, Operation.NinjaCollection.DOWNLOAD_ACTIVITY_TYPES.name());
        return addOperation(downloadActivityTypes);
    }

    public SyncRequest postExpenseManually(Long withItemId) {
        Operation uploadExpenses = new Operation(Operation.Type.SYNC_NINJA_DATA);
        // Here a null item id leaves the key out, whereas postExpenseAutomatically stores the key
        // with a null value. The two param maps therefore differ and the two operations do not
        // collapse into one.
        if (withItemId != null) {
            uploadExpenses.putParam(Operation.EXTRA_ITEM_ID, withItemId.toString());
        }
        uploadExpenses.putParam(Operation.EXTRA_NINJA_TYPE, Operation.NinjaCollection.UPLOAD_EXPENSES.name());
        return addOperation(uploadExpenses);
    }

    public SyncRequest syncInOutDataNinja() {
        Operation syncInOut = new Operation(Operation.Type.SYNC_NINJA_DATA);
        syncInOut.putParam(Operation.EXTRA_NINJA_TYPE, Operation.NinjaCollection.SYNC_INOUT.name());
        return addOperation(syncInOut);
    }

    public SyncRequest syncActivityDataNinja() {
        Operation syncActivities = new Operation(Operation.Type.SYNC_NINJA_DATA);
        syncActivities.putParam(Operation.EXTRA_NINJA_TYPE, Operation.NinjaCollection.SYNC_ACTIVITIES.name());
        return addOperation(syncActivities);
    }

    public SyncRequest postExpenseAutomatically() {
        Operation uploadExpenses = new Operation(Operation.Type.SYNC_NINJA_DATA);
        uploadExpenses.putParam(Operation.EXTRA_ITEM_ID, null);
        uploadExpenses.putParam(Operation.EXTRA_NINJA_TYPE, Operation.NinjaCollection.UPLOAD_EXPENSES.name());
        return addOperation(uploadExpenses);
    }

    public SyncRequest putGlobalExtra(String key, String value) {
        // String and boolean extras share one Bundle, so a second put with the same key replaces
        // the first value, whatever its type.
        globalExtras.putString(key, value);
        return this;
    }

    public SyncRequest putGlobalExtra(String key, boolean value) {
        globalExtras.putBoolean(key, value);
        return this;
    }

    public static String toJSON(SyncRequest src) {
        // The transient future field is left out of the JSON.
        return GSON.toJson(src);
    }

    /**
     * Failures from the adapters, such as an unknown class name, surface as Gson exceptions.
     */
    public static SyncRequest fromJSON(String json) {
        return GSON.fromJson(json, SyncRequest.class);
    }

    public static Map<Account, SyncRequest> merge(Iterable<SyncRequest> syncRequests) {
        // HashMap keyed by Account, which compares by name and type.
        Map<Account, SyncRequest> syncRequestMap = new HashMap<>();
        merge(syncRequestMap, syncRequests);
        return syncRequestMap;
    }

    public static boolean merge(Map<Account, SyncRequest> syncRequestMap, Iterable<SyncRequest> syncRequests) {
        boolean changed = false;
        for (SyncRequest syncRequest : syncRequests) {
            // Uses |= rather than ||, so every request is merged even after one has already
            // reported a change.
            changed |= merge(syncRequestMap, syncRequest);
        }
        return changed;
    }

    public static boolean merge(Map<Account, SyncRequest> syncRequestMap, SyncRequest add) {
        if (add == null) {
            return false; //no change
        }
        boolean changed = false;
        // deep copy to make sure the passed SyncRequest can no longer be referenced/changed after a deep equality test
        add = add.deepCopy();
        // Looked up by the copy's account, which equals the original because it has the same name
        // and type.
        SyncRequest stored = syncRequestMap.get(add.getSystemAccount());
        if (stored != null) {
            // addAll returns true if at least one new operation was added. Operations already
            // present are skipped, so merging the same request twice reports no change the second
            // time.
            changed |= stored.operations.addAll(add.operations);
            // On the first key whose value differs, the whole incoming bundle is copied over the
            // stored one and the loop stops. For example, stored {force=false} merged with
            // {force=true} becomes {force=true} with changed set. Keys found only in the stored
            // bundle are kept.
            for (String key : add.globalExtras.keySet()) {
                if (!Objects.equals(add.globalExtras.get(key), stored.globalExtras.get(key))) {
                    stored.globalExtras.putAll(add.globalExtras);
                    changed = true;
                    break;
                }
            }
        } else {
            // The first request seen for an account is stored as its copy, so the map owns the
            // object.
            syncRequestMap.put(add.getSystemAccount(), add);
            changed = true;
        }
        return changed;
    }

    public SyncRequest deepCopy() {
        // Needs a non-null account, because its name and type are read without a check.
        SyncRequest copy = new SyncRequest(new Account(systemAccount.name,systemAccount.type));
        // Operations are copied one by one, so each copy gets its own params map.
        for (Operation op : operations) {
            copy.operations.add(op.deepCopy());
        }
        // The copy keeps the new Bundle made in its own field initialiser when the source bundle
        // is null.
        if (globalExtras != null) {
            copy.globalExtras = BundleUtils.deepCopy(globalExtras);
        }
        return copy;
    }

    public static SyncRequest createEnumerationSyncRequest(Account account, int enumerationTypeId, Enumerator parent) {
        // Account is required, since it is the merge key and deepCopy reads it.
        if (account == null) {
            throw new IllegalArgumentException();
        }
        SyncRequest request = new SyncRequest(account);
        // Turns the numeric id into an Enumerator.Type through forId, then adds one enumeration
        // fetch, which has a parentId param only if a parent is given.
        request.fetchEnumerationOfParent(Enumerator.Type.forId(enumerationTypeId), parent);
        return request;
    }

    /**
     * @return <code>null</code> if the enumerator has no remote id
     */
    public static SyncRequest createEnumeratorConstraintSyncRequest(Account account, Enumerator enumerator, Boolean forceUpdate) {
        if (account == null) {
            throw new IllegalArgumentException();
        }
        // An enumerator without a remote id gives no request at all, while a null enumerator gives
        // a request with no operations.
        if (enumerator != null && enumerator.getRemoteId() == null) {
            return null;
        }
        SyncRequest request = new SyncRequest(account);
        // The force flag is written only when given; a null value leaves the extras untouched.
        if (forceUpdate != null) {
            request.putGlobalExtra(AbacusAccountSync.EXTRA_FORCE_UPDATE, forceUpdate.booleanValue());
        }
        // With a null enumerator the request may hold only the force extra, and isEmpty still
        // returns true.
        if (enumerator != null) {
            request.fetchConstraintsOf(enumerator);
        }
        return request;
    }

    /**
     * One unit of sync work. Its identity is the pair of type and params, which decides duplicate
     * removal in the request's set and in merge.
     */
    @SuppressWarnings("WeakerAccess")
    public static class Operation {

        /**
         * Main kind of the operation; the two data-sync kinds are refined by the abacusType or
         * ninjaType param.
         */
        public enum Type {
            SYNC_ENTRIES, FETCH_ENUMERATION, FETCH_ENUMERATOR_CONSTRAINTS, SYNC_ENTRY_COLLECTIONS, INVOKE_HANDLER_DIRECTLY, SYNC_ABACUS_DATA, SYNC_NINJA_DATA
        }

        public enum EntryCollectionType {
            TRIP
        }

        /**
         * Values stored by name under abacusType.
         */
        public enum AbacusCollection {
            SYNC_EXPENSES, SYNC_ACTIVITIES, SYNC_INOUT, SYNC_ABSENCES, DOWNLOAD_SETTINGS
        }

        /**
         * Values stored by name under ninjaType.
         */
        public enum NinjaCollection {
            DOWNLOAD_ADDRESSES, DOWNLOAD_CREDIT_CARDS, DOWNLOAD_BASE_INFO, DOWNLOAD_PRODUCT_SERVICES, DOWNLOAD_TRANSACTIONS, DOWNLOAD_ACTIVITY_TYPES,
            UPLOAD_EXPENSES, SYNC_INOUT, SYNC_ACTIVITIES
        }

        /**
         * Keys used in an operation's params map; their values are always strings, with enums
         * stored by name and Parcelables hex-encoded.
         */
        public static final String EXTRA_ENUMERATION = "enumeration";
        public static final String EXTRA_ENUMERATOR_ID = "enumeratorId";
        public static final String EXTRA_ENTRY_COLLECTION_TYPE = "entryCollectionType";
        public static final String EXTRA_HANDLER_CLASS = "handlerClass";
        public static final String EXTRA_HANDLER_EXTRAS = "handlerExtras";
        public static final String EXTRA_ABACUS_TYPE = "abacusType";
        public static final String EXTRA_ITEM_ID = "itemId";
        public static final String EXTRA_NINJA_TYPE = "ninjaType";
        public static final String EXTRA_PARENT_ID = "parentId";
        public static final String EXTRA_ITEM_FILTER = "itemFilter";
        public static final String EXTRA_DATE_FROM = "dateFrom";
        public static final String EXTRA_DATE_TO = "dateTo";

        private Type type;

        /**
         * TreeMap keeps keys sorted, so two operations with the same params give the same JSON and
         * toString output whatever order the params were put in.
         */
        private TreeMap<String, String> params = new TreeMap<>();

        /**
         * Used by deepCopy to build an empty operation before filling in its type and params.
         */
        public Operation() {
        }

        public Operation(Type type) {
            this.type = type;
        }

        /**
         * Keeps a reference to the passed map rather than copying it, so later changes to that map
         * also change this operation.
         */
        public Operation(Type type, TreeMap<String, String> params) {
            this.type = type;
            this.params = params;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public Type getType() {
            return this.type;
        }

        public TreeMap<String, String> getParams() {
            return params;
        }

        public Operation putParam(String key, String value) {
            // The map may have been set to null through the three-argument constructor, or by Gson
            // reading a null value, so it is recreated before the put.
            if (params == null) {
                params = new TreeMap<>();
            }
            params.put(key, value);
            return this;
        }

        @Override
        public boolean equals(Object o) {
            // Compares the runtime class as well, so an instance of a subclass never equals a
            // plain Operation.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Operation operation = (Operation) o;
            // Two operations are equal when their types match and their param maps hold the same
            // keys and values, including keys mapped to null.
            return Objects.equals(type, operation.type) &&
                    Objects.equals(params, operation.params);
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals. This keeps the hash-based set in SyncRequest
            // consistent, as long as an operation is not changed while it is in the set.
            return Objects.hash(type, params);
        }

        public Operation deepCopy() {
            Operation deepCopy = new Operation();
            deepCopy.type = this.type;
            // A new TreeMap with the same entries, so putParam on the copy leaves the source
            // unchanged; the string values themselves are immutable.
            deepCopy.params = (this.params != null ? new TreeMap<>(this.params) : null);
            return deepCopy;
        }

        @Override
        public String toString() {
            // The type is printed under the label "name", followed by the params in key order.
            return "Operation{" +
                    "name=" + type +
                    ", params=" + params +
                    '}';
        }
    }
}
