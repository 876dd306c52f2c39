package ch.abacus.android.abaclik2.activity.transfer;

import static org.koin.java.KoinJavaComponent.get;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;

/**
 * Whether an imported account is a stored one: built-in accounts by their global id, the others by
 * type, AMID, client and user.
 */
public class AccountMatcher {
    DataImportHelper dataImportHelper = get(DataImportHelper.class);

    public boolean match(AbaCliKAccount x, AbaCliKAccount y) {
        if (x == null || y == null) {
            return x == y;
        }
        if (x.getGlobalId() != null || y.getGlobalId() != null) {
            return dataImportHelper.match(x.getGlobalId(), y.getGlobalId());
        }
        return dataImportHelper.match(x.getType(), y.getType(),
                x.getVerificationCode(), y.getVerificationCode(),
                x.getMandant(), y.getMandant(),
                x.getRemoteUserId(), y.getRemoteUserId());
    }
}
