/*
 * Validates local items and answers schema questions for accounts that use the v3 entry API.
 * Dependencies are pulled from Koin as fields initialise, and init() must run before use because
 * it builds the enumerator query and the constraint-load callback that validation, constraint
 * lookup, translations and error messages all hand to EntryValidatorV3. validate(Context, ...)
 * first checks attachment files and item-type rules, then, for Abacus accounts, converts the item
 * to a v3 Entry and validates it against schemas, while AbaNinja accounts get a fixed set of field
 * checks. The callback answers schema lookups by reading enumerator rows stored in the local
 * database.
 */
package ch.abacus.android.abaclik2.api.clik.v3;

import android.content.Context;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.api.ValidationResult;
import ch.abacus.android.abaclik2.api.clik.AccountApiHelper;
import ch.abacus.android.abaclik2.api.clik.ItemProperties;
import ch.abacus.android.abaclik2.api.clik.v3.sync.mapper.DBToEntryMapper;
import ch.abacus.android.abaclik2.api.clik.v3.sync.mapper.DBToEnumeratorMapper;
import ch.abacus.android.abaclik2.api.clik.v3.sync.mapper.EnumeratorToDBMapper;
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
import ch.abacus.api.gen.clik.v3.client.retrofit2.handler.JSON;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.AbsenceType;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.ActivityType;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Entry;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EnumeratorConstraints;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.InputFormat;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.JSONSchema;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.UserFieldDefinition;
import ch.abacus.api.impl.clik.v3.client_retrofit2.util.ApiUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.zerocopy.json.schema.document.SchemaReference;
import io.zerocopy.json.validator.SchemaViolation;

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

public class ApiHelperV3 extends AccountApiHelper {
    private static final String TAG = ApiHelperV3.class.getName();
    /**
     * Each dependency is resolved from Koin while the instance is being constructed, so Koin must
     * already be started when an ApiHelperV3 is created.
     */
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
    EntryValidatorV3 entryValidator = KoinJavaComponent.get(EntryValidatorV3.class);
    /**
     * Built once in init() with three positional parameters, in this order: account id, enumerator
     * type id, remote id.
     */
    private Query<Enumerator> qEnumeratorByRemoteId;
    /**
     * Null until init() runs; every EntryValidatorV3 call in this class receives it.
     */
    private ApiUtils.ConstraintLoadCallback schemaLoadCallback;
    /**
     * Gson set up by the generated v3 client's JSON handler, used to parse the constraint and
     * extras JSON stored on Enumerator rows into generated model classes.
     */
    public static final Gson API_GSON = JSON.createGson().create();

    /**
     * Maps item property keys to v3 entry property keys; each pair listed holds identical strings,
     * and keys not listed have no entry counterpart.
     */
    private static final Map<String, String> ITEM_PROPERTY_MAPPING;

    static {
        Map<String, String> m = new HashMap<>();
        m.put(ItemProperties.PROJECT, EntryProperties.PROJECT);
        m.put(ItemProperties.WORK_PACKAGE, EntryProperties.WORK_PACKAGE);
        m.put(ItemProperties.ACTIVITY_TYPE, EntryProperties.ACTIVITY_TYPE);
        m.put(ItemProperties.EXPENSE_TYPE, EntryProperties.EXPENSE_TYPE);
        m.put(ItemProperties.START, EntryProperties.START);
        m.put(ItemProperties.END, EntryProperties.END);
        m.put(ItemProperties.DATE_TIME, EntryProperties.DATE_TIME);
        m.put(ItemProperties.LOCATION, EntryProperties.LOCATION);
        m.put(ItemProperties.COMMENT, EntryProperties.COMMENT);
        m.put(ItemProperties.INTERNAL_COMMENT, EntryProperties.INTERNAL_COMMENT);
        m.put(ItemProperties.EXTERNAL_COMMENT, EntryProperties.EXTERNAL_COMMENT);
        m.put(ItemProperties.PAYMENT_MEDIUM, EntryProperties.PAYMENT_MEDIUM);
        m.put(ItemProperties.AMOUNT, EntryProperties.AMOUNT);
        m.put(ItemProperties.QUANTITY, EntryProperties.QUANTITY);
        m.put(ItemProperties.ATTACHMENTS, EntryProperties.ATTACHMENTS);
        m.put(ItemProperties.TRIP_NAME, EntryProperties.TRIP_NAME);
        m.put(ItemProperties.TARIFF, EntryProperties.TARIFF);

        // Wrapped read-only because the same static map is returned to every caller of
        // getItemPropertyMapping.
        ITEM_PROPERTY_MAPPING = Collections.unmodifiableMap(m);
    }

    public ApiHelperV3(Long accountId) {
        super(accountId);
    }

