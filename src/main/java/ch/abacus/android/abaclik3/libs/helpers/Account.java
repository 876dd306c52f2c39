/*
 * Reads accounts from an AbaCliKAccountManager taken from Koin at construction and converts
 * AbaCliKAccount objects into AccountItem objects that carry this class's Type. The
 * current-account helpers treat a missing value differently: the name gives null, the id falls
 * back to 1, and a lookup by id returns null when the manager throws AccountNotFoundException.
 */
package ch.abacus.android.abaclik3.libs.helpers;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik3.libs.data.AccountItem;
import ch.abacus.android.persistence.Order;

import java.util.ArrayList;
import java.util.List;

import org.koin.java.KoinJavaComponent;

public class Account {

    public enum Type { PERSONAL, ABANINJA, ABACUS }

    private final AbaCliKAccountManager accountManager;

    public Account() {
        // An AbaCliKAccountManager must be registered with Koin before any Account is created.
        accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
    }

    public Account.Type getAccountType() {
        return translateAccountType(accountManager.getCurrentAccount().getTypeEnum());
    }

    public AbaCliKAccount getAbaClikAccount() {
        return accountManager.getCurrentAccount();
    }

    public AbaCliKAccount getAbaClikAccount(long accountId) {
        try {
            return accountManager.getById(accountId);
        } catch (AccountNotFoundException e) {
            return null;
        }
    }

    /**
     * Copies only name, id and type, so description, read-only and hidden keep AccountItem's
     * defaults, unlike the items built in getAvailableAccounts. The account must be non-null.
     */
    public AccountItem getAccountItem(AbaCliKAccount account) {
        AccountItem accountItem = new AccountItem();
        accountItem.setName(account.getName());
        accountItem.setId(account.getId());
        accountItem.setType(translateAccountType(account.getTypeEnum()));

        return accountItem;
    }

    public String getAccountName() {
        try {
            return accountManager.getCurrentAccount().getName();
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Any NullPointerException in this chain, such as the one raised when there is no current
     * account, yields 1L instead of null.
     */
    public Long getAccountId() {
        try {
            return accountManager.getCurrentAccount().getId();
        } catch (NullPointerException e) {
            return 1L;
        }
    }

    public List<AccountItem> getAvailableAccounts() {
        // Passes null for the first three arguments and ascending order. Each account becomes an
        // item whose description is the account's e-mail address.
        List<AbaCliKAccount> availableAccounts = accountManager.getAccounts(null, null, null, Order.ASC);
        List<AccountItem> accountItems = new ArrayList<>();

        for (AbaCliKAccount item : availableAccounts) {
            AccountItem accountItem = new AccountItem();
            accountItem.setId(item.getId());
            accountItem.setName(item.getName());
            accountItem.setType(translateAccountType(item.getTypeEnum()));
            accountItem.setDescription(item.getEMail());
            accountItem.setReadOnly(item.getReadonly());
            accountItem.setHidden(item.getHidden());
            accountItems.add(accountItem);
        }

        return accountItems;
    }


    /**
     * A null type makes the switch throw, and the catch turns that into PERSONAL. Any type other
     * than ABACUS or ABANINJA also maps to PERSONAL.
     */
    public static Account.Type translateAccountType(AbaCliKAccount.Type type) {
        try {
            switch (type) {
                case ABACUS:
                    return Account.Type.ABACUS;
                case ABANINJA:
                    return Account.Type.ABANINJA;
                default:
                    break;
            }
        } catch ( Exception e ) {
            return Account.Type.PERSONAL;
        }
        return Account.Type.PERSONAL;
    }


}
