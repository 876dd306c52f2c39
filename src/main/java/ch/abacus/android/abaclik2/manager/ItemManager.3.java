package ch.abacus.android.abaclik2.manager;
import android.database.sqlite.SQLiteDoneException;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import ch.abacus.android.abaclik2.activity.activity.ItemPropertyComponentAdapter;
import ch.abacus.android.abaclik2.activity.activity.LabelledEnumerator;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemProperty;
import ch.abacus.android.abaclik2.data.ItemPropertyDao;
import ch.abacus.android.abaclik2.data.TimeSpan;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abaclik2.persistence.filter.internal.RawStatementBuilder;
import ch.abacus.android.lib.util.Objects2;
import ch.abacus.android.lib.viewmodel.forms.PropertyDefinition;
import ch.abacus.android.message.LogMessage;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.JSONSchema;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.zerocopy.json.schema.JsonSchemaV7;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.greenrobot.greendao.query.QueryBuilder;

import static ch.abacus.android.abaclik2.api.clik.ApiHelper.castScalar;
import static ch.abacus.android.lib.gson.GsonUtils.optAbstractJsonObject;
import static ch.abacus.android.lib.gson.GsonUtils.optJsonObject;
import static com.google.gson.reflect.TypeToken.getParameterized;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.util.Arrays.asList;

public class ItemManager {

    private static final String TAG;

    private final DaoSession daoSession;

    private final SupportSQLiteDatabase db;

    private final Gson gson;

    private final FileStore fileStore;

    private final AbaClikNotificationManager notificationManager;