    @Override
    public void init() {
        // The where values are placeholders; each call fills them through setParameter 0, 1 and 2,
        // in the order the clauses are added.
        QueryBuilder<Enumerator> qb = daoSession.getEnumeratorDao().queryBuilder();
        qb
                .where(EnumeratorDao.Properties.AccountId.eq(null))
                .where(EnumeratorDao.Properties.Type.eq(null))
                .where(EnumeratorDao.Properties.RemoteId.eq(null));
        qEnumeratorByRemoteId = qb.build();


        // Answers schema lookups from the validator with rows already stored for this account.
        schemaLoadCallback = new ApiUtils.ConstraintLoadCallback() {
            @Override
            public EnumeratorConstraints loadConstraints(EnumerationType enumeratorType, String customId) {
                // With no account or no id there is nothing to look up, so empty constraints are
                // returned without touching the database.
                if (accountId == null || customId == null) {
                    return new EnumeratorConstraints();
                }
                // forCurrentThread gives each thread its own copy of the query, so concurrent
                // lookups do not overwrite each other's parameters; uniqueOrThrow throws when no
                // stored enumerator matches.
                Enumerator qResult = qEnumeratorByRemoteId.forCurrentThread()
                        .setParameter(0, accountId)
                        .setParameter(1, enumeratorToDBMapper.convertType(enumeratorType).id)
                        .setParameter(2, customId)
                        .uniqueOrThrow();

                return API_GSON.fromJson(qResult.getConstraints(), EnumeratorConstraints.class);
            }

            @Override
            public UserFieldDefinition loadUserFieldDefinition(String customId) {
                if (accountId == null || customId == null) {
                    return new UserFieldDefinition();
                }
                // The type parameter is fixed to user-field definitions, and customId is looked up
                // as the remote id.
                Enumerator qResult = qEnumeratorByRemoteId.forCurrentThread()
                        .setParameter(0, accountId)
                        .setParameter(1, Enumerator.Type.USERFIELD_DEFINITION.id)
                        .setParameter(2, customId)
                        .uniqueOrThrow();

                UserFieldDefinition result = new UserFieldDefinition();
                // The schema is read from the "schema" member of the row's stored extras JSON; the
                // label comes from the row itself, and the id and customId are both set to the
                // requested id.
                JsonObject extras = API_GSON.fromJson(qResult.getExtras(), JsonObject.class);
                result.schema(GsonUtils.optJsonObject(API_GSON, extras, JSONSchema.class, "schema"));
                result.id(customId).customId(customId).type(EnumerationType.USERFIELD_DEFINITION)
                        .label(qResult.getLabel());
                return result;
            }
        };
    }

    @Override
    public void appendValidationErrorMessage(Context activity, StringBuilder message, Collection<SchemaViolation> schemaViolations) {
        List<String> errors = new ArrayList<>();
        entryValidator.flattenValidationErrors(activity, schemaLoadCallback, errors, schemaViolations);
        TextUtils2.appendBulletList(message, errors);
    }

