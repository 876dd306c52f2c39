/*
 * Connects the newer BaseItem model to the legacy Item storage, and reads, inserts, updates,
 * flags, copies and deletes items through ItemManager and DBHelper. Each instance is bound to one
 * BaseItem.Type. getBaseFilter turns that type into an inbox filter, and query methods clone the
 * filter and narrow it by day, id or account before the private getItems runs it.
 * setFromLegacyItem and setLegacyItem copy fields, zone included, between the two models, and
 * getAbaClik2Type and getType translate the type enums. When an attachment is new, its image is
 * downscaled and rewritten as JPEG in place if it can be decoded.
 */
package ch.abacus.android.abaclik3.libs.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.Contact;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik3.R;
import ch.abacus.android.abaclik3.db.DBHelper;
import ch.abacus.android.abaclik3.libs.data.BaseItem;
import ch.abacus.android.abaclik3.libs.data.EntityItem;
import ch.abacus.android.abaclik3.libs.data.PaymentMethodItem;
import ch.abacus.android.abaclik3.libs.data.TriggerItem;
import ch.abacus.android.abaclik3.libs.data.ZoneItem;
import ch.abacus.android.lib.viewmodel.forms.PropertyDefinition;
import ch.abacus.android.persistence.Order;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.koin.java.KoinJavaComponent;

public class Database {

    private final Context context;
    /**
     * Sets which item types getBaseFilter selects and which timer item setEntryTrigger and
     * setExitTrigger look up; insertItem ignores it and uses its own type argument.
     */
    private final BaseItem.Type type;
    
    /**
     * These collaborators are resolved from Koin when the object is constructed, so Koin must
     * already provide all four types before any Database is created.
     */
    protected AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
    protected ItemManager itemManager = KoinJavaComponent.get(ItemManager.class);
    protected DBHelper dbHelper = KoinJavaComponent.get(DBHelper.class);

    protected Account account = KoinJavaComponent.get(Account.class);

    public Database(@NonNull Context context, BaseItem.Type type) {

        super();

        this.context = context;
        this.type = type;
    }

    /**
     * Expense and Invoice share one filter covering both EXPENSE and INVOICE items, so either of
     * them lists both. Every other type filters on its single mapped type. The filter carries no
     * account restriction; callers add one where they need it.
     */
    private ItemFilter getBaseFilter() {

        Item.Type[] types;

        if (type==BaseItem.Type.Expense || type==BaseItem.Type.Invoice) {

            types = new Item.Type[] { 
                    getAbaClik2Type(BaseItem.Type.Expense),
                    getAbaClik2Type(BaseItem.Type.Invoice)
            };

        } else {

            types = new Item.Type[] { 
                    getAbaClik2Type(type)
            };
        }

        // The third argument is true only when this instance is bound to Timesheet, which
        // separates timesheet entries from plain ACTIVITY items that share the same Item.Type.
        return ItemFilter.inboxWithTypes(types, Order.ASC, type == BaseItem.Type.Timesheet, null);
    }

    public ArrayList<Item> getItems() {

        return getItems(null);
    }

    /**
     * The day bounds are computed in CET, whatever the device time zone is. For example, a date at
     * 14:10 CET gives 00:00:00.000 to 23:59:59 of that CET calendar day. The end keeps the
     * millisecond part of the given date because MILLISECOND is not reset there.
     */
    public ArrayList<Item> getItemsByDay(Date date) {

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("CET"));
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        Calendar endTime = Calendar.getInstance(TimeZone.getTimeZone("CET"));
        endTime.setTime(date);
        endTime.set(Calendar.HOUR_OF_DAY, 23);
        endTime.set(Calendar.MINUTE, 59);
        endTime.set(Calendar.SECOND, 59);

        ItemFilter itemFilter = getBaseFilter().clone()
                .withStartDate(cal.getTime())
                .withEndDate(endTime.getTime())
                .inAccount(accountManager.getCurrentAccountId());

        // return all items of the given day