    public LinkedHashMap<String, PropertyDefinition<Serializable>> loadUserFieldPropertyDefinitions(AbaCliKAccount account, Item.Type type, List<Enumerator> entrySchemas) {
        LinkedHashMap<String, PropertyDefinition<Serializable>> containerSpecificPropertyDefinitions = new LinkedHashMap<>();
        if (entrySchemas == null) {
            return null;
        }
        // This removes nulls from the caller's list in place, so the list must be modifiable. If
        // it is empty afterwards, null is returned rather than an empty map.
        Iterables.removeIf(entrySchemas, Predicates.isNull());
        if (entrySchemas.isEmpty()) {
            return null;
        }
        Set<String> userFieldRemoteIds = new HashSet<>();
        Set<String> mandatoryUserFieldRemoteIds = new HashSet<>();
        for (Enumerator entrySchema : entrySchemas) {
            entrySchema = resolveLinks(entrySchema, account);
            // An entry schema with no account id is accepted. One that belongs to another account
            // aborts the whole load.
            if (entrySchema.getAccountId() != null && !entrySchema.getAccountId().equals(account.getId())) {
                throw new IllegalArgumentException();
            }
            JsonObject entrySchemaJs = gson.fromJson(entrySchema.getConstraints(), JsonObject.class);
            if (entrySchemaJs == null) {
                continue;
            }
            // Constraints come in two shapes. One is an "entrySchemas" object keyed by item type
            // id. The other is a single "entrySchema" that applies to every type.
            if (entrySchemaJs.has("entrySchemas")) {
                JsonObject entrySchemas_ = optJsonObject(gson, entrySchemaJs, JsonObject.class, "entrySchemas");
                if (entrySchemas_ == null) {
                    continue;
                }
                for (Map.Entry<String, JsonElement> entry : entrySchemas_.entrySet()) {
                    String type_ = entry.getKey();
                    // Keys are decimal strings, so type id 3 matches only the key "3".
                    if (!Integer.toString(type.id).equals(type_)) {
                        continue;
                    }
                    JsonObject entrySchemaItem = entry.getValue().getAsJsonObject();
                    JsonObject properties = optJsonObject(gson, entrySchemaItem, JsonObject.class, "properties", "userFields", "properties");
                    JsonArray required = optJsonObject(gson, entrySchemaItem, JsonArray.class, "properties", "userFields", "required");
                    if (properties != null) {
                        userFieldRemoteIds.addAll(properties.keySet());
                    }
                    if (required != null) {
                        // Required ids are also added to the lookup set, so a field listed only
                        // under "required" still gets a definition.
                        for (JsonElement jsonElement : required) {
                            userFieldRemoteIds.add(jsonElement.getAsString());
                            mandatoryUserFieldRemoteIds.add(jsonElement.getAsString());
                        }
                    }
                }
            } else {
                // This reads the same userFields paths as the keyed shape, one level down under
                // "entrySchema".
                JsonObject properties = optJsonObject(gson, entrySchemaJs, JsonObject.class, "entrySchema", "properties", "userFields", "properties");
                JsonArray required = optJsonObject(gson, entrySchemaJs, JsonArray.class, "entrySchema", "properties", "userFields", "required");
                if (properties != null) {
                    userFieldRemoteIds.addAll(properties.keySet());
                }
                if (required != null) {
                    for (JsonElement jsonElement : required) {
                        userFieldRemoteIds.add(jsonElement.getAsString());
                        mandatoryUserFieldRemoteIds.add(jsonElement.getAsString());
                    }
                }
            }
        }
        List<Enumerator> userFieldDefinitions;
        // The query is skipped when no ids were collected, which avoids running an IN () over an
        // empty set.
        if (!userFieldRemoteIds.isEmpty()) {
            QueryBuilder<Enumerator> qb = daoSession.getEnumeratorDao().queryBuilder();
            qb.where(EnumeratorDao.Properties.AccountId.eq(account.getId()));
            qb.where(EnumeratorDao.Properties.Type.eq(Enumerator.Type.USERFIELD_DEFINITION.id));
            qb.where(EnumeratorDao.Properties.RemoteId.in(userFieldRemoteIds));
            // Ordering by Index fixes the iteration order of the returned LinkedHashMap. Remote
            // ids with no local definition are silently absent.
            qb.orderAsc(EnumeratorDao.Properties.Index);
            userFieldDefinitions = qb.list();
        } else {
            userFieldDefinitions = Collections.emptyList();
        }
        for (Enumerator userFieldDefinition : userFieldDefinitions) {
            try {
                boolean mandatory = false;
                for (String mandatoryUserField : mandatoryUserFieldRemoteIds) {
                    if (mandatoryUserField.equals(userFieldDefinition.getRemoteId())) {
                        mandatory = true;
                    }
                }
                containerSpecificPropertyDefinitions.put(
                        userFieldDefinition.getRemoteId(),
                        (PropertyDefinition<Serializable>) createUserFieldPropertyDefinition(
                                userFieldDefinition.getRemoteId(),
                                Objects2.coalesce(userFieldDefinition.getLabel(), userFieldDefinition.getRemoteId()),
                                mandatory,
                                userFieldDefinition));
            } catch (Exception e) {
                // A broken definition is logged and left out, so one bad user field does not hide
                // the others.
                notificationManager.log(LogMessage.Level.ERROR, TAG, "failed to determine the user field property definition", e);
            }
        }
        return containerSpecificPropertyDefinitions;
    }

