/*
 * Validates locally stored items for an account against the v4 entry rules and supplies field
 * constraints, field translations and a field-name mapping. init builds a reusable enumerator
 * query and a constraint-load callback that reads constraints and user-field definitions from the
 * local database. Every schema-based method passes that callback to EntryValidatorV4, so init must
 * run before them, since the callback and query stay null until then. The public validate first
 * checks attachment files and returns early for some item types. It then branches on account type:
 * Abacus items get schema validation built from an Entry that dbToEntryMapper creates, and
 * AbaNinja items get fixed field checks.
 */
package ch.abacus.android.abaclik2.api.clik.v4;

import android.content.Context;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.api.ValidationResult;
import ch.abacus.android.abaclik2.api.clik.AccountApiHelper;
import ch.abacus.android.abaclik2.api.clik.v4.sync.mapper.DBToEntryMapper;
import ch.abacus.android.abaclik2.api.clik.v4.sync.mapper.DBToEnumeratorMapper;
import ch.abacus.android.abaclik2.api.clik.v4.sync.mapper.EnumeratorToDBMapper;
import ch.abacus.android.abaclik2.application.AbaClikApplicationProperties;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemProperty;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.gson.GsonUtils;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.TextUtils2;
import ch.abacus.api.gen.clik.v4.client.retrofit2.handler.JSON;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.AbsenceType;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.ActivityType;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Entry;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EnumeratorConstraints;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.InputFormat;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.JSONSchema;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.UserFieldDefinition;
import ch.abacus.api.impl.clik.v4.client_retrofit2.util.ApiUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.zerocopy.json.schema.document.SchemaReference;
import io.zerocopy.json.validator.SchemaViolation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.koin.java.KoinJavaComponent;

public class ApiHelperV4 extends AccountApiHelper {

    private static final String TAG = ApiHelperV4.class.getName();

    public AbaCliKPreferenceManager preferenceManager = KoinJavaComponent.get(AbaCliKPreferenceManager.class);
    public AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
    public Gson gson = KoinJavaComponent.get(Gson.class);
    public AbaClikApplicationProperties applicationProperties = KoinJavaComponent.get(AbaClikApplicationProperties.class);
    public DaoSession daoSession = KoinJavaComponent.get(DaoSession.class);
    public FileStore fileStore = KoinJavaComponent.get(FileStore.class);
    public ItemManager itemManager = KoinJavaComponent.get(ItemManager.class);
    public EnumeratorToDBMapper enumeratorToDBMapper = KoinJavaComponent.get(EnumeratorToDBMapper.class);
    public DBToEntryMapper dbToEntryMapper = KoinJavaComponent.get(DBToEntryMapper.class);
    public DBToEnumeratorMapper dbToEnumeratorMapper = KoinJavaComponent.get(DBToEnumeratorMapper.class);
    public AbaClikNotificationManager notificationManager = KoinJavaComponent.get(AbaClikNotificationManager.class);

    EntryValidatorV4 entryValidator = KoinJavaComponent.get(EntryValidatorV4.class);
    /**
     * Created in init and passed to every EntryValidatorV4 call; it is null until init has run.
     */
    private ApiUtils.ConstraintLoadCallback schemaLoadCallback;
    /**
     * Has three positional parameters: 0 is the account id, 1 is the enumerator type id, 2 is the
     * remote id.
     */
    private Query<Enumerator> qEnumeratorByRemoteId;

    /**
     * Built from the generated client's JSON configuration and used in place of the injected gson
     * field to parse stored constraint and extras JSON into API model classes.
     */
    public final static Gson API_GSON = JSON.createGson().create();

    public ApiHelperV4(Long accountId) {
        super(accountId);
    }