        return getItems(itemFilter);
    }

    /**
     * No account is added to the filter, so an item from any account matches if its type fits the
     * base filter. Returns the first match, or null when nothing matches.
     */
    public Item getItem(Long itemId) {

        ItemFilter itemFilter = getBaseFilter().clone()
                .withId(itemId);

        List<Item> items = getItems(itemFilter);

        if(items.size() > 0)
            return items.get(0);
        else
            return null;
    }

    /**
     * Like getItem, this is restricted only by type and ids, not by account; ids that match
     * nothing are simply absent from the result.
     */
    public List<Item> getSelectedItems(ArrayList<Long> ids) {

        ItemFilter itemFilter = getBaseFilter().clone()
                .withIds(ids);

        return getItems(itemFilter);
    }

    /**
     * Prepares the item as a new row. It clears the id, creates a random UUID remote id only when
     * none is set, and defaults to the current account. Type and timesheet flag come from the type
     * argument. The returned id is whatever the item holds after insertInternal.
     */
    public Long insertItem(Item item, BaseItem.Type type, boolean updateStatistics) {

        item.setId(null);

        if(item.getRemoteId() == null)
            item.setRemoteId(UUID.randomUUID().toString());

        if(item.getAccount() == null)
            item.setAccount(accountManager.getCurrentAccount());

        item.setTypeEnum(getAbaClik2Type(type));

        item.setTimesheet(type == BaseItem.Type.Timesheet);

        itemManager.insertInternal(item, true, updateStatistics, true);

        return item.getId();
    }

    /**
     * Wraps the single id in a one-element list so it shares the bulk path.
     */
    public void flagItem(Long itemId, boolean flag) {

        ArrayList<Long> ids = new ArrayList<Long>();
        ids.add(itemId);

        flagItems(ids, flag);
    }

    public void flagItems(ArrayList<Long> ids, boolean flag) {

        // true goes to flagItems and false goes to unflagItems, both with the full id list.
        if(flag)
            itemManager.flagItems(context, ids);
        else
            itemManager.unflagItems(context, ids);
    }

    /**
     * Always returns true; nothing from updateInternal is inspected.
     */
    public boolean updateItem(Item item, boolean updateStatistics) {

        itemManager.updateInternal(item, Boolean.TRUE, updateStatistics, true);

        return true;
    }

    public void insertAttachment(Item item, File file) {

        // An attachment with the same file name already linked to this item is reused, so
        // re-adding a file does not create a second attachment.
        Attachment attachment = getAttachmentWithFileName(item, file);

        if (attachment == null) {

            // saveBitmapToFile returns null when the image cannot be decoded or written; the
            // original file is then attached unchanged.
            File compressedFile = saveBitmapToFile(file);

            File fileToAttach = compressedFile != null ? compressedFile : file;

            attachment = itemManager.createAttachment(Attachment.Type.GENERIC, null, fileToAttach);
        }

        itemManager.attach(attachment, item);
    }

    /**
     * Moves the copy to today, yesterday or tomorrow and keeps the item's time of day. Any offset
     * outside -1..1 becomes 0. Example: an item dated 3 March 09:30, copied on 10 June with offset
     * -1, lands on 9 June 09:30.
     */
    public Item copyItem(Item item, int offset) {

        // we only allow reasonable offsets

        if(offset > 1 || offset < -1)
            offset = 0;

        // set new date

        Calendar cal = Calendar.getInstance();
        // Year and day-of-year come from the current date, not from the item, so the copy's date
        // is always relative to today.
        int year = cal.get(Calendar.YEAR);
        int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
        dayOfYear = dayOfYear + offset;

        cal.setTime(item.getDate());
        cal.set(Calendar.YEAR, year);
        // With the default lenient calendar, day-of-year 0 (1 January with offset -1) rolls back
        // to the last day of the previous year.
        cal.set(Calendar.DAY_OF_YEAR, dayOfYear);

        // This changes the caller's item object in place before the database clone is made by id.
        item.setRemoteId(null);

        try{
            // The callback only defers to the base onPreClone. Any exception from cloning or
            // status setting makes copyItem return null.
            Item clonedItem  = itemManager.cloneInDatabase(item.getId(), cal.getTime(), new ItemManager.ItemCloneCallback(){
                @Override
                public void onPreClone(Item item) throws Exception {
                    super.onPreClone(item);
                }
            });
            // The CREATED status is set on the returned object only; it is not stored here.
            clonedItem.setStatus(Item.Status.CREATED.id);
            return clonedItem;
        }catch(Exception ex){
            return null;
        }
    }

    /**
     * Two-pass decode. The first pass reads only the dimensions. The second pass decodes at a
     * power-of-two sample size, chosen so both sides stay at least 75 pixels. The result
     * overwrites the source file as JPEG at quality 100. Any exception, or an undecodable file,
     * returns null.
     */
    private File saveBitmapToFile(File file) {
        try {
            // This decodes the image and scales it to reduce memory consumption:
            BitmapFactory.Options options = new BitmapFactory.Options();
            // In the bounds-only pass no pixels are decoded, so the sample size of 6 set here does
            // not affect the result; it is replaced before the real decode.
            options.inJustDecodeBounds = true;
            options.inSampleSize = 6;

            // factor = scale image resolution

            int REQUIRED_RESOLUTION = 75;
            FileInputStream fInStream = new FileInputStream(file);
            BitmapFactory.decodeStream(fInStream, null, options);
            fInStream.close();

            int scale = 1;
            // The scale doubles while halving again would keep both sides at least 75. Example:
            // 4000x3000 goes through 2, 4, 8, 16 to 32, because 4000/32/2 = 62 < 75, and decodes
            // to about 125x93. If the bounds could not be read, the outWidth of -1 leaves the
            // scale at 1.
            while (options.outWidth / scale / 2 >= REQUIRED_RESOLUTION
                    && options.outHeight / scale / 2 >= REQUIRED_RESOLUTION) {
                scale *= 2;
            }

            // decode with inSampleSize
            options.inSampleSize = scale;

            // Decode bitmap with inSampleSize set:
            options.inJustDecodeBounds = false;

            fInStream = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(fInStream, null, options);
            fInStream.close();

            if (bitmap == null)
                return null;

            file.createNewFile();

            // The original file is replaced, with its name and extension unchanged, even when it
            // was not a JPEG.
            FileOutputStream fOutStream = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOutStream);
            } finally {
                fOutStream.close();
            }

            return file;

        } catch (Exception e) {

            e.printStackTrace();
        }

        return null;
    }

    /**
     * Without a filter, the base filter limited to the current account is used. Results are copied
     * into a new ArrayList. Every public query goes through here.
     */
    private ArrayList<Item> getItems(ItemFilter filter) {

        ArrayList<Item> legacyItems = new ArrayList<Item>();

        if (filter == null) {

            filter = getBaseFilter().inAccount(accountManager.getCurrentAccountId());
        }

        List<Item> items = itemManager.getItems(filter, "");

        for(Item i : items) {

            legacyItems.add(i);
        }

        return legacyItems;
    }
    
    public Attachment getAttachmentWithFileName(Item item, File file) {

        // The match uses only the file's name, not its directory, together with the item id.
        return dbHelper.getAttachmentToItemWithName(item.getId(), file.getName());
    }

    /**
     * Builds a new GeoObject from the entity's timestamp, address fields and optional coordinates.
     * Returns null for a null entity.
     */
    protected GeoObject setGeoObject(EntityItem entityItem) {

        if (entityItem == null) {

            return null;
        }

        GeoObject geoObject = new GeoObject();

        geoObject.setCreatedAt(entityItem.getTimestamp());

        if (entityItem.getCoords() != null) {

            geoObject.setLatitude(entityItem.getCoords().getLatitude());
            geoObject.setLongitude(entityItem.getCoords().getLongitude());
        }

        geoObject.setName(entityItem.getName());
        geoObject.setHouseNumber(entityItem.getNumber());
        geoObject.setStreet(entityItem.getAddress());
        geoObject.setPostcode(entityItem.getPostcode());
        geoObject.setCity(entityItem.getTown());
        geoObject.setCountryCode(entityItem.getCountry());

        // Only an object whose id is null or negative is handed to insertOrUpdateLocation.
        if(geoObject.getId() == null || geoObject.getId() < 0L ) {

            geoObject = insertOrUpdateLocation(geoObject);
        }

        return geoObject;
    }

    public GeoObject insertOrUpdateLocation(GeoObject geoObject) {

        // Only a non-null object with a null id is passed to insertOrUpdate; an object with a
        // negative id is returned without being stored. The same instance is always returned.
        if (geoObject != null && geoObject.getId() == null) {

            itemManager.insertOrUpdate(geoObject);
        }
        return geoObject;
    }

    
    public boolean deleteItem(Long itemId) {

        ArrayList<Long> itemIds = new ArrayList<Long>();
        itemIds.add(itemId);

        return deleteItems(itemIds);
    }
    
    /**
     * Ids that load no items make this a no-op. The result is always true, whether or not anything
     * was deleted.
     */
    public boolean deleteItems(ArrayList<Long> itemIds) {

        List<Item> items = itemManager.loadItems(itemIds);

        if (items != null && items.size() > 0) {

            itemManager.delete(items);
        }

        return true;
    }
    
    public String getRemoteId(Long itemId) {

        // Goes through getItem, so the same type filter decides whether the id is found.
        return getItem(itemId).getRemoteId();
    }
    
    // get address label for contact
    
    public String getAddressLabel(Long contactId) {
        
        // Falls back to the localized no-address string when the id is null or no contact matches.
        if (contactId != null) {

            Contact contact = dbHelper.getContactToId(contactId);
            
            if (contact != null) {

                return contact.getLabel();
            }
        }
        
        return context.getString(R.string.activities_no_address);
    }

    /**
     * Changes and returns the object that was passed in. Cash and Invoice pass through unchanged
     * and Unknown yields null. Any other method is resolved against the account's card
     * enumerators. A match replaces the card number with the enumerator's and picks DebitCard or
     * CreditCard. No match leaves the item as it was, and an exception yields null.
     */
    public PaymentMethodItem getValidPaymentMethod(PaymentMethodItem paymentMethodItem, Long accountId) {

        PaymentMethodItem result = null;

        switch (paymentMethodItem.getMethod()) {

            case Cash:

                result = paymentMethodItem;
                result.setMethod(PaymentMethodItem.PaymentMethod.Cash);
                break;

            case Invoice:

                result = paymentMethodItem;
                result.setMethod(PaymentMethodItem.PaymentMethod.Invoice);
                break;

            case Unknown:

                result = null;
                break;

            default:

                try {

                    // Only the first matching enumerator is used.
                    List<Enumerator> cardEnumerators = dbHelper.getCardEnumeratorsToLastFourDigitsOfCardNumber(accountId, paymentMethodItem.getCardNumber());

                    result = paymentMethodItem;

                    if (!cardEnumerators.isEmpty()) {

                        result.setCardNumber(cardEnumerators.get(0).getCardNumber());

                        // Only the exact category "debit" gives DebitCard; any other category,
                        // null included, gives CreditCard.
                        if ("debit".equals(cardEnumerators.get(0).getCardCategory())) {
                            result.setMethod(PaymentMethodItem.PaymentMethod.DebitCard);
                        } else {
                            result.setMethod(PaymentMethodItem.PaymentMethod.CreditCard);
                        }
                    }

                } catch (Exception e) {

                    result = null;
                }

                break;
        }

        return result;
    }

    // convert between item types

    public Item.Type getAbaClik2Type(BaseItem.Type type) {

        // Activity and Timesheet both map to ACTIVITY. The difference is kept in the separate
        // timesheet flag that insertItem and setLegacyItem set. Types not listed map to null.
        switch (type) {

            case Activity:
            case Timesheet:

                return Item.Type.ACTIVITY;

            case Expense:

                return Item.Type.EXPENSE;

            case Invoice:

                return Item.Type.INVOICE;

            case InOut:

                return Item.Type.IN_OUT;

            case Trips:

                return Item.Type.TRIP_EXPENSE;

            case Absence:

                return Item.Type.ABSENCE;

            default:

                return null;
        }
    }

    /**
     * The reverse of getAbaClik2Type, where ACTIVITY splits on the timesheet flag. Example:
     * Timesheet becomes ACTIVITY with the flag true, then becomes Timesheet again.
     */
    public BaseItem.Type getType(Item.Type type, boolean timesheet) {

        switch (type) {

            case ACTIVITY:

                return timesheet ? BaseItem.Type.Timesheet : BaseItem.Type.Activity;

            case EXPENSE:

                return BaseItem.Type.Expense;

            case INVOICE:

                return BaseItem.Type.Invoice;

            case IN_OUT:

                return BaseItem.Type.InOut;

            case TRIP_EXPENSE:

                return BaseItem.Type.Trips;

            case ABSENCE:

                return BaseItem.Type.Absence;

            default:

                return null;
        }
    }

    // convert between items

    public BaseItem setFromLegacyItem(BaseItem baseItem, Item legacyItem) {

        // Fills and returns the same baseItem. When the legacy item has no zone, the baseItem's
        // existing zone is left untouched rather than cleared.
        baseItem.setId(legacyItem.getId());
        baseItem.setTimestamp(legacyItem.getDate());
        baseItem.setRemoteId(legacyItem.getRemoteId());
        baseItem.setStatusEnum(legacyItem.getStatusEnum());
        baseItem.setType(getType(legacyItem.getTypeEnum(), legacyItem.getTimesheet()));
        baseItem.setQuantity(legacyItem.getQuantity());
        baseItem.setComment(legacyItem.getComment());
        baseItem.setValidationError(legacyItem.getValidationError());
        baseItem.setDeleted(legacyItem.getDeleted());
        baseItem.setClosed(legacyItem.getIsClosed());
        baseItem.setEntryTrigger(TriggerItem.Type.Companion.fromId(legacyItem.getEntryTrigger()));
        baseItem.setExitTrigger(TriggerItem.Type.Companion.fromId(legacyItem.getExitTrigger()));
        baseItem.setAccount(account.getAccountItem(legacyItem.getAccount()));

        Zone zone = legacyItem.getZone();

        if (zone != null) {
            ZoneItem zoneItem = new ZoneItem();
            zoneItem.setId(zone.getId());
            zoneItem.setAccountId(zone.getAccountId());
            zoneItem.setRemoteId(zone.getRemoteId());
            zoneItem.setOrdinal(zone.getOrdinal());
            zoneItem.setComment(zone.getComment());
            // Durations are passed through ZoneHelper on this path; setLegacyItem copies them back
            // without that conversion.
            zoneItem.setMaxDuration(ZoneHelper.Companion.getMaxDuration(zone.getMaxDuration()));
            zoneItem.setMinDuration(ZoneHelper.Companion.getMinDuration(zone.getMinDuration()));
            zoneItem.setName(zone.getName());
            zoneItem.setNumber(zone.getNumber());
            zoneItem.setDeleted(zone.getDeleted());
            zoneItem.setEnabled(zone.getEnabled());
            zoneItem.setEnabledLocally(zone.getEnabledLocally());
            baseItem.setZone(zoneItem);
        }

        return baseItem;
    }

    public Item setLegacyItem(BaseItem baseItem) {

        // An id above zero reloads the stored item through getItem and overlays the base fields on
        // it. Zero or negative ids start a new Item whose id is left unset.
        Item legacyItem = (baseItem.getId() > 0L) ? getItem(baseItem.getId()) : new Item();
        legacyItem.setDate(baseItem.getTimestamp());
        legacyItem.setRemoteId(baseItem.getRemoteId());
        legacyItem.setStatusEnum(baseItem.getStatusEnum());
        legacyItem.setTypeEnum(getAbaClik2Type(baseItem.getType()));
        legacyItem.setTimesheet(baseItem.getType() == BaseItem.Type.Timesheet);
        legacyItem.setQuantity(baseItem.getQuantity());
        legacyItem.setComment(baseItem.getComment());
        legacyItem.setValidationError(baseItem.getValidationError());
        legacyItem.setDeleted(baseItem.isDeleted());
        legacyItem.setIsClosed(baseItem.isClosed());
        legacyItem.setLocation(baseItem.getLocation());
        // A missing trigger is stored as the MANUAL trigger id.
        legacyItem.setEntryTrigger(baseItem.getEntryTrigger() == null ? TriggerItem.Type.MANUAL.getId() : baseItem.getEntryTrigger().getId());
        legacyItem.setExitTrigger(baseItem.getExitTrigger() == null ? TriggerItem.Type.MANUAL.getId() : baseItem.getExitTrigger().getId());

        // Without an account on the base item, the current account is used; otherwise the account
        // is reloaded by id.
        if (baseItem.getAccount() == null) {

            legacyItem.setAccount(accountManager.getCurrentAccount());

        } else {

            legacyItem.setAccount(accountManager.loadById(baseItem.getAccount().getId()));
        }

        // A new Zone is built and attached to the item's resolved account. When the base item has
        // no zone, a reloaded item keeps its stored zone.
        if (baseItem.getZone() != null) {

            Zone zone = new Zone();

            zone.setId(baseItem.getZone().getId());
            zone.setAccountId(baseItem.getZone().getAccountId());
            zone.setAccount(legacyItem.getAccount());
            zone.setRemoteId(baseItem.getZone().getRemoteId());
            zone.setOrdinal(baseItem.getZone().getOrdinal());
            zone.setComment(baseItem.getZone().getComment());
            zone.setMaxDuration(baseItem.getZone().getMaxDuration());
            zone.setMinDuration(baseItem.getZone().getMinDuration());
            zone.setName(baseItem.getZone().getName());
            zone.setNumber(baseItem.getZone().getNumber());
            zone.setDeleted(baseItem.getZone().getDeleted());
            zone.setEnabled(baseItem.getZone().getEnabled());
            zone.setEnabledLocally(baseItem.getZone().getEnabledLocally());
            
            legacyItem.setZone(zone);
        }

        return legacyItem;
    }

    /**
     * Changes the current account's timer item for this instance's type and saves it with
     * statistics update. Does nothing when no timer item exists.
     */
    public void setEntryTrigger(TriggerItem.Type type) {

        Item timerItem = getTimerItem(getAbaClik2Type(this.type), accountManager.getCurrentAccount().getId());

        if (timerItem != null) {

            timerItem.setEntryTrigger(type.getId());
            updateItem(timerItem, true);
        }
    }

    public void setExitTrigger(TriggerItem.Type type) {

        Item timerItem = getTimerItem(getAbaClik2Type(this.type), accountManager.getCurrentAccount().getId());

        if (timerItem != null) {

            timerItem.setExitTrigger(type.getId());
            updateItem(timerItem, true);
        }
    }

    public Item getTimerItem(Item.Type type, long accountId) {

        // The third argument is true only for ACTIVITY.
        return dbHelper.getTimerItem(accountId, type, type.equals(Item.Type.ACTIVITY));
    }

    public List<Item> findByTypeAndZone(BaseItem.Type baseItemType, long zoneId) {

        return itemManager.findByTypeAndZone(getAbaClik2Type(baseItemType), zoneId);
    }

    /**
     * The result is ordered as editable, start date editable, end date editable. All three stay
     * true for a null or unsaved item, meaning an id of zero or less. Otherwise the check runs on
     * the item built by setLegacyItem.
     */
    public boolean[] getMutability(BaseItem baseItem) {

        boolean[] mutability = { true, true, true };
        ItemManager.ItemMutabilityInfo legacyMutability;

        if(baseItem != null && baseItem.getId() > 0L) {
            legacyMutability = itemManager.getItemMutabilityInfo(setLegacyItem(baseItem));
            mutability[0] = legacyMutability.editable;
            mutability[1] = legacyMutability.startDateEditable;
            mutability[2] = legacyMutability.endDateEditable;
        }

        return mutability;
    }

    public LinkedHashMap<String, PropertyDefinition<Serializable>> loadUserFieldsPropertyDefinitions(
            final long accountId, final Item.Type type, final List<Enumerator> portalCatalogs) throws AccountNotFoundException {

        // An AccountNotFoundException from getById propagates to the caller.
        AbaCliKAccount account = accountManager.getById(accountId);

        return itemManager.loadUserFieldPropertyDefinitions(account, type, portalCatalogs);
    }

}
