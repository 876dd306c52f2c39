/*
 * Builds one email chooser intent per account, reporting the items whose ids were passed in.
 * execute loads the items and groups them by account, with accounts ordered by account id and each
 * account's items ordered by item id; items without an account are logged and skipped. For each
 * account, appendText writes one plain-text section per item and ends the mail with the signature.
 * Each section is built in two steps: fillReportContent clears and refills the shared bodyTextMap,
 * then appendText renders a header and the map's entries. Each resulting SubmissionIntent pairs
 * the intent with a bundle holding the reported item ids.
 */
package ch.abacus.android.abaclik2.activity.item.tasks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.signature.SignatureDetailsActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.PaymentMedium;
import ch.abacus.android.abaclik2.export.ExtensibleFileProvider;
import ch.abacus.android.abaclik2.geo.mapping.GeoObjectMapper;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.PaymentMediumManager;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abaclik2.persistence.conversion.CurrencyAmountConverter;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.base.BaseTask;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.util.CalendarUtils;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.android.MailUtils;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.persistence.Order;

import com.google.gson.internal.LinkedHashTreeMap;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.koin.java.KoinJavaComponent;

public class MailReportTask extends BaseTask<List<MailReportTask.SubmissionIntent>> {
    private static final String TAG = MailReportTask.class.getName();

    private static final int MAX_ITEMS_PER_STATUS_REQUEST = 100;
    /**
     * Written after every item's section, so consecutive items in one mail are visibly separated.
     */
    private static final String MAIL_SIGNATURE_DIVIDER = "******************************";