    @Override
    public void init() {
        // The eq(null) values are placeholders; each call replaces them by index, in the order
        // these where clauses are added.
        QueryBuilder<Enumerator> qb = daoSession.getEnumeratorDao().queryBuilder();
        qb.where(EnumeratorDao.Properties.AccountId.eq(null));
        qb.where(EnumeratorDao.Properties.Type.eq(null));
        qb.where(EnumeratorDao.Properties.RemoteId.eq(null));
        qEnumeratorByRemoteId = qb.build();

        schemaLoadCallback = new ApiUtils.ConstraintLoadCallback() {

            @Override
            public EnumeratorConstraints loadConstraints(EnumerationType type, String id) {

                // Without an account id or an enumerator id, no query runs and an empty
                // constraints object is returned.
                if (accountId != null && id != null) {
                    // forCurrentThread lets the shared query be used from whichever thread calls
                    // the callback; uniqueOrThrow throws when no stored enumerator matches.
                    Enumerator qResult = qEnumeratorByRemoteId.forCurrentThread()
                            .setParameter(0, accountId)
                            .setParameter(1, enumeratorToDBMapper.convertType(type).id)
                            .setParameter(2, id)
                            .uniqueOrThrow();
                    // The constraints column holds the JSON form of EnumeratorConstraints.
                    return API_GSON.fromJson(qResult.getConstraints(), EnumeratorConstraints.class);
                } else {
                    return new EnumeratorConstraints();
                }
            }

            @Override
            public UserFieldDefinition loadUserFieldDefinition(String id) {
                if (accountId != null && id != null) {
                    Enumerator qResult = qEnumeratorByRemoteId.forCurrentThread()
                            .setParameter(0, accountId)
                            .setParameter(1, Enumerator.Type.USERFIELD_DEFINITION.id)
                            .setParameter(2, id)
                            .uniqueOrThrow();
                    UserFieldDefinition definition = new UserFieldDefinition();
                    // The schema is read from the "schema" key of the stored extras JSON; the
                    // remote id is used as both id and customId.
                    JsonObject jsonObject = API_GSON.fromJson(qResult.getExtras(), JsonObject.class);
                    definition.setSchema(GsonUtils.optJsonObject(API_GSON, jsonObject,
                            JSONSchema.class, "schema"));
                    definition.setId(id);
                    definition.setCustomId(id);
                    definition.setType(EnumerationType.USERFIELD_DEFINITION);
                    definition.setLabel(qResult.getLabel());
                    return definition;
                } else {
                    return new UserFieldDefinition();
                }
            }
        };
    }

    @Override
    public void appendValidationErrorMessage(Context context, StringBuilder sb, Collection<SchemaViolation> validationErrors) {
        List<String> errorPropertyNames = new ArrayList<>();
        // Fills errorPropertyNames from the violations, using the callback for lookups, and then
        // writes them into sb as a bullet list.
        entryValidator.flattenValidationErrors(context, schemaLoadCallback, errorPropertyNames, validationErrors);
        TextUtils2.appendBulletList(sb, errorPropertyNames);
    }

