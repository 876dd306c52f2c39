/*
 * Applies a data import archive to the local database and attachment store. execute reopens the
 * zip archive at the given URI and skips its first entry, which is the JSON that
 * ReadDataImportTask parses. It writes every later entry that passes a path check as an attachment
 * file, then imports accounts, enumerators, payment media, zones and items from the already parsed
 * DataImport, in that order. Each list loop skips records whose linked account is not selected.
 * Each single-record import returns early when its loader already finds the record. A Warning
 * thrown for one record is logged and collected in Result, and the loop moves on to the next
 * record.
 */
package ch.abacus.android.abaclik2.activity.transfer.task;

import android.app.Activity;
import android.net.Uri;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.transfer.AccountLoader;
import ch.abacus.android.abaclik2.activity.transfer.AccountMapper;
import ch.abacus.android.abaclik2.activity.transfer.AccountSelection;
import ch.abacus.android.abaclik2.activity.transfer.AccountSelectionHelper;
import ch.abacus.android.abaclik2.activity.transfer.AttachmentMapper;
import ch.abacus.android.abaclik2.activity.transfer.DataImport;
import ch.abacus.android.abaclik2.activity.transfer.EnumeratorLoader;
import ch.abacus.android.abaclik2.activity.transfer.EnumeratorMapper;
import ch.abacus.android.abaclik2.activity.transfer.GeoObjectMapper;
import ch.abacus.android.abaclik2.activity.transfer.ItemLoader;
import ch.abacus.android.abaclik2.activity.transfer.ItemMapper;
import ch.abacus.android.abaclik2.activity.transfer.PaymentMediumLoader;
import ch.abacus.android.abaclik2.activity.transfer.PaymentMediumMapper;
import ch.abacus.android.abaclik2.activity.transfer.Warning;
import ch.abacus.android.abaclik2.activity.transfer.WarningList;
import ch.abacus.android.abaclik2.activity.transfer.ZoneLoader;
import ch.abacus.android.abaclik2.activity.transfer.ZoneMapper;
import ch.abacus.android.abaclik2.activity.transfer.ZoneTriggerMapper;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.PaymentMedium;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.base.BasicAccountManager;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.base.BaseTask;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.koin.java.KoinJavaComponent;

/**
 * Runs as a BaseTask and returns a Result whose warnings list the records that were skipped.
 */
public class ApplyDataImportTask extends BaseTask<ApplyDataImportTask.Result> {
    private static final String TAG = ApplyDataImportTask.class.getName();

    private final Activity activity;
    private final Parameters parameters;
    /**
     * Collaborators are looked up through Koin once, when the task object is constructed; the
     * public ones can be replaced after construction.
     */
    AccountLoader accountLoader = KoinJavaComponent.get(AccountLoader.class);
    public AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
    AccountMapper accountMapper = KoinJavaComponent.get(AccountMapper.class);
    AccountSelectionHelper accountSelectionHelper = KoinJavaComponent.get(AccountSelectionHelper.class);
    AttachmentMapper attachmentMapper = KoinJavaComponent.get(AttachmentMapper.class);
    public DaoSession daoSession = KoinJavaComponent.get(DaoSession.class);
    EnumeratorLoader enumeratorLoader = KoinJavaComponent.get(EnumeratorLoader.class);
    EnumeratorMapper enumeratorMapper = KoinJavaComponent.get(EnumeratorMapper.class);
    FileStore fileStore = KoinJavaComponent.get(FileStore.class);
    GeoObjectMapper geoObjectMapper = KoinJavaComponent.get(GeoObjectMapper.class);
    ItemLoader itemLoader = KoinJavaComponent.get(ItemLoader.class);
    public ItemManager itemManager = KoinJavaComponent.get(ItemManager.class);
    ItemMapper itemMapper = KoinJavaComponent.get(ItemMapper.class);
    PaymentMediumLoader paymentMediumLoader = KoinJavaComponent.get(PaymentMediumLoader.class);
    PaymentMediumMapper paymentMediumMapper = KoinJavaComponent.get(PaymentMediumMapper.class);
    ZoneLoader zoneLoader = KoinJavaComponent.get(ZoneLoader.class);
    ZoneMapper zoneMapper = KoinJavaComponent.get(ZoneMapper.class);
    ZoneTriggerMapper zoneTriggerMapper = KoinJavaComponent.get(ZoneTriggerMapper.class);

