/*
 * Test fixtures for the inbox. create() stores an ABACUS business account with the given
 * properties and adds a system account of the same name. It then makes the stored account current
 * and returns it. item() builds an unread MessagingItem of the given id, type and subject with
 * every action allowed and sender "G1" as its only recipient.
 */
package ch.abacus.android.abainbox;

import static org.koin.java.KoinJavaComponent.get;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abainbox.services.sync.data.AddressItem;
import ch.abacus.android.abainbox.services.sync.data.MessagingItem;

/**
 * An ERP account of the inbox with its system account, made current, as the account setup leaves it. It has no
 * directory code, so the syncs that the screens request end before any network call.
 */
public final class InboxAccounts {
    /**
     * Holds static helpers only and has no instances.
     */
    private InboxAccounts() {
    }

    /**
     * properties are stored as given; null leaves the account without settings, while the
     * self-service test passes a JSON string.
     */
    public static AbaCliKAccount create(String properties) {
        AbaCliKAccount account = new AbaCliKAccount();
        account.setTypeEnum(AbaCliKAccount.Type.ABACUS);
        account.setBusiness(true);
        account.setName("Firm");
        account.setMandant(7);
        // The Android account id is set to the same name as the system account added below,
        // "Firm".
        account.setAndroidAccountId("Firm");
        account.setProperties(properties);
        get(DaoSession.class).insert(account);
        // The system account is added without password or extras.
        AccountManager.get(get(Context.class)).addAccountExplicitly(new Account("Firm", "ch.abacus.android.abaclik3.account"), null, null);
        get(AbaCliKAccountManager.class).setCurrentAccount(account);
        return account;
    }

    /**
     * type selects the kind of item, such as "Message" or "Task".
     */
    public static MessagingItem item(String id, String type, String subject) {
        MessagingItem item = new MessagingItem();
        item.id = id;
        item.type = type;
        item.subject = subject;
        // The body is derived from the subject: "Hello" gives "Body of Hello".
        item.body = "Body of " + subject;
        item.unread = true;
        item.date = new java.util.Date();
        // The chained assignment sets all four permissions to true; tests switch off single ones,
        // as reply for a payslip.
        item.allowReply = item.allowDelete = item.allowForward = item.allowAccept = true;
        item.from = new AddressItem();
        item.from.guid = "G1";
        item.from.fullName = "Anna";
        // The sender is the only recipient; its guid G1 is what the reply test looks for.
        item.recipients.add(item.from);
        return item;
    }
}
