package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.activity.transfer.DataImport.AccountDto;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;

import java.util.ArrayList;

/**
 * The accounts of an import and whether the user chose to import them.
 */
public class AccountSelection extends ArrayList<AccountSelection.Account> {

    /**
     * An imported account, the stored account it goes to (null when there is none yet) and whether
     * it is chosen.
     */
    public static class Account {
        public final AccountDto importFrom;
        public AbaCliKAccount importTo;
        public boolean selected;

        public Account(AccountDto importFrom, AbaCliKAccount importTo, boolean selected) {
            this.importFrom = importFrom;
            this.importTo = importTo;
            this.selected = selected;
        }
    }
}