    /**
     * Throws when the user field has no schema, has no type, has a type other than string, number
     * or boolean, or has enum labels whose count differs from its enum values.
     */
    public PropertyDefinition<? extends Serializable> createUserFieldPropertyDefinition(String name, String label, @SuppressWarnings("SameParameterValue") boolean mandatory, Enumerator userField) throws Exception {
        if (userField.getTypeEnum() != Enumerator.Type.USERFIELD_DEFINITION) {
            throw new IllegalArgumentException();
        }
        if (label == null) {
            label = name;
        }
        JSONSchema schema = (JSONSchema) optAbstractJsonObject(gson, gson.fromJson(userField.getExtras(), JsonObject.class), JSONSchema.class, "$json", "schema");
        if (schema == null) {
            throw new Exception("the user field has no schema");
        }
        if (schema.getType() == null) {
            throw new Exception("the user field has no type");
        }
        PropertyDefinition p;
        switch (schema.getType()) {
            case STRING:
                p = new PropertyDefinition<>(
                        name,
                        label,
                        JsonSchemaV7.Type.STRING,
                        !mandatory,
                        schema.getMaxLength());
                break;
            case NUMBER:
                int integerDigits = -1;
                int fractionDigits = -1;
                // Digits are derived from the bounds. For minimum -999.5 and maximum 12345.25,
                // -999.5 gives 3 integer and 1 fraction digits, and 12345.25 gives 5 and 2. The
                // result is 5 integer and 2 fraction digits.
                for (BigDecimal bound : asList(schema.getMinimum(), schema.getMaximum())) {
                    if (bound == null) {
                        continue;
                    }
                    integerDigits = max(integerDigits, bound.precision() - bound.scale());
                    fractionDigits = max(fractionDigits, bound.scale());
                }
                if (schema.getMultipleOf() != null) {
                    // This can only narrow the fraction digits. With the values above and
                    // multipleOf 0.50, stripping gives 0.5 with scale 1, so fraction digits become
                    // min(2, 1) = 1. When neither bound is set, fraction digits are still -1 here,
                    // so multipleOf alone changes nothing.
                    fractionDigits = min(fractionDigits, schema.getMultipleOf().stripTrailingZeros().scale());
                }
                // Any negative result falls back to 9 digits. With no bounds at all the total
                // precision is 9 + 9 = 18.
                if (integerDigits < 0) {
                    integerDigits = 9;
                }
                if (fractionDigits < 0) {
                    fractionDigits = 9;
                }
                // Total precision is integer plus fraction digits, so 5 and 1 give precision 6
                // with scale 1.
                p = new PropertyDefinition<Serializable>(
                        name,
                        label,
                        JsonSchemaV7.Type.NUMBER,
                        !mandatory,
                        integerDigits + fractionDigits,
                        fractionDigits);
                break;
            case BOOLEAN:
                p = new PropertyDefinition<>(
                        name,
                        label,
                        JsonSchemaV7.Type.BOOLEAN,
                        !mandatory);
                break;
            default:
                throw new Exception("unsupported/unimplemented user field type: " + schema.getType());
        }
        // The default is cast to the scalar type chosen above, so it must be set after the switch.
        p.defaultValue = castScalar(p.type, schema.getDefault());
        List<Object> enum_ = schema.getEnum();
        List<String> enumLabels = (List<String>) optAbstractJsonObject(gson, gson.fromJson(userField.getExtras(), JsonObject.class),
                getParameterized(List.class, String.class).getType(), "$json", "enumLabels");
        if (enum_ != null) {
            p.enumeration = new LinkedHashSet<>();
            if (enumLabels != null && enumLabels.size() != enum_.size()) {
                throw new IllegalArgumentException("when specified, the enum label list must have the same length as the enum value list");
            }
            for (int i = 0; i < enum_.size(); i++) {
                Serializable value = (Serializable) enum_.get(i);
                // Without labels, each value's string form serves as its label.
                String label1 = enumLabels != null ? enumLabels.get(i) : castScalar(String.class, value);
                p.enumeration.add(new LabelledEnumerator(label1, value));
            }
        }
        return p;
    }