    @Override
    public void validate(Item item, List<ItemProperty> itemProperties, int flags, ValidationResult result) {
        Entry entry = dbToEntryMapper.createEntry(itemManager, item, itemProperties, false);
        try {
            boolean checkUserFields = (flags & 4) != 0;
            entryValidator.validateEntry(result, entry, checkUserFields, schemaLoadCallback);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public ApiUtils.ConstraintLoadCallback getSchemaLoadCallback() {
        return schemaLoadCallback;
    }


    @Override
    public ItemManager.ConstraintMap getItemConstraints(Item item) {
        // Items without an account, or whose type has no v3 entry counterpart, get an empty
        // constraint map.
        if (item.getAccount() == null ||
                dbToEntryMapper.convertTypeOrNull(item.getTypeEnum()) == null) {
            return new ItemManager.ConstraintMap();
        }

        // If building the entry or loading schemas fails, the error is logged and merged stays
        // null; that null is still passed to getItemConstraints.
        SchemaReference merged = null;
        try {
            Entry entry = dbToEntryMapper.createEntry(itemManager, item, false);
            merged = entryValidator.loadMergedSchema(entry, getSchemaLoadCallback());
        } catch (Exception e) {
            e.printStackTrace();
            AbaLog.Companion.e(TAG, "failed to load schemas", e);
        }
        return entryValidator.getItemConstraints(merged);
    }

    @Override
    public CharSequence getPropertyTranslation(Context context, String property) {
        return EntryValidatorV3.getPropertyTranslation(context, schemaLoadCallback, property);
    }

    @Override
    public ValidationResult validate(Context context, Item item, int flags) {
        return validate(context, item, null, flags);
    }

    @Override
    public ValidationResult validate(Context context, Item item, List<ItemProperty> properties, int flags) {

        // Only in test mode can a preference switch off validation, returning an empty result.
        if (applicationProperties.TEST_MODE &&
                preferenceManager.getBoolean(R.string.pref_key_disable_validation, false)) {
            return new ValidationResult();
        }

        ValidationResult result = new ValidationResult();

        // At most one corrupt-attachment error is added, because the loop stops at the first
        // attachment whose file is missing; signed PDFs are not checked for a file.
        for (Attachment attachment : item.getAttachments()) {
            if (attachment.getTypeEnum() != Attachment.Type.SIGNED_PDF &&
                    !fileStore.getAttachmentFile(attachment).isFile()) {
                result.schemaViolations.add(validationError(context, R.string.validation_error_corrupt_attachments));
                break;
            }
        }

        switch (item.getTypeEnum()) {
            // Deepbox items need an attachment or a non-blank comment and return here, keeping any
            // attachment error found above.
            case DEEPBOX:
                if (item.getAttachments().isEmpty() && StringUtils.isNullOrBlank(item.getComment())) {
                    result.schemaViolations.add(validationError(context, R.string.validation_error_require_attachment_or_comment));
                }
                return result;
            // These types return a fresh empty result, which also drops any attachment error
            // collected above.
            case IN_OUT:
            case TRIP_DAY_SEPARATOR:
            case TRIP_DAY_SUMMARY:
                // no validation
                return new ValidationResult();
        }

        // Only check Abacus entries
        if (item.getAccount() != null && item.getAccount().getTypeEnum() == AbaCliKAccount.Type.ABACUS) {

            if (item.getAccount() == null ||
                    item.getAccount().getTypeEnum() != AbaCliKAccount.Type.ABACUS) {
            } else {
                // Schema validation of the converted entry, adding violations to result.
                validate(item, properties, flags, result);
            }

            // Bit 1 of flags persists the errors on the item; flags 5 both persists them and
            // checks user fields.
            if ((flags & 1) != 0) {
                itemManager.saveValidationErrors(context, item, result.schemaViolations);
            }
        } else if (item.getAccount() != null && item.getAccount().getTypeEnum() == AbaCliKAccount.Type.ABANINJA) {
            // AbaNinja errors are saved whatever the flags; items with no account or another
            // account type return only the attachment error, if any.
            result = setNinjaValidation(result, item, context);
            itemManager.saveValidationErrors(context, item, result.schemaViolations);
        }

        return result;
    }

    /**
     * used for ninja validation
     */
    private ValidationResult setNinjaValidation(ValidationResult result, Item item, Context context) {
        // only validate effort recording entries and type activity
        switch (item.getTypeEnum()) {
            // Only activities are checked; every other type leaves result as it came in.
            case IN_OUT:
                return new ValidationResult();
            // Timesheet activities only need an activity type; other activities also need a
            // quantity, treated as milliseconds.
            case ACTIVITY:
                if (item.getTimesheet()) {
                    if (item.getActivityTypeId() == null) {
                        result.schemaViolations.add(validationError(context, R.string.validation_ninja_no_activity));
                    }
                    return result;
                } else {
                    if (item.getActivityTypeId() == null) {
                        result.schemaViolations.add(validationError(context, R.string.validation_ninja_no_activity));
                    }
                    // A quantity of 0 triggers both this error and the one-minute minimum below,
                    // since 0 < 60000.
                    if (item.getQuantity() == null || item.getQuantity() == 0) {
                        result.schemaViolations.add(validationError(context, R.string.validation_ninja_no_duration));
                    }
                    // 60000 ms is one minute; a quantity of 30000 is rejected here.
                    if (item.getQuantity() != null && item.getQuantity() < 60000) {
                        result.schemaViolations.add(validationError(context, R.string.timer_error_min_duration));
                    }
                    Unit unit = itemManager.getCurrentUnit(item);
                    // The 24-hour cap, 86,400,000 ms, applies only when the item's current unit is
                    // hours.
                    if (unit.getType() == Unit.Type.H &&
                            item.getQuantity() != null && item.getQuantity() > TimeUnit.HOURS.toMillis(24)) {
                        result.schemaViolations.add(validationError(context, R.string.validation_ninja_duration_to_long));
                    }
                    // A quantity of -1 with an hours unit adds this error, and also the one-minute
                    // error above, since -1 < 60000.
                    if (unit.getType() == Unit.Type.H &&
                            item.getQuantity() != null && item.getQuantity() == -1) {
                        result.schemaViolations.add(validationError(context, R.string.validation_ninja_end_before_start));
                    }
                    return result;
                }
        }
        return result;
    }

    @Override
    public Map<String, String> getItemPropertyMapping() {
        return ITEM_PROPERTY_MAPPING;
    }

    @Override
    public boolean isTimeSpanType(Enumerator dBEntity) {
        ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator data = dbToEnumeratorMapper.toEnumerator(dBEntity);

        if (data instanceof ActivityType) {
            ActivityType type = (ActivityType) data;
            return (type.getInputFormat() == InputFormat.RANGE);
        } else if (data instanceof AbsenceType) {
            AbsenceType type = (AbsenceType) data;
            return (type.getInputFormat() == InputFormat.RANGE);
        } else {
            return false;
        }
    }

    /**
     * Builds a violation whose message is the string resource id formatted with args in the
     * caller's context.
     */
    private SchemaViolation validationError(Context context, int id, Object... args) {
        SchemaViolation schemaViolation = new SchemaViolation();
        schemaViolation.nonLocalizedMessage(context.getString(id, args));
        return schemaViolation;
    }
}
