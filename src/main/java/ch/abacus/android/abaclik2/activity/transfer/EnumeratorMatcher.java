package ch.abacus.android.abaclik2.activity.transfer;

import static org.koin.java.KoinJavaComponent.get;

import ch.abacus.android.abaclik2.data.Enumerator;

/**
 * Whether an imported enumerator is a stored one: built-in ones by their global id, remote ones by
 * account, type and remote id, local ones by account, type, label and sub type.
 */
public class EnumeratorMatcher {
    AccountMatcher accountMatcher = get(AccountMatcher.class);
    DataImportHelper dataImportHelper = get(DataImportHelper.class);

    public boolean match(Enumerator x, Enumerator y) {
        if (x == null || y == null) {
            return x == y;
        }
        if (x.getGlobalId() != null || y.getGlobalId() != null) {
            return dataImportHelper.match(x.getGlobalId(), y.getGlobalId());
        }
        if (x.getType() != y.getType() || !accountMatcher.match(x.getAccount(), y.getAccount())) {
            return false;
        }
        if (x.getRemoteId() != null || y.getRemoteId() != null) {
            return dataImportHelper.match(x.getRemoteId(), y.getRemoteId());
        }
        return dataImportHelper.match(x.getLabel(), y.getLabel(), x.getSubType(), y.getSubType());
    }
}