    /**
     * This returns an empty list when no values are given. The returned properties are not saved
     * here.
     */
    public List<ItemProperty> createItemProperties(Item item, Map<String, Serializable> userFieldValues) {
        List<ItemProperty> itemProperties = new ArrayList<>();
        if (userFieldValues == null) {
            return itemProperties;
        }
        // The item id is written into the SQL text, and only the property id is bound per row. The
        // statement therefore serves this item only.
        try (SupportSQLiteStatement queryItemPropertyId = db.compileStatement(
                new RawStatementBuilder()
                        .append("SELECT ").appendName(ItemPropertyDao.Properties.Id.columnName)
                        .append(" FROM ").appendName("ITEM_PROPERTY").append(' ').appendName("PROPERTY")
                        .append(" WHERE ").appendName("PROPERTY", ItemPropertyDao.Properties.ItemId.columnName)
                        .append(" = ").appendValue(item.getId())
                        .append(" AND ").appendName("PROPERTY", ItemPropertyDao.Properties.PropertyId.columnName)
                        .append(" = ?")
                        .toString()
        )) {
            // This is compiled once and rebound for each entry, rather than recompiled per value.
            try (SupportSQLiteStatement queryUserFieldDefinitionId = db.compileStatement(
                    new RawStatementBuilder()
                            .append("SELECT ").appendName(EnumeratorDao.Properties.Id.columnName)
                            .append(" FROM ").appendName("ENUMERATOR").append(' ').appendName("PROPERTY_DEFINITION")
                            .append(" WHERE ").appendName("PROPERTY_DEFINITION", EnumeratorDao.Properties.AccountId.columnName)
                            .append(" = ").appendValue(item.getAccountId())
                            .append(" AND ").appendName("PROPERTY_DEFINITION", EnumeratorDao.Properties.Type.columnName)
                            .append(" = ").appendValue(Enumerator.Type.USERFIELD_DEFINITION.id)
                            .append(" AND ").appendName("PROPERTY_DEFINITION", EnumeratorDao.Properties.RemoteId.columnName)
                            .append(" = ?")
                            .toString()
            )) {
                for (Map.Entry<String, Serializable> di : userFieldValues.entrySet()) {
                    String dn = di.getKey();
                    Serializable dv = di.getValue();
                    String v = castScalar(String.class, dv);
                    queryUserFieldDefinitionId.bindString(1, dn);
                    Long propertyId;
                    try {
                        propertyId = queryUserFieldDefinitionId.simpleQueryForLong();
                    } catch (SQLiteDoneException e) {
                        // values without a local user field definition are skipped
                        continue;
                    }
                    queryItemPropertyId.bindLong(1, propertyId);
                    Long itemPropertyId;
                    try {
                        // An existing row's id is reused so that saving the property updates it. A
                        // null id marks a new property.
                        itemPropertyId = queryItemPropertyId.simpleQueryForLong();
                    } catch (SQLiteDoneException e) {
                        itemPropertyId = null;
                    }
                    // A null value keeps the STRING type, because there is no class to derive a
                    // type from.
                    ItemProperty.Type type = ItemProperty.Type.STRING;
                    if (di.getValue() != null) {
                        type = ItemPropertyComponentAdapter.getType(di.getValue().getClass());
                    }
                    ItemProperty v_ = new ItemProperty();
                    v_.__setDaoSession(daoSession);
                    v_.setId(itemPropertyId);
                    // A transient item leaves the item id unset. Note that the lookup above then
                    // matched against a null item id.
                    if (item.getId() != null) {
                        v_.setItemId(item.getId());
                    }
                    v_.setPropertyId(propertyId);
                    v_.setTypeEnum(type);
                    v_.setValue(v);
                    itemProperties.add(v_);
                }
            }
        } catch (IOException e) {
            // Only closing the statements declares IOException. It is rethrown unchecked so
            // callers need not handle it.
            throw new RuntimeException(e);
        }
        return itemProperties;
    }

    /**
     * Only items without an id are inserted. A missing status defaults to INVALID, so the row is
     * never stored without one.
     */
    public void persistIfNecessary(Item item) {
        if (item.getId() == null) {
            if (item.getStatusEnum() == null) {
                item.setStatusEnum(Item.Status.INVALID);
            }
            daoSession.getItemDao().insert(item);
            notifyItemChanged(item, 0);
        }
    }