    public ApplyDataImportTask(Activity activity, Parameters parameters) {
        super(activity);

        this.activity = activity;
        this.parameters = parameters;
    }

    /**
     * Only IN_OUT items are checked, and any nonzero count from countOverlaps rejects the item;
     * importItemList catches the Warning and adds the item's remote id to it.
     */
    private void checkItemOverlap(Item item) {
        if (item.getTypeEnum() != Item.Type.IN_OUT) {
            return;
        }

        if (itemManager.countOverlaps(item) != 0) {
            throw new Warning("Unsupported overlap: " + itemMapper.describe(item), R.string.warning_message_unsupported_item_overlap);
        }
    }

    /**
     * Only CREATED, REMOTE_FAILED and REMOTE_PROCESSED items are accepted; any other status throws
     * a Warning, so the item is skipped.
     */
    private void checkItemStatus(Item item) {
        switch (item.getStatusEnum()) {
            case CREATED:
            case REMOTE_FAILED:
            case REMOTE_PROCESSED:
                break;

            default:
                throw new Warning("Unsupported status: " + itemMapper.describe(item), R.string.warning_message_unsupported_item_status);
        }
    }

    @Override
    public Result execute(TaskCallbacks callbacks) throws Exception {
        // Fixed one-second pause before any work; ReadDataImportTask does the same.
        Thread.sleep(1000L);

        try (InputStream inputStream = getContext().getContentResolver().openInputStream(parameters.dataImportUri)) {
            // When the resolver gives no stream, the task returns null and imports nothing,
            // neither files nor records.
            if (inputStream == null) {
                return null;
            }

            try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
                // Skip data import (first entry in archive)
                zipInputStream.getNextEntry();

                // Read attachments
                ZipEntry zipEntry;
                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    // The path is built from the raw entry name, so it is validated before
                    // anything is written to it.
                    File attachmentFile = fileStore.getAttachmentFile(zipEntry.getName());

                    // An entry that resolves outside the folder is only logged, and the remaining
                    // entries are still processed.
                    if (!isInsideAttachmentFolder(attachmentFile, zipEntry.getName())) {
                        AbaLog.Companion.w(TAG, "Skipped attachment entry outside attachment folder: " + zipEntry.getName());
                        continue;
                    }

                    try (FileOutputStream outputStream = new FileOutputStream(attachmentFile)) {
                        // read returns -1 at the end of the current entry, not the whole archive,
                        // so each file receives exactly one entry's bytes; FileOutputStream
                        // replaces any existing file of that name.
                        byte[] buffer = new byte[16 * 1024];

                        int count;
                        while ((count = zipInputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, count);
                        }
                    }
                }
            }
        }

        Result result = new Result();

        // Accounts are imported before the enumerators, payment media, zones and items that link
        // to them, and attachment files are written before the item rows that reference them.
        importAccountList(result);
        importEnumeratorLists(result);
        importPaymentMediumList(result);
        importZoneList(result);
        importItemList(result);

        return result;
    }

    /**
     * Builds the reference folder from the entry's base name alone, canonicalises its parent and
     * compares it with the canonical path of the full entry name. For example, the entry
     * "a/../../x.jpg" has the base name "x.jpg". It passes only if its canonical path still begins
     * with the folder derived from "x.jpg".
     */
    private boolean isInsideAttachmentFolder(File attachmentFile, String entryName) throws IOException {
        String fileName = new File(entryName).getName();
        // An empty, "." or ".." base name names no file and is rejected.
        if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
            return false;
        }

        File folder = fileStore.getAttachmentFile(fileName).getCanonicalFile().getParentFile();
        if (folder == null) {
            return false;
        }

        String folderPath = folder.getPath();
        // The trailing separator stops a sibling folder whose name merely starts with the same
        // text from passing the prefix test.
        if (!folderPath.endsWith(File.separator)) {
            folderPath += File.separator;
        }

        return attachmentFile.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * Does nothing if the account already exists. Otherwise it creates the account with HMAC
     * authentication for the ABACUS type and no authentication for any other type. A result other
     * than CREATED is logged as an error but is not turned into a Warning.
     */
    private void importAccount(DataImport.AccountDto accountDto) {
        AbaCliKAccount account = accountMapper.map(accountDto);

        if (accountLoader.findAccount(account) != null) {
            return;
        }

        AbaCliKAccount.AuthType authenticatorType = accountDto.type == AbaCliKAccount.Type.ABACUS.id ? AbaCliKAccount.AuthType.HMAC : AbaCliKAccount.AuthType.NONE;
        BasicAccountManager.Result result = accountManager.updateOrCreateAccount(activity, account, authenticatorType, false, null, null);

        if (result == BasicAccountManager.Result.CREATED) {
            AbaLog.Companion.i(TAG, "Created " + accountMapper.describe(account));
        } else {
            AbaLog.Companion.e(TAG, "Could not create " + accountMapper.describe(account));
        }
    }

    /**
     * Each DTO is mapped here only for the selection test; importAccount maps it again.
     */
    private void importAccountList(Result result) {
        for (DataImport.AccountDto accountDto : parameters.dataImport.accounts) {
            AbaCliKAccount account = accountMapper.map(accountDto);

            if (!accountSelectionHelper.isSelected(account, parameters.accountSelection)) {
                continue;
            }

            try {
                importAccount(accountDto);
            } catch (Warning warning) {
                AbaLog.Companion.w(TAG, String.format("Skipped %s: %s", accountMapper.describe(accountDto), warning.getMessage()));
                result.warnings.add(warning);
            }
        }
    }

    /**
     * Inserts the enumerator only when enumeratorLoader finds no matching record; an existing one
     * is left unchanged.
     */
    private void importEnumerator(DataImport.EnumeratorDto enumeratorDto) {
        Enumerator enumerator = enumeratorMapper.map(enumeratorDto);

        if (enumeratorLoader.findEnumerator(enumerator) != null) {
            return;
        }

        daoSession.getEnumeratorDao().insert(enumerator);

        AbaLog.Companion.i(TAG, "Created " + enumeratorMapper.describe(enumerator));
    }

    private void importEnumeratorLists(Result result) {
        for (DataImport.EnumeratorDto enumeratorDto : parameters.dataImport.enumerators) {
            // An enumerator with no account link skips the selection test and is always imported.
            if (enumeratorDto.account != null) {
                AbaCliKAccount account = accountMapper.mapLink(enumeratorDto.account);

                if (!accountSelectionHelper.isSelected(account, parameters.accountSelection)) {
                    continue;
                }
            }

            try {
                importEnumerator(enumeratorDto);
            } catch (Warning warning) {
                AbaLog.Companion.w(TAG, String.format("Skipped %s: %s", enumeratorMapper.describe(enumeratorDto), warning.getMessage()));
                result.warnings.add(warning);
            }
        }
    }

    /**
     * The map flag is passed as true; how it changes the mapping is not shown here. An item that
     * already exists returns before the checks. Overlap and status are then checked before
     * anything is inserted, so a rejected item leaves no rows behind.
     */
    private void importItem(DataImport.ItemDto itemDto) {
        Item item = itemMapper.map(itemDto, true);

        if (itemLoader.findItem(item) != null) {
            return;
        }

        checkItemOverlap(item);
        checkItemStatus(item);

        if (itemDto.location != null) {
            GeoObject geoObject = geoObjectMapper.map(itemDto.location);

            // The location row is inserted first, so the id that insert returns can be stored on
            // the item before the item itself is inserted.
            item.setLocationId(daoSession.getGeoObjectDao().insert(geoObject));
        }

        daoSession.getItemDao().insert(item);

        // Attachment rows are inserted after the item so that each one can be linked to the stored
        // item; their files were written earlier in execute.
        for (DataImport.AttachmentDto attachmentDto : itemDto.attachments) {
            Attachment attachment = attachmentMapper.map(attachmentDto);

            attachment.setItem(item);

            daoSession.getAttachmentDao().insert(attachment);
        }

        AbaLog.Companion.i(TAG, "Created " + itemMapper.describe(item));
    }

    private void importItemList(Result result) {
        for (DataImport.ItemDto itemDto : parameters.dataImport.items) {
            AbaCliKAccount account = accountMapper.mapLink(itemDto.account);

            if (!accountSelectionHelper.isSelected(account, parameters.accountSelection)) {
                continue;
            }

            try {
                importItem(itemDto);
            } catch (Warning warning) {
                // The remote id is attached to the warning so that the skipped item can be
                // identified in the result.
                warning.items.add(itemDto.remoteId);

                AbaLog.Companion.w(TAG, String.format("Skipped %s: %s", itemMapper.describe(itemDto), warning.getMessage()));
                result.warnings.add(warning);
            }
        }
    }

    /**
     * Inserts the payment medium only when paymentMediumLoader finds no matching record.
     */
    private void importPaymentMedium(DataImport.PaymentMediumDto paymentMediumDto) {
        PaymentMedium paymentMedium = paymentMediumMapper.map(paymentMediumDto);

        if (paymentMediumLoader.findPaymentMedium(paymentMedium) != null) {
            return;
        }

        daoSession.getPaymentMediumDao().insert(paymentMedium);

        AbaLog.Companion.i(TAG, "Created " + paymentMediumMapper.describe(paymentMedium));
    }

    private void importPaymentMediumList(Result result) {
        for (DataImport.PaymentMediumDto paymentMediumDto : parameters.dataImport.paymentMedia) {
            // Selection goes through the account of the medium's enumerator; with no account, the
            // medium is always imported.
            if (paymentMediumDto.enumerator.account != null) {
                AbaCliKAccount account = accountMapper.mapLink(paymentMediumDto.enumerator.account);

                if (!accountSelectionHelper.isSelected(account, parameters.accountSelection)) {
                    continue;
                }
            }

            try {
                importPaymentMedium(paymentMediumDto);
            } catch (Warning warning) {
                AbaLog.Companion.w(TAG, String.format("Skipped %s: %s", paymentMediumMapper.describe(paymentMediumDto), warning.getMessage()));
                result.warnings.add(warning);
            }
        }
    }

    /**
     * The zone is inserted before its triggers so that each trigger can be linked to it.
     */
    private void importZone(DataImport.ZoneDto zoneDto) {
        Zone zone = zoneMapper.map(zoneDto);

        if (zoneLoader.findZone(zone) != null) {
            return;
        }

        daoSession.getZoneDao().insert(zone);

        for (DataImport.ZoneTriggerDto zoneTriggerDto : zoneDto.triggers) {
            ZoneTrigger zoneTrigger = zoneTriggerMapper.map(zoneTriggerDto);

            zoneTrigger.setZone(zone);

            daoSession.getZoneTriggerDao().insert(zoneTrigger);
        }

        AbaLog.Companion.i(TAG, "Created " + zoneMapper.describe(zoneDto));
    }

    private void importZoneList(Result result) {
        for (DataImport.ZoneDto zoneDto : parameters.dataImport.zones) {
            // A zone with no account link skips the selection test and is always imported.
            if (zoneDto.account != null) {
                AbaCliKAccount account = accountMapper.mapLink(zoneDto.account);

                if (!accountSelectionHelper.isSelected(account, parameters.accountSelection)) {
                    continue;
                }
            }

            try {
                importZone(zoneDto);
            } catch (Warning warning) {
                AbaLog.Companion.w(TAG, String.format("Skipped %s: %s", zoneMapper.describe(zoneDto), warning.getMessage()));
                result.warnings.add(warning);
            }
        }
    }

    /**
     * Collects warnings across all five lists. An empty list means every record was imported, was
     * already present or was not selected.
     */
    public static class Result {
        public WarningList warnings = new WarningList();

        public Result() {
        }
    }

    /**
     * dataImport supplies the records to insert, dataImportUri the archive that holds the
     * attachment files, and accountSelection decides which accounts' records are applied.
     */
    public static class Parameters {
        // input

        public AccountSelection accountSelection;
        public DataImport dataImport;
        public Uri dataImportUri;
    }
}
