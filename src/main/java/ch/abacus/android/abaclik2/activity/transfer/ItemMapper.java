/*
 * Turns imported item DTOs into new, unsaved Item entities. Scalar fields are copied straight
 * across. Links to an account, enumerators and a zone are first turned into probe entities by the
 * matching mapper, then resolved against stored rows by the matching loader. The create flag
 * decides whether each link goes through the loader's require or find variant. The describe
 * methods give short labels used in warning and log messages.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.activity.transfer.DataImport.ItemDto;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.data.Unit;

import java.util.Date;

import static org.koin.java.KoinJavaComponent.get;

public class ItemMapper {
    public AccountLoader accountLoader = get(AccountLoader.class);
    public AccountMapper accountMapper = get(AccountMapper.class);
    EnumeratorLoader enumeratorLoader = get(EnumeratorLoader.class);
    EnumeratorMapper enumeratorMapper = get(EnumeratorMapper.class);
    ZoneLoader zoneLoader = get(ZoneLoader.class);
    ZoneMapper zoneMapper = get(ZoneMapper.class);
    public ItemManager itemManager = get(ItemManager.class);

    /**
     * Bit flags tested in the DTO's quantityType to choose the item's quantity unit code.
     */
    private static final int VALUE_FORMAT_FLAG_DURATION = 0x00010000;
    private static final int VALUE_FORMAT_FLAG_MONETARY = 0x00020000;

    public String describe(Item item) {
        return String.format("item '%s' (%d)", item.getRemoteId(), item.getType());
    }

    public String describe(ItemDto dto) {
        return String.format("item '%s' (%d)", dto.remoteId, dto.type);
    }

    /**
     * With create true, each link is resolved through a require method. With false, it is resolved
     * through a find method: for zones that gives null when nothing matches, while requireZone
     * throws a missing-zone Warning. Links are resolved in field order, so a failure stops the
     * mapping at the first link that can't be resolved.
     */
    public Item map(ItemDto itemDto, boolean create) {
        Item item = new Item();
        AbaCliKAccount account = accountMapper.mapLink(itemDto.account);
        // The account is resolved on every call, unlike the optional links below, each of which is
        // resolved only when its DTO field is non-null and otherwise left unset.
        item.setAccount(create ? accountLoader.requireAccount(account) : accountLoader.findAccount(account));
        if (itemDto.activityType != null) {
            Enumerator enumerator = enumeratorMapper.mapLink(itemDto.activityType);
            item.setActivityType(create ? enumeratorLoader.requireEnumerator(enumerator) : enumeratorLoader.findEnumerator(enumerator));
        }
        item.setAmount(itemDto.amount);
        item.setBarcodeId(itemDto.barcodeId);
        item.setComment(itemDto.comment);
        item.setCurrency(itemDto.currency);
        // new Date(long) reads the DTO value as milliseconds since the epoch, and it is converted
        // on every call.
        item.setDate(new Date(itemDto.date));
        if (itemDto.category != null) {
            Enumerator enumerator = enumeratorMapper.mapLink(itemDto.category);
            item.setExpenseType(create ? enumeratorLoader.requireEnumerator(enumerator) : enumeratorLoader.findEnumerator(enumerator));
        }
        item.setExternalText(itemDto.externalText);
        if (itemDto.folder != null) {
            Enumerator enumerator = enumeratorMapper.mapLink(itemDto.folder);
            item.setFolder(create ? enumeratorLoader.requireEnumerator(enumerator) : enumeratorLoader.findEnumerator(enumerator));
        }
        item.setHourlyRate(itemDto.hourlyRate);
        item.setInternalText(itemDto.internalText);
        if (itemDto.paymentMedium != null) {
            Enumerator enumerator = enumeratorMapper.mapLink(itemDto.paymentMedium);
            item.setPaymentMedium(create ? enumeratorLoader.requireEnumerator(enumerator) : enumeratorLoader.findEnumerator(enumerator));
        }
        item.setPosLat(itemDto.posLat);
        item.setPosLon(itemDto.posLon);
        item.setPosTime(itemDto.posTime);
        if (itemDto.project != null) {
            Enumerator enumerator = enumeratorMapper.mapLink(itemDto.project);
            item.setProject(create ? enumeratorLoader.requireEnumerator(enumerator) : enumeratorLoader.findEnumerator(enumerator));
        }
        item.setQuantity(itemDto.quantity);
        // Duration takes precedence over monetary. A quantityType with both bits set, 0x00030000,
        // gets unit H. 0x00020000 gets CURRENCY. A value with neither bit, such as 0, falls back
        // to _1.
        if ((itemDto.quantityType & VALUE_FORMAT_FLAG_DURATION) != 0) {
            item.setQuantityUnitCode(Unit.Type.H.code);
        } else if ((itemDto.quantityType & VALUE_FORMAT_FLAG_MONETARY) != 0) {
            item.setQuantityUnitCode(Unit.Type.CURRENCY.code);
        } else {
            item.setQuantityUnitCode(Unit.Type._1.code);
        }
        item.setRemoteId(itemDto.remoteId);
        item.setStatus(itemDto.status);
        // statusDate may be null, so unlike date it is converted only when present.
        if (itemDto.statusDate != null) {
            item.setStatusDate(new Date(itemDto.statusDate));
        }
        item.setTaxIdentifier(itemDto.taxIdentifier);
        item.setType(itemDto.type);
        if (itemDto.workPackage != null) {
            Enumerator enumerator = enumeratorMapper.mapLink(itemDto.workPackage);
            item.setWorkPackage(create ? enumeratorLoader.requireEnumerator(enumerator) : enumeratorLoader.findEnumerator(enumerator));
        }
        if (itemDto.zone != null) {
            Zone zone = zoneMapper.mapLink(itemDto.zone);
            item.setZone(create ? zoneLoader.requireZone(zone) : zoneLoader.findZone(zone));
        }
        return item;
    }
}
