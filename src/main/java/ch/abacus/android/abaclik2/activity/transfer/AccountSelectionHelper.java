package ch.abacus.android.abaclik2.activity.transfer;

import static org.koin.java.KoinJavaComponent.get;

import android.app.Activity;

import ch.abacus.android.abaclik2.activity.account.AccountDetailsActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;

/**
 * Builds and reads the account choice of an import.
 */
public class AccountSelectionHelper {
    AccountLoader accountLoader = get(AccountLoader.class);
    AccountMapper accountMapper = get(AccountMapper.class);
    AccountMatcher accountMatcher = get(AccountMatcher.class);

    /**
     * One entry per imported account, chosen when the account is stored already.
     */
    public AccountSelection make(DataImport dataImport) {
        AccountSelection selection = new AccountSelection();
        for (DataImport.AccountDto accountDto : dataImport.accounts) {
            AbaCliKAccount importTo = find(accountDto);
            selection.add(new AccountSelection.Account(accountDto, importTo, importTo != null));
        }
        return selection;
    }

    /**
     * Looks up the stored accounts again (e.g. after the user connected one).
     */
    public void refresh(AccountSelection selection) {
        for (AccountSelection.Account account : selection) {
            account.importTo = find(account.importFrom);
        }
    }

    private AbaCliKAccount find(DataImport.AccountDto accountDto) {
        try {
            return accountLoader.findAccount(accountMapper.map(accountDto));
        } catch (Warning warning) {
            return null;
        }
    }

    /**
     * Whether the entities of the account are to be imported.
     */
    public boolean isSelected(AbaCliKAccount account, AccountSelection selection) {
        for (AccountSelection.Account entry : selection) {
            if (entry != null && entry.selected && accountMatcher.match(accountMapper.map(entry.importFrom), account)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the account lives on a server the user can connect to.
     */
    public boolean isConnectable(AccountSelection.Account account) {
        return AbaCliKAccount.Type.ABACUS.id == account.importFrom.type;
    }

    /**
     * Whether the account is not on this device yet.
     */
    public boolean isDisconnected(AccountSelection.Account account) {
        return account.importTo == null;
    }

    /**
     * Lets the user set up the account on this device.
     */
    public void connect(Activity activity, AccountSelection.Account account) {
        activity.startActivity(AccountDetailsActivity.getCreateIntent(activity, AbaCliKAccount.Type.ABACUS));
    }
}