    /**
     * The attachment's item must already be persisted so that it has an id to reference.
     */
    public void insert(Attachment attachment) {
        if (attachment.getItem() == null) {
            throw new IllegalArgumentException("Attachment is not associated to an item");
        }
        if (attachment.getItem().getId() == null) {
            throw new IllegalArgumentException("Attachment is associated to a non-persistent item");
        }
        daoSession.getAttachmentDao().insert(attachment);
    }

    public void update(Attachment attachment) {
        if (attachment.getItem() == null) {
            throw new IllegalArgumentException("Attachment is not associated to an item");
        }
        if (attachment.getItem().getId() == null) {
            throw new IllegalArgumentException("Attachment is associated to a non-persistent item");
        }
        daoSession.getAttachmentDao().update(attachment);
        if (attachment.getItem() != null) {
            notifyItemChanged(attachment.getItem(), 0);
        }
    }

    public void delete(final Item item) {
        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                deleteItemNonTransactional(item);
                notifyItemChanged(item, 0);
            }
        });
        // This notification runs after runInTx has returned. The one inside the Runnable runs
        // before the transaction ends.
        notifyItemChanged(item, 0);
    }

    public void deleteActiveTimeSpan(final Item item) {
        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                // The lookup and the delete share one transaction, so they act on the same state.
                TimeSpan tsActive = getActiveTimeSpan(item).orNull();
                if (tsActive != null) {
                    daoSession.getTimeSpanDao().delete(tsActive);
                }
            }
        });
    }

    public void delete(final List<Item> items) {
        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                for (Item item : items) {
                    deleteItemNonTransactional(item);
                }
            }
        });
        // One notification is sent for the whole batch, after the transaction.
        notifyItemsChanged(items, 0);
    }

    public void undelete(Item item) {
        item.setDeleted(false);
        daoSession.getItemDao().update(item);
        notifyItemChanged(item, 0);
    }

    public void undelete(final List<Item> items) {
        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                for (Item item : items) {
                    item.setDeleted(false);
                    daoSession.getItemDao().update(item);
                }
            }
        });
        notifyItemsChanged(items, 0);
    }

    public void purge(final Item item) {
        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                purgeItemNonTransactional(item);
            }
        });
        // Files are deleted only after the transaction has returned, so a failed purge leaves the
        // files on disk.
        for (Attachment attachment : item.getAttachments()) {
            fileStore.deleteAttachmentFile(attachment);
        }
        notifyItemChanged(item, 0);
    }

    public void purge(final List<Item> items) {
        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                for (Item item : items) {
                    purgeItemNonTransactional(item);
                }
            }
        });
        for (Item item : items) {
            for (Attachment attachment : item.getAttachments()) {
                fileStore.deleteAttachmentFile(attachment);
            }
        }
        notifyItemsChanged(items, 0);
    }

    public void purgeAttachment(Attachment attachment) {
        // This runs without a transaction. The row goes first and the file second.
        purgeAttachmentNonTransactional(attachment);
        fileStore.deleteAttachmentFile(attachment);
        if (attachment.getItem() != null) {
            notifyItemChanged(attachment.getItem(), 0);
        }
    }

    public void purgeAttachments(final List<Attachment> attachments) {
        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                for (final Attachment attachment : attachments) {
                    purgeAttachmentNonTransactional(attachment);
                }
            }
        });
        // Collecting ids in a set notifies each item once, even when it owns several purged
        // attachments.
        Set<Long> itemIds = new HashSet<>();
        for (Attachment attachment : attachments) {
            fileStore.deleteAttachmentFile(attachment);
            Item item = attachment.getItem();
            if (item != null) {
                itemIds.add(item.getId());
            }
        }
        if (!itemIds.isEmpty()) {
            // Items are reloaded by id, so the notification carries fresh entities rather than the
            // attachments' references.
            notifyItemsChanged(loadItems(itemIds), 0);
        }
    }

}