    @Override
    public void validate(Item item, List<ItemProperty> properties,
                         int flags, ValidationResult result) {
        // Converts the stored item and its properties into the API Entry model that the validator
        // checks.
        Entry entry = dbToEntryMapper.createEntry(itemManager, item, properties, false);

        try {
            // Bit value 4 of flags is passed on as a boolean option; any exception is rethrown
            // unchecked, so a validation failure aborts the caller.
            entryValidator.validateEntry(result, entry,(flags & 4) != 0,
                    schemaLoadCallback);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public ItemManager.ConstraintMap getItemConstraints(Item item) {
        // Only items with an account and a type that maps to a v4 entry type get schema
        // constraints; all others get an empty map.
        if (item.getAccount() != null && dbToEntryMapper.convertTypeOrNull(item.getTypeEnum()) != null) {
            SchemaReference schemaReference = null;
            try {
                Entry entry = dbToEntryMapper.createEntry(itemManager, item, false);
                schemaReference = entryValidator.loadMergedSchema(entry, schemaLoadCallback);
            } catch (Exception e) {
                e.printStackTrace();
                AbaLog.Companion.e(TAG, "failed to load schemas", e);
            }
            return entryValidator.getItemConstraints(schemaReference);
        }
        return new ItemManager.ConstraintMap();
    }

    @Override
    public CharSequence getPropertyTranslation(Context context, String fieldName) {
        return EntryValidatorV4.getPropertyTranslation(context,
                schemaLoadCallback, fieldName);
    }

    @Override
    public ValidationResult validate(Context context, Item item, int flags) {
        // Passes null properties, which are forwarded to dbToEntryMapper.createEntry in the schema
        // path.
        return validate(context, item, null, flags);
    }

    @Override
    public ValidationResult validate(Context context, Item item,
                                     List<ItemProperty> properties,
                                     int flags) {
        // In test mode with the preference set, validation is skipped entirely and no errors are
        // saved.
        if (applicationProperties.TEST_MODE && preferenceManager.getBoolean(R.string.pref_key_disable_validation, false)) {
            return new ValidationResult();
        }

        ValidationResult result = new ValidationResult();

        // always verify if attachment file exists
        for (Attachment attachment : item.getAttachments()) {
            // Signed PDFs are not checked; the loop stops at the first missing file, so at most
            // one corrupt-attachment error is added.
            if (attachment.getTypeEnum() != Attachment.Type.SIGNED_PDF) {
                File file = fileStore.getAttachmentFile(attachment);
                if (!file.isFile()) {
                    result.schemaViolations.add(validationError(context, R.string.validation_error_corrupt_attachments));
                    break;
                }
            }
        }
        // IN_OUT and trip-day items return a fresh empty result, which drops any attachment error
        // found above; DEEPBOX keeps it and also needs an attachment or a non-blank comment; other
        // types continue below.
        switch (item.getTypeEnum()) {
            case IN_OUT:
            case TRIP_DAY_SEPARATOR:
            case TRIP_DAY_SUMMARY:
                return new ValidationResult();
            case DEEPBOX:
                if (item.getAttachments().isEmpty() && StringUtils.isNullOrBlank(item.getComment())) {
                    result.schemaViolations.add(validationError(context, R.string.validation_error_require_attachment_or_comment));
                }
                return result;
        }
        if (item.getAccount() != null && item.getAccount().getTypeEnum() == AbaCliKAccount.Type.ABACUS) {
            if (item.getAccount() != null && item.getAccount().getTypeEnum() == AbaCliKAccount.Type.ABACUS) {
                // Appends schema violations into the same result that already holds any attachment
                // error.
                validate(item, properties, flags, result);
            }
            // flag bit 1 requests persisting the validation errors
            if ((flags & 1) != 0) {
                itemManager.saveValidationErrors(context, item, result.schemaViolations);
            }
        } else if (item.getAccount() != null && item.getAccount().getTypeEnum() == AbaCliKAccount.Type.ABANINJA) {
            // AbaNinja errors are saved whatever the flags are; items with no account or another
            // account type return the result unsaved.
            result = setNinjaValidation(result, item, context);
            itemManager.saveValidationErrors(context, item, result.schemaViolations);
        }
        return result;
    }

    /**
     * Adds violations to the given result and returns it, except that IN_OUT returns a new empty
     * result.
     */
    private ValidationResult setNinjaValidation(ValidationResult result, Item item, Context context) {

        switch (item.getTypeEnum()) {
            case IN_OUT:
                return new ValidationResult();

            case ACTIVITY:
                // Timesheet activities only need an activity type; the duration checks below are
                // skipped for them.
                if (item.getTimesheet()) {
                    // validate timesheet requires activity type fill only
                    if (item.getActivityTypeId() == null) {
                        result.schemaViolations.add(validationError(context, R.string.validation_ninja_no_activity));
                    }
                    return result;
                }
                else {
                    if (item.getActivityTypeId() == null) {
                        result.schemaViolations.add(validationError(context, R.string.validation_ninja_no_activity));
                    }
                    // Quantity is compared against millisecond values; 0 adds both this error and
                    // the minimum-duration error, while null adds only this one.
                    if (item.getQuantity() == null || item.getQuantity() == 0) {
                        result.schemaViolations.add(validationError(context, R.string.validation_ninja_no_duration));
                    }
                    // Below 60000 ms (one minute), for example 30000, adds the minimum-duration
                    // error.
                    if (item.getQuantity() != null && item.getQuantity() < 60000) {
                        result.schemaViolations.add(validationError(context, R.string.timer_error_min_duration));
                    }
                    // for action we have to check the current unit
                    Unit currentUnit = itemManager.getCurrentUnit(item);
                    // With an hour unit, more than 86,400,000 ms (24 hours) is too long.
                    if (currentUnit.getType() == Unit.Type.H && item.getQuantity() != null && item.getQuantity() > TimeUnit.HOURS.toMillis(24)) {
                        result.schemaViolations.add(validationError(context, R.string.validation_ninja_duration_to_long));
                    }
                    // A quantity of -1 is below 60000 too, so it also gets the minimum-duration
                    // error; with an hour unit it yields two errors.
                    if (currentUnit.getType() == Unit.Type.H && item.getQuantity() != null && item.getQuantity() == -1) {
                        result.schemaViolations.add(validationError(context, R.string.validation_ninja_end_before_start));
                    }
                    return result;
                }
            default:
                return result;
        }
    }

    @Override
    public Map<String, String> getItemPropertyMapping() {
        return ITEM_PROPERTY_MAPPING;
    }

    /**
     * Filled by the instance initializer below and wrapped unmodifiable; with the current
     * constants each key maps to an identical string.
     */
    private final Map<String, String> ITEM_PROPERTY_MAPPING;
    {
        Map<String, String> m = new HashMap<String, String>();
        m.put(EntryProperties.PROJECT, "project");
        m.put(EntryProperties.WORK_PACKAGE, "workPackage");
        m.put(EntryProperties.ACTIVITY_TYPE, "activityType");
        m.put(EntryProperties.EXPENSE_TYPE, "expenseType");
        m.put(EntryProperties.START, "start");
        m.put(EntryProperties.END, "end");
        m.put(EntryProperties.DATE_TIME, "dateTime");
        m.put(EntryProperties.LOCATION, "location");
        m.put(EntryProperties.COMMENT, "comment");
        m.put(EntryProperties.INTERNAL_COMMENT, "internalComment");
        m.put(EntryProperties.EXTERNAL_COMMENT, "externalComment");
        m.put(EntryProperties.PAYMENT_MEDIUM, "paymentMedium");
        m.put(EntryProperties.AMOUNT, "amount");
        m.put(EntryProperties.QUANTITY, "quantity");
        m.put(EntryProperties.ATTACHMENTS, "attachments");
        m.put(EntryProperties.TRIP_NAME, "tripName");
        m.put(EntryProperties.TARIFF, "tariff");
        ITEM_PROPERTY_MAPPING = Collections.unmodifiableMap(m);
    }

    @Override
    public boolean isTimeSpanType(Enumerator type) {
        // The local enumerator is converted to the remote model; activity and absence types with
        // RANGE input count as time spans, and any other type returns false.
        ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator remoteType = dbToEnumeratorMapper.toEnumerator(type);

        if (remoteType instanceof ActivityType) {
            return ((ActivityType) remoteType).getInputFormat() == InputFormat.RANGE;
        } else if (remoteType instanceof AbsenceType) {
            return ((AbsenceType) remoteType).getInputFormat() == InputFormat.RANGE;
        } else {
            return false;
        }
    }

    /**
     * The message is resolved with the context right away and stored as non-localized text, so it
     * keeps the language active at validation time.
     */
    private SchemaViolation validationError(Context context, int resId, Object... formatArgs) {
        SchemaViolation violation = new SchemaViolation();
        violation.nonLocalizedMessage(context.getString(resId, formatArgs));
        return violation;
    }

    /**
     * Returns null if init has not been called yet.
     */
    public ApiUtils.ConstraintLoadCallback getSchemaLoadCallback() {
        return schemaLoadCallback;
    }

}