    /**
     * Resolved from Koin when the task is constructed; these fields are public and not final, so
     * they can be reassigned before execute runs.
     */
    public FileStore fileStore = KoinJavaComponent.get(FileStore.class);
    public ItemManager itemManager = KoinJavaComponent.get(ItemManager.class);
    public PaymentMediumManager paymentMediumManager = KoinJavaComponent.get(PaymentMediumManager.class);
    public AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);

    private final String mailSubject;
    private final String mailSignature;
    /**
     * Per-item scratch map of label to value, iterated in insertion order so lines appear in the
     * order the append methods run; keys are localized labels, so putting the same label twice
     * keeps only the later value.
     */
    private final Map<CharSequence, CharSequence> bodyTextMap = new LinkedHashTreeMap<>();
    private final List<Long> itemIds;

    /**
     * Subject and signature are resolved once here and reused for every mail; the ids are copied
     * into a list, so later changes to the caller's collection do not affect the task.
     */
    public MailReportTask(Context context, Collection<Long> itemIds) {
        super(context);
        this.mailSubject = getContext().getString(R.string.mail_subject);
        this.mailSignature = getContext().getString(R.string.mail_signature);
        this.itemIds = new ArrayList<>(itemIds);
    }

    public MailReportTask(Context context, Long itemId) {
        this(context, Collections.singletonList(itemId));
    }

    @Override
    public List<SubmissionIntent> execute(TaskCallbacks callbacks) throws Exception {
        // Items are loaded in one call; the grouping below decides the mail order, not the order
        // of the loaded list.
        List<Item> items = itemManager.loadItems(itemIds);
        // Accounts are compared only by id, so two account objects with the same id share one
        // mail, and mails are produced in ascending account id order.
        Map<AbaCliKAccount, Set<Item>> accountItems = new TreeMap<>(new Comparator<AbaCliKAccount>() {
            @Override
            public int compare(AbaCliKAccount o1, AbaCliKAccount o2) {
                return o1.getId().compareTo(o2.getId());
            }
        });

        for (Item item : items) {
            if (accept(item)) {
                AbaCliKAccount account = item.getAccount();
                // Items without an account get no mail at all; this also keeps the later
                // item.getAccount() calls in appendText and fillReportContent from seeing null.
                if (account == null) {
                    AbaLog.Companion.e(TAG, "item " + item.getId() + " is not associated with an account");
                    continue;
                }
                Set<Item> itemsOfAccount = accountItems.get(account);
                if (itemsOfAccount == null) {
                    // order by item id
                    itemsOfAccount = new TreeSet<>(Item.ID_COMPARATOR);
                    accountItems.put(account, itemsOfAccount);
                }
                // The TreeSet uses the item id comparator, so a second item with the same id is
                // not added and is reported only once.
                itemsOfAccount.add(item);
            }
        }

        return execute(accountItems, callbacks);
    }

    /**
     * Filter hook for subclasses; here every loaded item is reported.
     */
    protected boolean accept(Item item) {
        return true;
    }

    /**
     * Produces at most one intent per account. Progress starts at 0 of the account count, and
     * cancellation is checked before each account, so a cancelled run returns the intents built so
     * far.
     */
    protected List<SubmissionIntent> execute(Map<AbaCliKAccount, Set<Item>> accountItems, TaskCallbacks callbacks) throws Exception {
        List<SubmissionIntent> result = new ArrayList<SubmissionIntent>(accountItems.size());
        int count = 0;
        callbacks.notifyProgressChanged(count, accountItems.size());
        for (Map.Entry<AbaCliKAccount, Set<Item>> entry : accountItems.entrySet()) {
            if (callbacks.isCancelled()) {
                break;
            }
            final AbaCliKAccount account = entry.getKey();
            final Set<Item> items = entry.getValue();

            String eMail = account.getEMail();
            if (eMail == null) {
                // An empty recipient still lets the chooser open, leaving the address for the user
                // to fill in.
                eMail = "";
                AbaLog.Companion.e(TAG, "Missing eMail address for account '" + account.getName() + "'");
            }
            ArrayList<Uri> attachmentUris = new ArrayList<>();
            // do not attach anything, if there is more than one item
            if (items.size() == 1) {
                // Runs exactly once, because of the size check above.
                for (Item item : items) {
                    // Only GENERIC attachments are added, in ascending order.
                    final List<Attachment> pictures = itemManager.getAttachments(item, Order.ASC, Attachment.Type.GENERIC, false);
                    for (Attachment picture : pictures) {
                        File file = itemManager.getAttachmentFile(picture);
                        // Files are exposed as content URIs through the file provider authority,
                        // so the receiving mail app never gets raw file paths.
                        attachmentUris.add(ExtensibleFileProvider.getUriForFile(getContext(),
                                "ch.abacus.android.abaclik3.provider.files", file));
                    }
                }
            }
            Intent intent = createShareIntent(MailUtils.MessageType.TEXT_MAIL, eMail, items, attachmentUris);
            // When no intent is created the account is dropped and the counter does not advance,
            // so the final progress can stay below the total.
            if (intent != null) {
                // Lets the chosen app read the attachment URIs added above.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Bundle userData = new Bundle();
                // Ids are filled in the set's id order; for items 7 and 3 the array is [3, 7].
                // This local array shadows the field of the same name.
                long[] itemIds = new long[items.size()];
                int i = 0;
                for (Item item : items) {
                    itemIds[i] = item.getId();
                    i++;
                }
                userData.putLongArray("itemIds", itemIds);
                result.add(new SubmissionIntent(intent, userData));
                callbacks.notifyProgressChanged(++count, accountItems.size());
            }
        }
        return result;
    }

    private Intent createShareIntent(MailUtils.MessageType type, String eMail, Collection<Item> items, ArrayList<Uri> attachmentUris) {
        final StringBuilder contentBuilder = new StringBuilder();

        // execute only asks for TEXT_MAIL; the HTML_MAIL case throws.
        switch (type) {
            case TEXT_MAIL:
                appendText(contentBuilder, items);
                break;
            case HTML_MAIL:
                throw new AssertionError();
        }

        // The single address becomes the only recipient; the subject comes from the constructor
        // and the body is the text built by appendText.
        return MailUtils.createCustomChooserIntent(getContext(), R.string.prompt_send_with, type, new String[] {eMail}, null, null, mailSubject, contentBuilder, attachmentUris, false);
    }

    /**
     * For each item: header line, one "label: value" line per bodyTextMap entry, then the divider;
     * the signature is added once at the very end.
     */
    private void appendText(StringBuilder contentBuilder, Collection<Item> items) {
        for (Item item : items) {
            // Must run before the header and lines below, because it clears the map and refills it
            // for this item.
            fillReportContent(item);

            boolean showAmount = false;
            // Default header, also used for item types not handled by the switch below, such as
            // IN_OUT.
            int headerResId = R.string.mail_report_activity_business_header;
            switch (item.getTypeEnum()) {
                case ACTIVITY:
                    // Business activities show no amount; personal activities use the personal
                    // header and include the amount.
                    if (item.getAccount().getBusiness()) {
                        showAmount = false;
                    } else {
                        headerResId = R.string.mail_report_activity_personal_header;
                        showAmount = true;
                    }
                    break;
                case TRIP_EXPENSE: // fallthrough
                case EXPENSE:
                    headerResId = R.string.mail_report_expense_header;
                    showAmount = true;
                    break;
                case DEEPBOX:
                    headerResId = R.string.mail_report_document_header;
                    showAmount = false;
                    break;
            }
            if (showAmount) {
                // The header string receives the currency code with a leading space (" CHF"), or
                // "" when the item has no currency, then the formatted amount and the date.
                final CurrencyAmountConverter converter = new CurrencyAmountConverter(true, null);
                Currency currency = null;
                if (item.getCurrency() != null) {
                    // Currency.getInstance throws IllegalArgumentException when the stored code is
                    // not a valid ISO 4217 code.
                    currency = Currency.getInstance(item.getCurrency());
                }
                converter.setCurrency(currency);
                final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                contentBuilder.append(getContext().getString(headerResId,
                        currency != null ? " " + currency.getCurrencyCode() : "",
                        converter.convertBack(item.getAmount(), null),
                        dateFormat.format(item.getDate())
                ));
            } else {
                final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                // Without an amount the header takes only the formatted date.
                contentBuilder.append(getContext().getString(headerResId, dateFormat.format(item.getDate())));
            }
            contentBuilder.append("\n");
            for (Map.Entry<CharSequence, CharSequence> entry : bodyTextMap.entrySet()) {
                // Renders, for example, "Folder: Travel"; the comment value starts with a newline,
                // so its text appears below its label.
                contentBuilder.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
            }
            contentBuilder.append(MAIL_SIGNATURE_DIVIDER).append('\n');
        }
        contentBuilder.append(mailSignature);
    }

    private void fillReportContent(Item item) {
        // Clearing here keeps entries of the previous item out of this item's section.
        bodyTextMap.clear();
        AbaCliKAccount account = item.getAccount();
        final Item.Type type = item.getTypeEnum();

        // Location is added first, so when present it is the first body line.
        appendLocation(item);

        switch (type) {
            // ACTIVITY falls through into the expense cases, but the type check there keeps
            // payment medium and category out of activities; other types add nothing in this
            // switch.
            case ACTIVITY:
                appendQuantity(item);
                appendRate(item, account);
                appendActivityType(item, account);
            case EXPENSE: // fallthrough
            case TRIP_EXPENSE:
                if (type != Item.Type.ACTIVITY) {
                    appendPaymentMedium(item);
                    appendCategory(item, account);
                }
        }

        // ABANINJA accounts get address and product lines instead of project and folder.
        if (account.getTypeEnum() != AbaCliKAccount.Type.ABANINJA) {
            appendProject(item, account);
        } else {
            appendAddress(item);
            appendProduct(item);
        }

        if (account.getTypeEnum() != AbaCliKAccount.Type.ABANINJA) {
            appendFolder(item, account);
        }

        // Only ACTIVITY and IN_OUT items get begin and end times.
        if (type == Item.Type.ACTIVITY || type == Item.Type.IN_OUT) {
            final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            Date startDate = item.getDate();
            bodyTextMap.put(getContext().getString(R.string.label_activity_begins), dateFormat.format(startDate));
            // add the end date if the quantity is a duration
            Long quantity = item.getQuantity();
            Unit unit = itemManager.getCurrentUnit(item);
            // With a temporal unit the quantity is treated as milliseconds: a 09:00 start with
            // quantity 5,400,000 gives an end of 10:30, rounded to minutes.
            if (quantity != null && unit.isTemporal()) {
                final Date endDate = CalendarUtils.roundToMinutes(new Date(startDate.getTime() + quantity));
                bodyTextMap.put(getContext().getString(R.string.label_activity_ends), dateFormat.format(endDate));
            }
        }

        appendComment(item);

        // The signer line is added last, and only for activities.
        switch (type) {
            case ACTIVITY:
                appendActivitySignature(item);
                break;
            default:
                break;
        }
    }

    private void appendLocation(Item item) {
        GeoObject location = item.getLocation();
        if (location != null) {
            String geoObjectString = GeoObjectMapper.toString(location);
            // A location that maps to an empty string adds no line.
            if (geoObjectString != null && !geoObjectString.isEmpty()) {
                bodyTextMap.put(getContext().getString(R.string.label_location), geoObjectString);
            }
        }
    }

    private void appendActivityType(Item item, AbaCliKAccount account) {
        // A missing activity type is still listed, with a placeholder text.
        Enumerator enumerator = item.getActivityType();
        bodyTextMap.put(
                getContext().getString(R.string.activity_type),
                enumerator != null ? itemManager.getLabel(account, enumerator) : getContext().getString(R.string.no_activity_type)
        );
    }

    private void appendQuantity(Item item) {
        Unit unit = itemManager.getCurrentUnit(item);
        // The converter is chosen from the item's current unit, and the unit name is appended
        // after a space when present.
        Converter converter = Convert.getDefaultUnitConverter(unit);

        Long quantity = item.getQuantity();
        if (quantity != null) {
            String unitSuffix = unit.getName() != null ? " " + unit.getName() : "";
            bodyTextMap.put(getContext().getString(R.string.label_item_quantity), converter.convertBack(quantity, null) + unitSuffix);
        }
    }

    private void appendRate(Item item, AbaCliKAccount account) {
        final CurrencyAmountConverter converter = new CurrencyAmountConverter(true, null);
        converter.setCurrency(item.getCurrency() != null ? Currency.getInstance(item.getCurrency()) : null);
        Long rate = item.getHourlyRate();
        // The hourly rate is shown only for personal accounts, formatted in the item's currency.
        if (!account.getBusiness() && rate != null) {
            bodyTextMap.put(getContext().getString(R.string.label_item_rate), converter.convertBack(rate, null));
        }
    }

    private void appendPaymentMedium(Item item) {
        // A missing id and an id with no matching payment medium both produce the placeholder
        // text.
        PaymentMedium paymentMedium = (item.getPaymentMediumId() == null) ? null : paymentMediumManager.findByEnumeratorId(item.getPaymentMediumId());
        if (paymentMedium == null) {
            bodyTextMap.put(getContext().getString(R.string.payment_medium), getContext().getString(R.string.no_payment_medium));
        } else {
            String paymentMediumName = paymentMedium.getEnumerator().getLabel();
            // A blank label falls back to the localized name of the medium's subtype.
            if (StringUtils.isNullOrBlank(paymentMediumName)) {
                int subType = paymentMedium.getEnumerator().getSubType();
                PaymentMedium.Type type = PaymentMedium.Type.fromId(subType);
                int labelResId = Resources.getPaymentMediumTypeLabel(type);
                paymentMediumName = getContext().getResources().getString(labelResId);
            }
            bodyTextMap.put(getContext().getString(R.string.payment_medium), paymentMediumName);
        }
    }

    private void appendCategory(Item item, AbaCliKAccount account) {
        Enumerator enumerator = item.getExpenseType();
        bodyTextMap.put(
                getContext().getString(R.string.expense_type),
                enumerator != null ? itemManager.getLabel(account, enumerator) : getContext().getString(R.string.no_expense_type)
        );
    }

    private void appendProject(Item item, AbaCliKAccount account) {
        Enumerator enumerator = item.getProject();
        bodyTextMap.put(
                getContext().getString(R.string.label_item_project),
                enumerator != null ? itemManager.getLabel(account, enumerator) : getContext().getString(R.string.no_project)
        );
    }

    private void appendFolder(Item item, AbaCliKAccount account) {
        Enumerator enumerator = item.getFolder();
        bodyTextMap.put(
                getContext().getString(R.string.folder),
                enumerator != null ? itemManager.getLabel(account, enumerator) : getContext().getString(R.string.no_folder)
        );
    }

    private void appendAddress(Item item) {
        final Enumerator activityType = item.getActivityType();
        // Address and product are listed only when the activity type is billable; otherwise no
        // line is added.
        if (activityType != null && activityType.getIsBillable()) {
            String addressName = null;
            if (item.getContact() != null) {
                addressName = item.getContact().getLabel();
            }
            bodyTextMap.put(getContext().getString(R.string.address), addressName == null ? getContext().getString(R.string.no_address) : addressName);
        }
    }

    private void appendProduct(Item item) {
        final Enumerator activityType = item.getActivityType();
        if (activityType != null && activityType.getIsBillable()) {
            String productName = null;
            if (item.getProduct() != null) {
                // Formatted as "key - description".
                productName = item.getProduct().getProductKey() + " - " + item.getProduct().getProductDescription();
            }
            bodyTextMap.put(getContext().getString(R.string.product), productName == null ? getContext().getString(R.string.activities_no_product) : productName);
        }
    }

    private void appendComment(Item item) {
        String comment = item.getComment();
        if (comment != null && !comment.isEmpty()) {
            // The leading newline puts multi-line comments below the "Comment:" label instead of
            // after it.
            bodyTextMap.put(getContext().getString(R.string.label_item_comment), "\n" + comment);
        }
    }

    private void appendActivitySignature(Item item) {
        SignatureDetailsActivity.Data personSignature = itemManager.getSignatureData(item);
        // A signature with an empty name adds no line.
        if (personSignature != null && !personSignature.getName().isEmpty()) {
            bodyTextMap.put(getContext().getString(R.string.signed_by), personSignature.getName());
        }
    }

    // - classes ----------------------------------------------------------------------------------

    public static class SubmissionIntent {
        /**
         * The chooser intent to start, plus a bundle with the reported item ids under "itemIds".
         */
        public final Intent intent;
        public final Bundle userData;

        public SubmissionIntent(Intent intent, Bundle userData) {
            this.intent = intent;
            this.userData = userData;
        }
    }
}
